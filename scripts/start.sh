#!/usr/bin/env bash
# Starts the app as Android does, with Robolectric as its host and the backend stand-in on this
# machine, and prints what the screen shows (src/test/java/com/torvifen/norlarel/start/StartApp.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false 2>&1 \
  | grep -v -e 'Robolectric\] WARN' -e '^SLF4J' -e '^Invalid ID'
