#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (target/aar-test for the tests), puts their classes
# on the class path and makes, with Debian's aapt v1, the resource apk and the libraries' R classes.
# Usage: aapt.sh CAPACITOR_SRC_MAIN [OVERLAY_RES]
set -euo pipefail
cap=$1 overlay=${2:-}
t=target
rm -rf $t/lib $t/generated-sources/r
mkdir -p $t/lib $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    lib=$t/lib/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$lib"
    case $aar in */aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
    if [ -d "$lib/res" ] && [ $out = $t/classes ]; then
        # aapt v1 refuses the <id name="x"/> shorthand and android:lStar (API 31); core keeps its R field.
        find "$lib/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$lib/res")
        package=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
        # The first commit holds androidx.viewpager.R; no viewpager class reads it.
        if [ "$package" != androidx.viewpager ]; then packages+=("$package"); fi
    fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${overlay:+-S "$overlay"} -S src/main/res -S "$cap/res" "${res[@]}" -A src/main/assets -A "$cap/assets" \
    --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -m -J $t/generated-sources/r -F $t/app.apk
