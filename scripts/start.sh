#!/usr/bin/env bash
# Starts the program: the stand-in server from stubs/, then the launcher activity that the manifest
# declares, run in Robolectric and walked to the map screen as a first-time user gets there
# (StartTest.firstStartGoesThroughConsentToTheMap). It prints the texts that each screen shows and saves
# each screen as target/screens/<Activity>.png, drawn with Robolectric's native graphics.
set -euo pipefail
cd "$(dirname "$0")/.."
trap stubs/server/stop.sh EXIT
stubs/server/start.sh
mvn -B -q test -Dtest='StartTest#firstStartGoesThroughConsentToTheMap' -Dsurefire.failIfNoSpecifiedTests=false \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -E '^(==|  )'
