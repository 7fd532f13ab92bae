#!/usr/bin/env bash
# Starts the stand-in server (StubServer.java and the handler files beside it) on 127.0.0.1:443 and
# :80, after pointing the host names that the code calls at this machine.
#   stubs/server/start.sh          full setup: hosts lines, certificate, trust store, compile, start
#   stubs/server/start.sh server   only (re)starts the process, with what a full setup left
# The host names are read from the source, not written here: the app's service URLs
# (ServiceUrl.kt and the service URLs hard-coded elsewhere in the app), the URL constants of
# the SDK's *Service classes and the picture hosts of the stand-in's own data. Everything made
# lives in .stub-server/ (git ignores it); the test JVM's trust store is
# .stub-server/truststore.p12 (pom.xml). stop.sh undoes it all.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
RUN="$ROOT/.stub-server"
SRC="$ROOT/src/main/java"
MARK="# stub-server $RUN"
mkdir -p "$RUN"

running() { [ -f "$RUN/pid" ] && kill -0 "$(cat "$RUN/pid")" 2>/dev/null; }

if [ "${1:-}" != server ]; then
  # a server left running would go on serving the old certificate
  "$ROOT/stubs/server/stop.sh" server
  hosts() { grep -ohE 'https?://[A-Za-z0-9.-]+' "$@" | sed -E 's#^https?://##' | tr 'A-Z' 'a-z'; }
  {
    hosts "$SRC/th/co/midetec/nostramap/model/repository/remote/ServiceUrl.kt" | sed 's/^/app /'
    grep -rhoE '"https?://[A-Za-z0-9.-]+/[^"]*\.svc/rest/"' --include='*.kt' "$SRC/th/co/midetec" | hosts - | sed 's/^/app /'
    # the ArcGIS services that the string resources name (indoor feature and map image services)
    grep -hoE '>https?://[A-Za-z0-9.-]+/[^<]*/(MapServer|FeatureServer)[^<]*<' "$ROOT/src/main/res/values/strings.xml" | tr -d '>' | hosts - | sed 's/^/app /'
    grep -rhE 'URL[A-Z_]*[[:space:]]*=[[:space:]]*"https?://' --include='*Service.java' "$SRC/th/co/bridavio" | hosts - | sed 's/^/sdk /'
    # the picture hosts that the stand-in's own data names (place photos, facility icons, news pictures)
    grep -hoE '"https?://[A-Za-z0-9.-]+/[^"]*\.(jpg|png)"' "$ROOT/stubs/server/place-data.json" "$ROOT/stubs/server/account-data.json" | hosts - | sed 's/^/img /'
  } | sort -u > "$RUN/hosts.txt"
  names=$(cut -d' ' -f2 "$RUN/hosts.txt" | sort -u)

  # /etc/hosts is often a bind mount: edit it in place. The marker says which run added the lines.
  if ! grep -qF "$MARK" /etc/hosts; then
    { echo "$MARK"; for h in $names; do echo "127.0.0.1 $h"; done; echo "$MARK end"; } >> /etc/hosts
    touch "$RUN/hosts-owned"
  fi

  rm -f "$RUN/server.p12" "$RUN/server.crt" "$RUN/truststore.p12"
  san=$(for h in $names; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$(echo "$names" | head -1)" \
    -ext "san=$san" -storetype PKCS12 -keystore "$RUN/server.p12" -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -rfc -alias stub -keystore "$RUN/server.p12" -storepass changeit -file "$RUN/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$RUN/server.crt" -storetype PKCS12 \
    -keystore "$RUN/truststore.p12" -storepass changeit 2>/dev/null

  rm -rf "$RUN/classes" "$RUN/server.log"
  javac -nowarn -d "$RUN/classes" "$ROOT"/stubs/server/*.java
fi

if running; then echo "stub server already running (pid $(cat "$RUN/pid"))"; exit 0; fi
handlers=$(cd "$ROOT/stubs/server" && ls *.java | sed 's/\.java$//' | grep -vx StubServer)
# setsid: the server outlives this script and is not stopped by the caller's job control
setsid java -cp "$RUN/classes" StubServer "$RUN" "$ROOT/stubs/server" $handlers >> "$RUN/server.log" 2>&1 < /dev/null &
echo $! > "$RUN/pid"
for _ in $(seq 100); do
  if running && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
    echo "stub server up (pid $(cat "$RUN/pid")): $(cut -d' ' -f2 "$RUN/hosts.txt" | sort -u | wc -l) host names"; exit 0
  fi
  running || break
  sleep 0.1
done
cat "$RUN/server.log" >&2
echo "stub server did not start" >&2
exit 1
