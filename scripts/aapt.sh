#!/usr/bin/env bash
# Unpacks the AAR libraries, puts their classes on the class path and runs Debian's aapt once:
# it makes R for the app and for every library package, and the resource APK that Robolectric loads.
set -euo pipefail
shopt -s nullglob

pkg="$1"
root="$(pwd)"
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
rdir="$target/generated-sources/r"

rm -rf "$unpacked" "$rdir"
mkdir -p "$unpacked" "$rdir" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know the short form <id name="x"/>.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    lib="$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$lib" ] && packages+=("$lib")
  fi
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")

extra="$(IFS=:; echo "${packages[*]}")"

# The framework resources are API 29: aapt reads a copy of the manifest without the foreground
# service types that came later (Robolectric reads the manifest itself).
manifest="$target/aapt/AndroidManifest.xml"
mkdir -p "$target/aapt"
sed -E 's/ *android:foregroundServiceType="[^"]*"//' "$root/src/main/AndroidManifest.xml" > "$manifest"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$rdir" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$pkg
EOF
