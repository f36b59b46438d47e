#!/bin/bash
# usage: certs.sh DIR -- self-signed server key (server.p12) + truststore (trust.p12), password changeit
set -e
D=$1; mkdir -p "$D"; cd "$D"; [ -f trust.p12 ] && exit 0
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore server.p12 -storepass changeit -file server.crt
keytool -importcert -noprompt -alias standin -file server.crt -keystore trust.p12 -storetype PKCS12 -storepass changeit
