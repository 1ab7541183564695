#!/bin/bash
# Android build steps that Maven has no plugin for: unpack the AARs, make R with Debian's aapt,
# make the AIDL interfaces with Debian's aidl, and tell Robolectric where the resources are.
set -e
base=$1
target=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" \
  "$target/generated-sources/aidl" "$target/exploded"

unpack() { # aar-folder classes-folder [aar-folder to skip]
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    if [ -n "$3" ] && [ -e "$3/$(basename "$aar")" ]; then continue; fi
    dir="$target/exploded/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
      if [ -d "$dir/res" ]; then find "$dir/res" -name '*.xml' -path '*/values*' \
        -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +; fi
    fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes" "$target/aars"

resdirs=()
packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/exploded/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$fw" -F "$target/resources.ap_"

if [ -d "$base/src/main/aidl" ]; then
  for f in $(find "$base/src/main/aidl" -name '*.aidl'); do
    if grep -q '^parcelable' "$f"; then continue; fi
    aidl -I"$base/src/main/aidl" -o"$target/generated-sources/aidl" "$f"
  done
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
PROPS
