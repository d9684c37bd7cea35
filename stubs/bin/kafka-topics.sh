#!/usr/bin/env bash
# Stand-in for Kafka's topic tool (the cluster's servers are
# not rebuilt): prints what it was asked to run.
. "$(dirname "$0")/shdp-stub.sh"
stub_echo "$@"
