#!/usr/bin/env bash
# Build step run by the pom: unpacks the AARs that Maven copied to <target>/aars (classes onto the class path,
# resources into one aapt run), makes R for the app and every library package plus the resource APK,
# and writes the test_config.properties that Robolectric reads.
set -e
T=$1
cd "$(dirname "$0")/.."
A=$T/aar-unpacked
rm -rf "$A"; mkdir -p "$A" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(-S src/main/res); P=()
for f in "$T"/aars/*.aar; do
  d=$A/$(basename "$f" .aar); mkdir -p "$d"
  unzip -q -o "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt 1 rejects <id name="x"/> in library values
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renterel.ble.foloveyou
PROPS
