#!/usr/bin/env bash
# Compile + link Android resources with Debian's aapt2 against the API 35 framework inside Robolectric's android-all jar.
# usage: aapt2-link.sh <basedir> <android-all.jar> <app package> [<build dir>]
set -euo pipefail
BASE=$1; FRAMEWORK=${FRAMEWORK_APK:-/usr/share/android-framework-res/framework-res.apk}; ANDROID_ALL=$2; PKG=$3; RJAVA_DIR=$BASE/src/main/java
T=${AAPT2_TARGET:-${4:-$BASE/target}}; A=$T/aapt2; AAR=$T/aar; GEN=$T/generated-sources/r
rm -rf "$A" "$GEN"; mkdir -p "$A/flat" "$GEN" "$T/generated-test-resources/robolectric/com/android/tools"

java "$BASE/tools/ResFix.java" "$AAR"

# 1. compile each AAR's res/ (one zip of .flat files per AAR) and the app's res/
overlays=()
for d in "$AAR"/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] || continue
  aapt2 compile --dir "$d/res" -o "$A/flat/$n.zip"
  overlays+=(-R "$A/flat/$n.zip")
done
aapt2 compile --dir "$BASE/src/main/res" -o "$A/flat/app.zip"

# 1b. stub "android" package with framework resources newer than Debian's API 29 framework-res.apk (lStar & co.)
mkdir -p "$A/fwstub"
java "$BASE/tools/FrameworkStub.java" "$ANDROID_ALL" "$BASE/tools/framework29.txt" "$A/fwstub/res"
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$A/fwstub/AndroidManifest.xml"
aapt2 compile --dir "$A/fwstub/res" -o "$A/fwstub/res.zip"
aapt2 link --manifest "$A/fwstub/AndroidManifest.xml" \
  -o "$A/framework-stub.apk" "$A/fwstub/res.zip"

# 2. stable ids from the shipped R.java files (app's own resource ids pinned)
java "$BASE/tools/StableIds.java" "$PKG" "$A/stable-ids.txt" "$BASE/src/main/res" $(find "$RJAVA_DIR" -name R.java)

# 3. R classes for every library package (taken from each AAR's manifest)
#    and for the app's own packages whose code imports their R (the shipped R.java files only pin the ids)
own=$(grep -rhoE '^import [a-z0-9_.]+\.R( as [A-Za-z]+)?;?$' "$RJAVA_DIR" | sed -E 's/^import ([a-z0-9_.]+)\.R.*/\1/' | grep -v "^$PKG$")
libpkgs=$( (for m in "$AAR"/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done; echo "$own"; find "$RJAVA_DIR" -name R.java | sed -E "s|^$RJAVA_DIR/||; s|/R.java$||; s|/|.|g") | grep -v "^$PKG$" | sort -u | paste -sd: -)

# 4. link: all AAR res as overlays (later wins), the app's res last so it overrides
aapt2 link -I "$FRAMEWORK" -I "$A/framework-stub.apk" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors --non-final-ids \
  --min-sdk-version 24 --target-sdk-version 35 \
  --stable-ids "$A/stable-ids.txt" --emit-ids "$A/emitted-ids.txt" \
  --java "$GEN" --extra-packages "$libpkgs" \
  --output-text-symbols "$A/R.txt" \
  $([ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets") \
  -o "$A/resources.ap_" "${overlays[@]}" -R "$A/flat/app.zip"

# the app's own R is final (as in an app module), so that Java's switch can use its ids
sed -i 's/public static int /public static final int /' "$GEN/${PKG//.//}/R.java"

# 5. Robolectric's view of the "build system" output
cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt2: linked $(( ${#overlays[@]} / 2 )) AAR res dirs + app -> $A/resources.ap_"
