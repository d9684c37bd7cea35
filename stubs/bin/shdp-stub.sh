# Shared part of the stand-ins for the cluster's tools in stubs/bin, sourced by each of them:
# the state folder where they record what earlier calls did, and their plain answers.
STUB_STATE=${SHDP_STUB_STATE:-${TMPDIR:-/tmp}/shdp-stub-$(id -un)}
mkdir -p "$STUB_STATE"

# prints what the stand-in was asked to run
stub_echo() {
	echo "$(basename "$0") $*"
}

# the next number of the named counter, e.g. "app" gives 1, 2, 3...
stub_next() {
	local n=$(($(cat "$STUB_STATE/$1.seq" 2>/dev/null || echo 0) + 1))
	echo $n >"$STUB_STATE/$1.seq"
	echo $n
}

# the cluster's start time in milliseconds, set on its first use: the middle part of the ids
stub_cluster() {
	[ -f "$STUB_STATE/cluster" ] || date +%s%3N >"$STUB_STATE/cluster"
	cat "$STUB_STATE/cluster"
}

# fails as the tool does when the option $1 has no value $2
stub_value() {
	[ -n "$2" ] && [ "${2#-}" = "$2" ] && return
	echo "Missing argument for option: ${1#-}" >&2
	exit 1
}
