#!/usr/bin/env bash
# Makes R with Debian's aapt from src/main/res and the AndroidX/Material libraries' resources,
# unpacks the libraries' classes into target/classes and writes Robolectric's test config.
# Run by Maven (maven-antrun-plugin) in generate-sources, from the project's root.
set -euo pipefail

root=$(pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aar-unpacked"
rm -rf "$work" "$target/generated-sources/r" "$target/resources.ap_"
mkdir -p "$work" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages="in.torvenor.sdk.esign"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt (version 1) reads neither <id name="x"/>, format on android: attrs, nor "@id/" refs
        # to ids that no values file declares.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
            -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case "$package" in
            androidx.recyclerview|androidx.coordinatorlayout) ;;
            *) packages="$packages:$package" ;;
        esac
    fi
done

for aar in "$target"/test-aars/*.aar; do
    unzip -q -o -p "$aar" classes.jar > "$work/test-classes.jar"
    unzip -q -o "$work/test-classes.jar" -d "$target/test-classes" -x 'META-INF/MANIFEST.MF'
done

# aapt's framework (API 29) lacks android:lStar, which androidx.core declares.
ext="$work/lstar"
mkdir -p "$ext/res/values"
cat > "$ext/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$ext/res/values/public.xml" <<'XML'
<resources>
    <public type="attr" name="lStar" id="0x01010647"/>
    <attr name="lStar" format="float"/>
</resources>
XML
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -I "$framework" -F "$ext/ext.apk"

aapt package -f -m -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" --auto-add-overlay --extra-packages "$packages" \
    -I "$framework" -I "$ext/ext.apk" -F "$target/resources.ap_" 2>&1 | grep -v 'ResourceType' || true
test -f "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=in.torvenor.sdk.gateway
PROPS
