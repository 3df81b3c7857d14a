#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar on the class path (their classes.jar and libs/*.jar
# unpacked into target/classes, test-only ones into target/test-classes), then compiles the app's
# and the AARs' resources with Debian's aapt into target/resources.apk for Robolectric and writes
# the libraries' R classes. The app's own R.java is given, with ids fixed by res/values/public.xml.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
packages=()
for scope in main all; do
    out=$t/classes
    [ "$scope" = all ] && out=$t/test-classes
    for aar in "$t/aar/$scope"/*.aar; do
        [ "$scope" = all ] && [ -f "$t/aar/main/$(basename "$aar")" ] && continue
        dir=$t/aar-unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ -d "$dir/res" ] || continue
        # API 29's aapt reads neither <id name="x"/> nor the attribute android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -F "$t/resources.apk" -m -J "$t/generated-sources/r" \
    --custom-package "${packages[0]}" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quasara.blogapp
PROPS
