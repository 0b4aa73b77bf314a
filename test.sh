#!/bin/bash
# Builds the library, starts the stand-in Fry server of stubs/ on the port of env.properties,
# runs the tests against it and stops the server, whatever their result.
cd "$(dirname "$0")"
mvn -q -B compile || exit 1
java -cp target/classes stubs/FryServer.java > target/fry-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -q listening target/fry-server.log; do
    kill -0 $server 2>/dev/null || { cat target/fry-server.log; exit 1; }
    sleep 1
done
mvn -B test
