#!/bin/sh
# Makes the stub server's self-signed certificate (for the hosts in stubs/hosts) and a trust store
# holding it, once per build folder.
set -e
T=$1
[ -f "$T/stub-trust.p12" ] && exit 0
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.app.example \
  -ext SAN=dns:api.app.example,dns:h5.app.example,dns:gapi.service.example,dns:service.example,dns:api.school.example \
  -keystore "$T/stub-ks.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$T/stub-ks.p12" -storepass changeit -file "$T/stub.cer"
keytool -importcert -noprompt -alias stub -file "$T/stub.cer" -keystore "$T/stub-trust.p12" -storetype PKCS12 -storepass changeit
