#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin has copied the AARs to target/aars:
# unzips each AAR and its classes into target/classes, links the app's resources with theirs
# by Debian's aapt (R classes and target/resources.ap_), and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res=()
pkgs=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
# Constant ids (no --non-constant-id): the app's code switches on R.id values.
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/target/resources.ap_
android_custom_package=ru.eldedor.itnewsreader
PROPS
