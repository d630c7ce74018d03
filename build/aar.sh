#!/usr/bin/env bash
# Unpacks the AARs Maven copied (target/aar/main, target/aar/test), puts their classes on the
# class path, links the resources with Debian's aapt into com.cyrovia.md5.R and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ] || ! command -v unzip >/dev/null; then
  [ "$(id -u)" = 0 ] && { apt-get update -qq; apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
fi
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $T/aapt $T/test-config/com/android/tools
unpack() { # $1 aar dir, $2 classes dir
  for a in $1/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar-x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $2; done
    echo "$d"
  done
}
unpack $T/aar/test $T/test-classes >/dev/null
S_ARGS=(-S src/main/res); PKGS=()
for d in $(unpack $T/aar/main $T/classes | while read -r d; do echo "$(wc -c < "$d/R.txt" 2>/dev/null || echo 0) $d"; done | sort -rn | cut -d' ' -f2); do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g; s|(<attr) format="[^"]*" (name="android:)|\1 \2|g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|="@id/|="@+id/|g' {} +
  S_ARGS+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.cyrovia.md5
P
