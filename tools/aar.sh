#!/bin/bash
# Explode AAR dependencies and generate R.java + resources.ap_ with Debian's aapt.
set -euo pipefail
B=$1; T=$B/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
uz() { local rc=0; unzip -q -o "$@" || rc=$?; case $rc in 0|1|11) return 0;; *) echo "unzip failed ($rc): $*" >&2; return $rc;; esac; }  # 1=warning, 11=no META-INF to exclude
explode() { # $1 = aar file, $2 = class output dir
  local n; n=$(basename "$1" .aar); local d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"; touch "$d/.done"; fi
  if [ -f "$d/classes.jar" ]; then uz "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && uz "$j" -d "$2" -x 'META-INF/*'; done
  return 0
}
RES=(); PKGS=()
for aar in $T/aar-files/main/*.aar; do
  [ -e "$aar" ] || continue
  explode "$aar" $T/classes
  d=$T/aar/$(basename "$aar" .aar)
  # androidx AARs (pulled by newer GMS/Firebase) clash with support-lib attrs in aapt: keep their classes, skip their res
  if [[ ! $(basename "$aar") =~ ${SKIP_RES:-^androidx\.} ]] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $T/aar-files/test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aar-files/main/$(basename "$aar")" ] && continue
  explode "$aar" $T/test-classes
done
PKGS+=(com.caldano.homeadslibrary)  # the house-ad library shares the app's resources
EXTRA=$(IFS=:; echo "${PKGS[*]}")
mkdir -p $T/assets
aapt package -f -m --auto-add-overlay \
  -M $B/src/main/AndroidManifest.xml -S $B/src/main/res "${RES[@]}" -A $T/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  ${EXTRA:+--extra-packages $EXTRA}
# tell Robolectric where the binary resources are (what AGP writes for includeAndroidResources)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' $B/src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
PROPS
echo "aar.sh: ${#PKGS[@]} main AARs, R packages: $EXTRA"
