#!/bin/sh
# Unpacks the AARs copied by Maven (classes into target/classes, test-only ones into target/test-classes)
# and runs Debian's aapt: R.java into target/generated-sources/r, target/aapt/resources.ap_ for Robolectric.
set -eu
cd "${1:-.}"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf target/aar
mkdir -p target/aar target/classes target/test-classes
for f in target/aar-files/all/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  dest=target/classes
  [ -e "target/aar-files/main/$name.aar" ] || dest=target/test-classes
  unzip -q -o "$f" -d "target/aar/$name"
  [ "$dest" = target/test-classes ] && touch "target/aar/$name/.test-only"
  for j in "target/aar/$name/classes.jar" "target/aar/$name"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
done

GEN=target/generated-sources/r
OUT=target/aapt
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
RES_ARGS="-S src/main/res"
EXTRA=""
for d in target/aar/*; do
  [ -e "$d/.test-only" ] && continue
  [ -d "$d/res" ] && RES_ARGS="$RES_ARGS -S $d/res"
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && EXTRA="$EXTRA $pkg"
  fi
done
EXTRA=$(for p in $EXTRA; do echo "$p"; done | sort -u | paste -sd: -)

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml $RES_ARGS -A src/main/assets \
  -I "$FRAMEWORK" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_"
cp src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml"
