#!/bin/bash
# Stand-in for the app's back-end servers: makes the stub servers' TLS keystore and the app's truststore.
set -e
cd "$(dirname "$0")/.."
mkdir -p stubs/target
if [ ! -f stubs/target/keystore.p12 ]; then
    rm -f stubs/target/truststore.jks stubs/target/stub.crt
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -storetype PKCS12 -keystore stubs/target/keystore.p12 -storepass changeit \
        -dname "CN=www.signal.example" \
        -ext "SAN=dns:www.signal.example,dns:signal.example,dns:www.server.example,dns:www.delivery-server.example,dns:unicall.example,dns:www.fairserver.example,dns:www.upload-server.example,dns:files.example,dns:www.help.example,dns:navi.example,dns:localhost,ip:127.0.0.1"
fi
if [ ! -f stubs/target/truststore.jks ]; then
    keytool -exportcert -rfc -alias stub -keystore stubs/target/keystore.p12 -storepass changeit -file stubs/target/stub.crt
    keytool -importcert -noprompt -alias stub -file stubs/target/stub.crt \
        -storetype JKS -keystore stubs/target/truststore.jks -storepass changeit
fi
