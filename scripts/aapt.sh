#!/bin/bash
# usage: aapt.sh BASEDIR TARGETDIR
# 1) extracts each AAR copied by maven-dependency-plugin (target/aar-files, target/aar-test-files) into target/aar[-test]/<name>/
# 2) links app res + every AAR res with aapt v1 -> target/app.ap_ and R.java (app + all library packages) in target/generated-sources/r
set -e
B=$1; T=$2
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
for f in "$T"/aar-files/*.aar; do [ -e "$f" ] && x "$f" "$T/aar/$(basename "$f" .aar)"; done
for f in "$T"/aar-test-files/*.aar; do [ -e "$f" ] && x "$f" "$T/aar-test/$(basename "$f" .aar)"; done
mkdir -p "$T/aar-test"
S=(); P=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    S+=(-S "${d}res"); P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
P+=("com.mirivex.formbuilder")
mkdir -p "$T/generated-sources/r"
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${S[@]}" "${A[@]}" --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_"
