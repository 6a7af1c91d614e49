#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
# target/classes, and runs Debian's aapt over the app's and the AARs' resources: it writes R for
# the app and for each AAR's package, and the resource APK that Robolectric loads.
set -euo pipefail
cd target
rm -rf aar && mkdir -p aar classes generated-sources/r
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "../../$a")
    (cd classes && jar xf "../$d/classes.jar" && rm -rf META-INF)
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
res=()
for r in aar/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J generated-sources/r -F app.ap_
