#!/bin/bash
# Unpacks the support aars onto the classpath and runs aapt to make R and the resource apk.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/tmp $T/generated-sources/aapt
res=()
packages=()
for dir in main test; do
  out=$T/classes
  [ $dir = test ] && out=$T/test-classes
  for aar in $T/aars/$dir/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aars/$dir/$(basename "$aar" .aar)
    rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out"
    if [ $dir = main ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
      [ -d "$x/res" ] && res+=(-S "$x/res")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 14 --target-sdk-version 23 --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt -F $T/resources.ap_
