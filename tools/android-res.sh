#!/bin/bash
# usage: android-res.sh <project basedir> <project build dir>
set -euo pipefail
B=$1; T=$2
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$B/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
rm -rf "$T/aars" "$GEN"; mkdir -p "$T/aars" "$T/classes" "$GEN"
res=(); [ -d "$B/src/main/res" ] && res+=(-S "$B/src/main/res")
pkgs=()
for a in "$T"/aar/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename "$a" .aar); d=$T/aars/$n
  mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  hasres=0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    hasres=1
    # aapt 1 does not know aapt2's <id name=".."/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    # aapt 1 refuses a format on a framework attr inside declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    # aapt 1 needs ids declared before use: turn @id/ into @+id/ in layouts
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  # an R class is needed for every library that has resources (its code reads <pkg>.R at run time)
  if [ $hasres = 1 ] || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res[@]}" -I "$FW" -J "$GEN" \
  --extra-packages "$extra" -F "$T/resources.ap_"
echo "android-res: $(ls "$T"/aar/*.aar 2>/dev/null | wc -l) aars, R for app + ${#pkgs[@]} library packages"
