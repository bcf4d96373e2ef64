#!/usr/bin/env bash
# Part of the build (generate-sources): unpacks the aar dependencies that maven-dependency-plugin
# copied, puts their classes on the class paths, and has aapt make R.java and the resource package
# that Robolectric reads, with the config that tells Robolectric where they are. The font asset
# fonts/KUDO13.TTF is a copy of Debian's DejaVu Sans (package fonts-dejavu-core).
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets/fonts
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $t/assets/fonts/KUDO13.TTF
res=()
pkgs=()
for scope in main test; do
  classes=$t/classes
  [ $scope = test ] && classes=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $t/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.km_virtual_sim.dialer_43597
CONFIG
