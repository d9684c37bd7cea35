#!/usr/bin/env bash
# Stand-in for Kafka's console consumer (the brokers are not rebuilt): prints the messages that
# the producer stand-in recorded for the topic, then ends.
. "$(dirname "$0")/shdp-stub.sh"
while [ $# -gt 0 ]; do
	case $1 in
	--zookeeper | --bootstrap-server | --topic) stub_value "$1" "$2"; [ "$1" = --topic ] && topic=$2; shift ;;
	esac
	shift
done
[ -n "$topic" ] || { echo "Missing required argument \"[topic]\"" >&2; exit 1; }
cat "$STUB_STATE/kafka-$topic" 2>/dev/null
exit 0
