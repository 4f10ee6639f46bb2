#!/usr/bin/env bash
# Starts the stand-in web server (StubServer.java beside this file) in its own process on
# 127.0.0.1:PORT, making its self-signed certificate and the trust store that the app's JVM is
# pointed at (BUILD_DIR/stub/trust.p12) when they are missing. A server this script started
# before with the same BUILD_DIR is stopped first. The server ends once the process that ran this
# script (the Maven run) has ended.
# Usage: start.sh [PORT] [BUILD_DIR]
set -e
port=${1:-18080}
cd "$(dirname "$0")/../.."
out=${2:-target}/stub
mkdir -p "$out/classes"
hosts="dns:www.genyoutube.com,dns:translate.googleapis.com"
if [ ! -f "$out/trust.p12" ]; then
  rm -f "$out/server.p12" "$out/server.cer"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$hosts" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$out/server.cer" -keystore "$out/trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
javac -nowarn -d "$out/classes" stubs/server/*.java
if [ -f "$out/server.pid" ]; then kill "$(cat "$out/server.pid")" 2>/dev/null || true; sleep 0.5; fi
setsid nohup java -cp "$out/classes" StubServer "$port" "$out/server.p12" stubs/server "$PPID" \
  > "$out/server.log" 2>&1 < /dev/null &
echo $! > "$out/server.pid"
for i in $(seq 1 100); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "stub server did not start; see $out/server.log" >&2
exit 1
