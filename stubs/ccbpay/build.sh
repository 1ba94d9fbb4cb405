#!/usr/bin/env bash
# Builds the payment library's stand-ins into the folder given (the build runs it with
# target/ccbpay): libjfun.so (the native crypto stand-in, gcc + JNI + OpenSSL's libcrypto), the
# HTTPS stand-ins' key and the trust store holding their certificate, a terminal key for the
# gateway signatures, a CA for certificate requests, and the hosts file that points the fixed
# host names at this machine. Anything already there is kept.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/ccbpay}"
mkdir -p "$out"
pw=changeit
if [ ! -f "$out/libjfun.so" ] || [ "$here/jfun/jfun.c" -nt "$out/libjfun.so" ]; then
    jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
    gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" -o "$out/libjfun.so" "$here/jfun/jfun.c" -lcrypto
fi
kt() { keytool -noprompt -storetype PKCS12 -storepass "$pw" -keypass "$pw" "$@" >/dev/null 2>&1; }
if [ ! -f "$out/truststore.p12" ]; then
    rm -f "$out/server.p12"
    kt -genkeypair -keystore "$out/server.p12" -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=pos-gateway.example" -ext "SAN=dns:pos-gateway.example,dns:pay.example"
    kt -exportcert -keystore "$out/server.p12" -alias server -file "$out/server.cer"
    kt -importcert -keystore "$out/truststore.p12" -alias server -file "$out/server.cer"
fi
[ -f "$out/terminal.p12" ] || kt -genkeypair -keystore "$out/terminal.p12" -alias terminal -keyalg RSA \
    -keysize 1024 -sigalg SHA256withRSA -validity 3650 -dname "CN=TERM0001"
[ -f "$out/ca.p12" ] || kt -genkeypair -keystore "$out/ca.p12" -alias ca -keyalg RSA -keysize 2048 \
    -validity 3650 -dname "CN=Terminal CA,O=Stand-in" -ext bc:c
{
    echo "127.0.0.1 localhost $(hostname) pos-gateway.example"
    echo "127.0.0.2 pay.example"
} > "$out/hosts"
