#!/bin/bash
# Unpacks the support-library AARs (classes into target/classes, test AARs into target/test-classes)
# and runs aapt once: R.java for the app and the AARs, and target/app.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
target=$1; rdir=$2
res=(-S src/main/res); pkgs=()
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$kind-x/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $kind = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$rdir" -F "$target/app.ap_"
