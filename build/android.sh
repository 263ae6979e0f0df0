#!/usr/bin/env bash
# Android build step for Maven (run at generate-sources): unpacks the AARs that the
# dependency plugin copied, puts their classes on the class path (target/classes), links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_ and writes
# the R classes of the app and of every library package.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
stamp=$t/android.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$t/aar" "$0" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi
rm -rf "$t/aar-unpacked" "$t/generated-sources/r" "$t/generated-res" "$t/test-aar-classes"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/generated-res/values" "$t/classes" "$t/test-aar-classes"

unpack_classes() {  # aar dir, destination
    [ -f "$1/classes.jar" ] && unzip -q -o "$1/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; }; done
    return 0
}

res_args=(); packages=()
for a in "$t"/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    unpack_classes "$d" "$t/classes"
    if [ -d "$d/res" ]; then
        # aapt 10 reads neither <id name=".."/> nor a format on a re-declared android: attr
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for a in "$t"/test-aar/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar-unpacked/test-$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    unpack_classes "$d" "$t/test-aar-classes"
done

# Library layouts may use @id/x before any @+id/x: declare every such id up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$t"/aar-unpacked/*/res 2>/dev/null | sort -u | sed -E 's#@id/(.*)#    <item type="id" name="\1"/>#'
    echo '</resources>'
} > "$t/generated-res/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$t/generated-res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_"
touch "$stamp"
