#!/usr/bin/env bash
# Usage: backend.sh <build dir> [loopback address, default 127.0.0.1]
# Writes <build dir>/backend/hosts (every host the app's URLs name, mapped to that address) and, with
# keytool, keystore.jks (a self-signed certificate naming all of them) and truststore.jks (that
# certificate); password changeit. The key work is skipped while the files exist for the same hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
out="${1:-target}/backend"
address="${2:-127.0.0.1}"
mkdir -p "$out"

# Third-party sites the app only links to and XML namespaces are left out.
hosts=$(grep -rhoE 'https?://[A-Za-z0-9][A-Za-z0-9.-]*[A-Za-z0-9]' src/main/java src/main/res \
          | sed -E 's#^https?://##' | tr 'A-Z' 'a-z' \
          | grep -vE '^localhost$|(^|\.)(google|instagram|android)\.com$' | sort -u)
# The Facebook SDK's Graph host, twitter4j's OAuth and REST host and the Branch library's API hosts
# (5.0.0 calls api2 from API 20 on), answered by the stand-in.
hosts=$(printf '%s\n' $hosts graph.facebook.com api.twitter.com api.branch.io api2.branch.io | sort -u)

{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$address $h"; done; } > "$out/hosts.tmp"
mv "$out/hosts.tmp" "$out/hosts"

if [ -f "$out/keystore.jks" ] && [ -f "$out/truststore.jks" ] && [ "$(cat "$out/hosts.san" 2>/dev/null)" = "$address $hosts" ]; then
  exit 0
fi
rm -f "$out/keystore.jks" "$out/truststore.jks" "$out/cert.pem"
san="ip:$address"
for h in $hosts; do san="$san,dns:$h"; done
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend" \
  -ext "SAN=$san" -keystore "$out/keystore.jks" -storetype JKS -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias backend -keystore "$out/keystore.jks" -storepass changeit -file "$out/cert.pem" >/dev/null 2>&1
keytool -importcert -noprompt -alias backend -file "$out/cert.pem" -keystore "$out/truststore.jks" -storetype JKS \
  -storepass changeit >/dev/null 2>&1
echo "$address $hosts" > "$out/hosts.san"
