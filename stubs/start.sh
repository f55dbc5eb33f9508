#!/bin/bash
# Stand-in for the app's back-end servers: makes the certificates, builds and runs all stub servers in the foreground.
set -e
cd "$(dirname "$0")/.."
bash stubs/certs.sh
mvn -q -B -f stubs/server/pom.xml package
exec java -cp "stubs/server/target/classes:stubs/server/target/lib/*" stubs.server.StubServers
