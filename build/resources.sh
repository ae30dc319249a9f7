#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, compiles
# src/main/res with the AARs' res/ through Debian's aapt into R.java and a resource apk, and
# writes the file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar/x/$name
  unzip -q -o "$aar" -d "$x"
  dest=$t/test-classes
  [ -e "$t/aar/main/$name.aar" ] && dest=$t/classes
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ -d "$x/res" ] && res+=(-S "$x/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=zalravik.finddifnature
EOF
