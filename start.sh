#!/usr/bin/env bash
# Starts the app: the backend stand-in from stubs/ on 127.0.0.1, then PaApplication and MainActivity
# in Robolectric pointed at it (start/com/fx5531/ffx/StartApp.java). PORT picks the backend's port.
set -eo pipefail
cd "$(dirname "$0")"
port=${PORT:-18080}
java stubs/backend/Backend.java "$port" &
backend=$!
trap 'kill $backend' EXIT
for i in $(seq 100); do (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q -Dstyle.color=never test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dfx5531.api="http://127.0.0.1:$port/" 2>&1 |
  grep -v -e 'Robolectric\] WARN' -e '^Invalid ID'
