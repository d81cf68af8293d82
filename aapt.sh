#!/bin/sh
# From the recipe in ../shared/recipe, with apklib support added.
# Run by exec-maven-plugin (generate-sources) after dependency:build-classpath wrote the resolved
# AAR files (all scopes) to target/aars.txt. Unpacks each AAR, copies its classes into
# target/classes (so javac and surefire see them), and runs aapt over app + AAR resources:
# R.java for the app package and for every AAR package -> target/generated-sources/r,
# binary resources apk -> target/resources.ap_ (read by Robolectric via test_config.properties).
set -eu
T=target
OUT=$T/resources.ap_
if [ -f $OUT ] && [ -z "$(find aapt.sh src/main/res src/main/AndroidManifest.xml $T/aars.txt -newer $OUT | head -1)" ]; then
  exit 0   # up to date
fi
rm -rf $T/aar $T/classes $T/generated-sources/r $OUT
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES="" PKGS="" i=0
for f in $(tr ':' ' ' < $T/aars.txt); do
  i=$((i+1)); d=$T/aar/$i-$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd $T/classes && jar xf "$OLDPWD/$j"); fi
  done
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
# apklibs (zips of sources and res): sources are compiled as a source root, res go to aapt.
for f in $T/apklib/*.apklib; do
  d=${f%.apklib}; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$f" src res AndroidManifest.xml)
  RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf $T/classes/META-INF
# First -S wins: app resources override library ones; --auto-add-overlay lets later dirs add new names.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -J $T/generated-sources/r -F $OUT
