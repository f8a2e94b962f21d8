#!/bin/sh
# Build step (run by Maven at generate-sources from the project root): puts the classes of the
# AndroidX AARs that Maven copied to target/aars on the class paths, links the library's
# resources with theirs through Debian's aapt into R classes and a resource package, and tells
# Robolectric where that package, the manifest and the assets are.
set -e
T=target
B=$(pwd)

for scope in main test; do
    if [ $scope = main ]; then out=$T/classes; else out=$T/test-classes; fi
    mkdir -p $out
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}
        rm -rf "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d $out; fi
        done
    done
done

res=""
packages=""
for d in $T/aars/main/*/; do
    if [ -d "$d/res" ]; then
        # Debian's aapt (Android 10) reads neither <id name=".."/> nor a format on android: attrs.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
        res="$res -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done

mkdir -p $T/generated-sources/aapt $T/aapt
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/aapt -F $T/aapt/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/aapt/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.garderia.innsochat
EOF
