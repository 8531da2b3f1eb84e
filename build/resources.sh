#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on the classpath, so this unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes, links the
# app's and their resources with Debian's aapt into target/resources.apk, compiles the libraries'
# R classes and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  [ -d "$dir/res" ] || continue
  # API 31+ folders name attributes that Debian's framework-res (API 29) lacks.
  find "$dir/res" -maxdepth 1 -type d -name '*-v3[1-9]' -exec rm -rf {} +
  # aapt1 rejects some aapt2-only syntax in the libraries' resources.
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
    -e 's#"@id/#"@+id/#g' {} +
  res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/gen -F $t/resources.apk
# The app's own R class is the committed src/main/java/com/lannelio/app/R.java.
rm $t/gen/com/lannelio/app/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lannelio.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
