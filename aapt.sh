#!/bin/bash
# Run by Maven (antrun, phase initialize) after dependency:copy has put the AARs into target/aars.
# - every AAR's classes.jar (and libs/*.jar) is unzipped into target/classes, which is on the compile and
#   test class paths (Maven puts no AAR on a class path);
# - aapt (Debian package aapt) packs the manifest + all library res (the app has none of its own) into target/resources.ap_ (the binary
#   resource table + manifest that Robolectric loads, named in src/test/resources/com/android/tools/
#   test_config.properties) and writes R.java for the app package and each library package (same ids);
#   they are compiled into target/classes too.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  # Debian packages (amd64 and arm64; framework-res is API 29): installed here so a clean clone builds
  [ "$(id -u)" = 0 ] || { echo "aapt.sh needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf $T/aar $T/r-gen && mkdir -p $T/aar $T/classes $T/r-gen
S=() P=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
# aapt (v1) wants <item type="id" name=".."/> for AAPT2's <id name=".."/>; androidx.core declares
# <attr name="android:lStar"/> (API 31), which Debian's framework-res (API 29) lacks: drop that line.
sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' $T/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" \
  -I $FW -J $T/r-gen --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r-gen -name '*.java')
