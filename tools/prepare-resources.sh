#!/usr/bin/env bash
# generate-sources step, run by exec-maven-plugin from the project root (see pom.xml).
# Input: the AARs that maven-dependency-plugin copied to target/aar (runtime) and target/aar-test.
# Output: AAR classes in target/classes (test-only ones in target/test-classes), R.java in $1,
# target/resources.ap_, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
gen=${1:-target/generated-sources/aapt}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar-x "$gen"
mkdir -p target/aar-x "$gen" target/classes target/test-classes/com/android/tools

res=() pkgs=()
for aar in target/aar/*.aar target/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  dir=target/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  out=target/classes; [[ $aar == target/aar-test/* ]] && out=target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$out"
  done
  [[ $out == target/classes && -d $dir/res ]] || continue
  # The AARs were built with aapt2; make their resources readable by aapt v1.
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$gen" -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralroza.videoslide
PROPS
