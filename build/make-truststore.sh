#!/usr/bin/env bash
# Makes the stand-in server's TLS key (stubs/standin/StandInServer.java) with keytool:
#   <target>/standin-keystore.p12    its key and self-signed certificate, a SAN entry for each host that an
#                                    http(s):// URL in <src> names (a host whose parent domain holds two or more
#                                    of them is covered by *.<parent>);
#   <target>/standin-truststore.p12  that certificate alone (a trustedCertEntry), for javax.net.ssl.trustStore.
# Both stores have the password "standin". Nothing is done while both are newer than <src> and this script.
# Usage: make-truststore.sh <src/main/java> <target dir>
set -euo pipefail
SRC=$1; TARGET=$2; KS="$TARGET/standin-keystore.p12"; TS="$TARGET/standin-truststore.p12"
mkdir -p "$TARGET"
if [ -f "$KS" ] && [ -f "$TS" ] && [ -z "$(find "$SRC" "$0" -newer "$TS" -print -quit)" ]; then exit 0; fi

sans=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' "$SRC" | sed 's#^.*://##' | tr A-Z a-z |
  grep -xE '([a-z0-9]([a-z0-9-]*[a-z0-9])?\.)+[a-z]([a-z0-9-]*[a-z0-9])?' | sort -u |
  awk -F. '{ h[NR] = $0; p = substr($0, length($1) + 2); parent[NR] = NF > 2 ? p : ""; n[p]++ }
    END { for (i = 1; i <= NR; i++) print (parent[i] != "" && n[parent[i]] > 1 ? "*." parent[i] : h[i]) }' |
  sort -u | sed 's/^/dns:/' | paste -sd,)

rm -f "$KS" "$TS"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$sans" -keystore "$KS" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$KS" -storepass standin |
  keytool -importcert -noprompt -alias standin -keystore "$TS" -storetype PKCS12 -storepass standin
