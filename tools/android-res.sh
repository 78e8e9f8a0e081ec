#!/usr/bin/env bash
# Takes what Maven leaves in the unpacked AARs: their classes go to the class path, their res and
# ours go through Debian's aapt, which writes R for every package and the resource package that
# Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
res=$target/aar-res
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
# Annotation processors write their sources anew on every build.
rm -rf "$res" "$target/generated-sources/annotations"
resargs=()
packages="com.fast.secure.free.facade:com.fast.secure.free.trojan"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mkdir -p "$res/$name"
    cp -r "$dir/res" "$res/$name/"
    # aapt reads these values files only with ids written as items and no format on framework attrs.
    find "$res/$name/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/<attr((?:\s+\w+="[^"]*")*?)\s+format="[^"]*"((?:\s+\w+="[^"]*")*?\s+name="android:)/<attr$1$2/g;
       s/<attr(\s+name="android:[^"]*")\s+format="[^"]*"/<attr$1/g' {} +
    resargs+=(-S "$res/$name/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$gen" \
  --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.lantador.free.vpn.proxy.vpn365
PROPS
