#!/bin/bash
# Starts the app under Robolectric (CupSealerApp, then MainActivity from the manifest) with the sync
# stand-in (stubs/SyncServer.java) running and the sync URL setting pointed at it, and saves a
# screenshot of the screen it shows to target/screenshots/start.png.
set -euo pipefail
cd "$(dirname "$0")"
dir=target/sync-stub
rm -rf "$dir"
mkdir -p target
java stubs/SyncServer.java "$dir" > target/sync-stub.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 600); do [ -s "$dir/port" ] && break; sleep 0.1; done
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsync.url="https://localhost:$(cat "$dir/port")/api/v1/sync" \
  -Dsync.testJvmArgs="-Djavax.net.ssl.trustStore=$PWD/$dir/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
