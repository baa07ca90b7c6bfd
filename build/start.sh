#!/usr/bin/env bash
# The start command: starts stubs/server when it isn't running, then the program under Robolectric
# (src/test/java/.../Launch.java): the launcher activity, or the one named as the first argument.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ -d stubs/server ] && ! (exec 3<>/dev/tcp/127.0.0.1/8719) 2>/dev/null; then
  mkdir -p target/server
  javac -d target/server $(find stubs/server -name '*.java')
  nohup java -cp target/server StubServer > target/server.log 2>&1 &
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8719) 2>/dev/null && break; sleep 0.2; done
fi
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dactivity="${1:-}" | sed -n '/^== /,$p'
