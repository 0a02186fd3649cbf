#!/bin/sh
# Called by Maven (generate-sources) from the project dir: sh android-res.sh <project.build.directory>
# 1) unpack every aar that maven-dependency-plugin copied to <target>/aars, put its classes.jar into <target>/classes
# 2) aapt: R.java for the app + every aar that has an R.txt, and the resource apk for Robolectric
# 3) Robolectric's com/android/tools/test_config.properties on the test classpath
set -eu
T=$1
RES="-S src/main/res"; PKGS=""
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  rm -rf "$d"; mkdir -p "$d" "$T/classes"
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES="$RES -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -0 "" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
EOT
