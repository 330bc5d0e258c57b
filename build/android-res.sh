#!/bin/bash
# Run by mvn at generate-sources: unpack target/aar/<scope>/*.aar jars, aapt v1 -> R.java + resource apk, Robolectric test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$PWD; T=$B/target; L=$T/aar-unpacked; G=$T/generated-sources/r
rm -rf "$L" "$G" "$T/aar-ids"; mkdir -p "$L" "$G" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-ids/res/values"
pkgs=(); res=()
for aar in $(find "$T/aar" -name '*.aar' | sort); do
  d=$L/$(basename "$aar" .aar); out=$T/classes
  if [ "$(basename "$(dirname "$aar")")" = test ]; then out=$T/test-classes; fi
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  if [ "$out" = "$T/test-classes" ]; then continue; fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  if [ -d "$d/res" ]; then
    # aapt v1 knows the API 29 framework only and no aapt2 syntax
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$d/res")
  fi
done
R=$B/src/main/res; [ -d "$R" ] || R=
# aapt v1 takes no forward @id references: declare every @+id up front
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z_][A-Za-z0-9_]*' $R "$L"/*/res 2>/dev/null | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aar-ids/res/values/ids.xml"
A=(); if [ -d "$B/src/main/assets" ]; then A=(-A "$B/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  ${R:+-S "$R"} "${res[@]}" -S "$T/aar-ids/res" "${A[@]}" -J "$G" -F "$T/resources.ap_"
{ echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_custom_package=jallavan.dndify"
  if [ -d "$B/src/main/assets" ]; then echo "android_merged_assets=$B/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
