#!/usr/bin/env bash
# Unpacks every AAR into target/classes, then makes R for the app, the libraries and the packages that name a bare R.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=target/aars/unpacked
rm -rf "$out"; mkdir -p "$out" target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(); pkgs=(app.editor.core app.ui.res)
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$out/$name"
  for jar in "$out/$name"/classes.jar "$out/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d target/classes
  done
  [ -d "$out/$name/res" ] && res+=(-S "$out/$name/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.obvevex.photo_map_for_google_drive
PROPS
