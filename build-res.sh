#!/usr/bin/env bash
# Called by pom.xml (antrun) as: bash build-res.sh <project.build.directory>. Unpacks target/aars*/*.aar into
# target/aar*/<name>/, runs aapt v1 on src/main/res + every AAR's res/ -> R.java for the app package and the
# library packages, target/resources.ap_ and Robolectric's test_config.properties;
# runs aidl on src/main/aidl -> target/generated-sources/aidl.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd); T=${1:-$BASE/target}
APP_PKG=com.syrodor.mp3.player.musicfm; EXTRA=
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v aidl >/dev/null && [ -f "$FW" ] || {
  echo "need: apt-get install -y aapt aidl android-framework-res" >&2; exit 1; }
unpack() {  # <dir of .aar files> <dest root>
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue; d="$2/$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -qo "$a" -d "$d"; else (cd "$d" && jar xf "$a"); fi
  done
}
unpack "$T/aars" "$T/aar"; unpack "$T/aars-test" "$T/aar-test"
# app res first (wins); material before the others, as Gradle lets a library override its dependencies
RES=(-S "$BASE/src/main/res")
for d in $(ls -d "$T"/aar/*/ | awk '{print (/material/?0:1) " " $0}' | sort | cut -d' ' -f2); do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && EXTRA="${EXTRA:+$EXTRA:}$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r" "$T/generated-sources/aidl"
mkdir -p "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" -I "$FW" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$BASE/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP_PKG" > "$T/test-classes/com/android/tools/test_config.properties"
for f in $(find "$BASE/src/main/aidl" -name 'I*.aidl' 2>/dev/null); do
  aidl -I"$BASE/src/main/aidl" -o"$T/generated-sources/aidl" "$f"
done
