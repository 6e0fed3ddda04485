#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the Android libraries (AARs), makes R and the
# resource package with aapt, builds the native library with gcc and the stand-in server's
# certificate with keytool. Argument: the password of the key and trust stores.
set -euo pipefail
cd "$(dirname "$0")"
T=target
PASS="$1"
mkdir -p $T/generated-sources/r $T/classes $T/native

res_args=()
packages=()
for aar in $T/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir" -x 'META-INF/*' || true
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || true
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libnative-lib.so src/main/cpp/native-lib.c

if [ ! -f $T/trust.jks ]; then
    keytool -genkeypair -keystore $T/server.jks -storepass "$PASS" -keypass "$PASS" -alias server \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.server.example" \
        -ext "SAN=dns:api.server.example,dns:api.example,dns:updates.example,dns:www.devsite.example" >/dev/null 2>&1
    keytool -exportcert -keystore $T/server.jks -storepass "$PASS" -alias server -file $T/server.cer >/dev/null 2>&1
    keytool -importcert -noprompt -keystore $T/trust.jks -storepass "$PASS" -alias server -file $T/server.cer >/dev/null 2>&1
fi
