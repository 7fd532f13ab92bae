#!/usr/bin/env bash
# Stops the stand-in server that start.sh started and removes the /etc/hosts lines that its run
# added. "stop.sh server" stops only the process (start.sh server brings it back).
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
RUN="$ROOT/.stub-server"
MARK="# stub-server $RUN"

if [ -f "$RUN/pid" ]; then
  pid=$(cat "$RUN/pid")
  kill "$pid" 2>/dev/null
  # the ports stay bound until the process is gone
  for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  rm -f "$RUN/pid"
fi

if [ "${1:-}" != server ] && [ -f "$RUN/hosts-owned" ]; then
  # in place (no rename), since /etc/hosts is often a bind mount
  kept=$(awk -v m="$MARK" '$0 == m {skip = 1; next} $0 == m " end" {skip = 0; next} !skip' /etc/hosts)
  printf '%s\n' "$kept" > /etc/hosts
  rm -f "$RUN/hosts-owned"
fi
exit 0
