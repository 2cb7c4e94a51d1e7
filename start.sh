#!/usr/bin/env bash
# The start: builds the app, starts the stub server on loopback and runs the launcher activity under
# Robolectric through the typed-command driver (src/test/java/com/welsatro/ccbike/Start.java).
# Usage: bash start.sh [COMMAND_FILE]   (commands from standard input without a file)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" com.welsatro.ccbike.Start "$@"
