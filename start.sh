#!/usr/bin/env bash
# Starts the app in its host (Robolectric) and runs the commands of FILE, one a line, or the
# commands typed on standard input when no FILE (or -) is given. See README.md.
set -euo pipefail
cd "$(dirname "$0")"
file="${1:--}"
if [ "$file" = - ]; then
  file=$(mktemp -u /tmp/netgps-host.XXXXXX)
  mkfifo "$file"
  trap 'rm -f "$file"' EXIT
  exec 3<&0
  cat <&3 >"$file" &
fi
mvn -B -o -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.commands="$(realpath "$file")"
