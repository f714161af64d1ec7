#!/usr/bin/env bash
# Makes R with Debian's aapt from src/main/res, the manifest and the AARs' res; unpacks the AARs'
# classes onto the class paths; writes Robolectric's test_config.properties. Run by Maven
# (exec-maven-plugin, generate-sources) with the build directory (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $T/aar-x

unpack() { # $1 = aar, $2 = classes dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -d "$dir/res" ]; then
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    fi
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; fi
  for j in "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; fi
  done
}

RES_ARGS=()
PKGS=()
for a in $T/aar/main/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/aar/test/*.aar; do
  if [ -f "$a" ]; then unpack "$a" $T/test-classes; fi
done

# A one-attribute framework stub: androidx.core 1.12 names android:lStar, which the API-29
# framework-res doesn't hold.
LSTAR=$T/lstar
if [ ! -f $LSTAR/lstar.apk ]; then
  mkdir -p $LSTAR/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $LSTAR/AndroidManifest.xml
  cat > $LSTAR/res/values/public.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -M $LSTAR/AndroidManifest.xml -S $LSTAR/res -I $FRAMEWORK -F $LSTAR/lstar.apk -x > /dev/null
fi

# The app's own packages that use an unqualified R.
PKGS+=(app.local app.score app.scoring app.adapter com.velmelix.ExamStation com.velmelix.webview.OsceNow)
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets \
  -I $FRAMEWORK -I $LSTAR/lstar.apk \
  -J $T/generated-sources/aapt -F $T/resources.ap_ \
  --output-text-symbols $T --extra-packages "$EXTRA" 2>&1 | grep -v -e 'ResourceType' -e '^Invalid ID 0x00000000' || true
test -f $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velmelix.webview
PROPS
