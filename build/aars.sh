#!/bin/bash
# Unzips each AAR that Maven copied to target/aars, puts its classes on the class path
# (target/classes) and runs aapt over the app's resources and the AARs' resources.
# Usage: build/aars.sh FRAMEWORK_RES_APK
set -e
cd "$(dirname "$0")/.."
framework="$1"
mkdir -p target/classes target/generated-sources/r
res_args=()
packages=()
handwritten=$(cd src/main/java && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g')
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    if [ -n "$pkg" ] && ! grep -qx "$pkg" <<<"$handwritten"; then packages+=("$pkg"); fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$framework" \
  -J target/generated-sources/r -F target/resources.ap_ -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"}
