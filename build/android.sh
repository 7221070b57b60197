#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to target/aars (their classes into target/classes),
# makes R with Debian's aapt from our res and theirs, and writes the test_config.properties through
# which Robolectric finds the manifest and the resource package.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res_args=()
packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for apklib in $t/aars/*.apklib; do
    d=$t/apklib/viewpagerindicator
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$apklib" -d "$d"
    # only the indicator the app uses: the library's other widgets do not compile against this SDK
    mkdir -p "$d/java/com/viewpagerindicator"
    cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$d/java/com/viewpagerindicator/"
    res_args+=(-S "$d/res")
    packages+=(com.viewpagerindicator)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I $framework -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/assets
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.galrovan
PROPS
