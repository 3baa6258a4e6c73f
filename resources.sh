#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that target/aars.txt and target/test-aars.txt
# list, links the app's and their resources with aapt into R classes, and writes the config that
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD/target
rm -rf "$base/aar" "$base/r"
mkdir -p "$base/aar" "$base/r" "$base/classes" "$base/test-classes/com/android/tools" "$base/tmp"
res=() packages=()

unpack() { # AAR file, folder its classes go to, "res" when its resources are linked
  local dir="$base/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  [ "$3" = res ] || return 0
  if [ -d "$dir/res" ]; then
    # aapt v1 does not read these forms, and framework-res.apk is API 29
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

IFS=: read -ra aars < "$base/aars.txt" || true
for aar in "${aars[@]}"; do unpack "$aar" "$base/classes" res; done
IFS=: read -ra test_aars < "$base/test-aars.txt" || true
runtime=":$(IFS=:; echo "${aars[*]}"):"
for aar in "${test_aars[@]}"; do
  [[ "$runtime" == *":$aar:"* ]] || unpack "$aar" "$base/test-classes" none
done

manifest=$PWD/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$base/r" -F "$base/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
find "$base/r" -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d "$base/classes"

cat > "$base/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$base/app.ap_
android_custom_package=com.pelvavex.statusdownloader.videodownloader.whatsappsaver
EOF
