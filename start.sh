#!/usr/bin/env bash
# Starts the app in its host (Robolectric) and runs the commands of FILE, one a line, or the
# commands typed on standard input when no FILE (or -) is given; --again starts it as after the
# phone restarted, with what the last run left. See README.md.
set -euo pipefail
cd "$(dirname "$0")"
again=false
if [ "${1:-}" = --again ]; then again=true; shift; fi
file="${1:--}"
if [ "$file" = - ]; then
  file=$(mktemp -u /tmp/netgps-host.XXXXXX)
  mkfifo "$file"
  trap 'rm -f "$file"' EXIT
  exec 3<&0
  cat <&3 >"$file" &
fi
mvn -B -o -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.commands="$(realpath "$file")" -Dhost.again=$again
