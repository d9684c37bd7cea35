#!/usr/bin/env bash
# Stand-in for Kafka's console producer (the brokers are not rebuilt): appends the messages it
# reads from its input to the topic's file in the state folder.
. "$(dirname "$0")/shdp-stub.sh"
while [ $# -gt 0 ]; do
	case $1 in
	--broker-list | --bootstrap-server | --topic) stub_value "$1" "$2"; [ "$1" = --topic ] && topic=$2; shift ;;
	esac
	shift
done
[ -n "$topic" ] || { echo "Missing required argument \"[topic]\"" >&2; exit 1; }
cat >>"$STUB_STATE/kafka-$topic"
