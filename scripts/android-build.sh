#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that Maven copied
# (their classes into target/classes, so compile, test and run classpaths see them) and links
# src/main/res with every AAR's res/ through Debian's aapt (v1), writing R for the app and for
# each AAR package, and the resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
aars=$1
target=$2
top=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aar-unpacked
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$out" "$classes" "$gen"
res_args=(-S "$top/src/main/res")
pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects <id name="x"/> and a format= on an android: attr in values XML
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    fi
    if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
if [ -d "$top/src/main/assets" ]; then assets=(-A "$top/src/main/assets"); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -m -J "$gen" -M "$top/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
