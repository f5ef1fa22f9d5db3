#!/usr/bin/env bash
# Does for this Maven build what Android's Gradle plugin would: unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the main or test class path, and has
# Debian's aapt make R for the app and every library package and the resource APK (with the
# assets, mp3 stored uncompressed) that Robolectric loads. pom.xml runs it in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    case $aar in */test/*) [ -e "$t/aar/main/$name.aar" ] && continue; out=$t/test-classes ;; esac
    dir=$t/aar/unpacked/$name
    rm -rf "$dir"
    mkdir -p "$dir" "$out"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets -0 mp3 -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# The app has its own Manifest class; aapt writes one in each package for the declared permission.
find "$t/generated-sources/r" -name Manifest.java -delete
