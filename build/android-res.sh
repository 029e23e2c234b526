#!/bin/sh
# Unpacks the AAR dependencies, puts their classes into the build output, runs aapt2 over the app's
# and the libraries' resources, and writes Robolectric's test_config.properties.
set -e
T=$1
cd "$T/aar"
PKGS=""
for f in *.aar; do
  d=${f%.aar}; mkdir -p "$d"
  unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  case "$d" in support-*) rm -rf "$d/res";; esac
  if [ -d "$d/res/values" ]; then
    sed -i "s#<id name=\"\([^\"]*\)\"/>#<item type=\"id\" name=\"\1\"/>#g" "$d"/res/values*/*.xml
  fi
  if [ -d "$d/res" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
done
cd - >/dev/null
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/flat"
RES=""; for d in "$T"/aar/*/res; do
  n=$(basename "$(dirname "$d")"); $AAPT2 compile --dir "$d" -o "$T/flat/$n.zip"; RES="$RES -R $T/flat/$n.zip"
done
$AAPT2 compile --dir src/main/res -o "$T/flat/app.zip"
$AAPT2 link --auto-add-overlay --non-final-ids --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  --java "$T/generated-sources/r" --extra-packages "${PKGS#:}" -o "$T/resources.ap_" "$T/flat/app.zip" $RES -R "$T/flat/app.zip"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
