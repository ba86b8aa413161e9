#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path, runs Debian's aapt over the app's and the
# AARs' resources, writes R for every package, the resource classes under other names, and the
# properties Robolectric reads to find the resources. Called by Maven at generate-sources.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
gen=${1:-$top/target/generated-sources/r}
target=${2:-$top/target}
aars=${AARS:-$target/aars}
exploded=$target/aars-exploded
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$exploded"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$exploded/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
packages+=(com.talmelio.common com.talmelio.calendarcommonhelper com.talmelio.resources)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# The resource classes the code names under other names are copies of the R that aapt wrote.
r=$gen/com/talmelio
sed 's/\bclass R\b/class AppResourceIds/' "$r/basecal/R.java" > "$r/basecal/AppResourceIds.java"
sed -e 's/\bclass R\b/class AppResources/' -e 's/\bclass string\b/class StringIds/' \
    -e 's/\bclass integer\b/class IntegerIds/' -e 's/\bclass array\b/class ArrayIds/' \
    -e 's/\bclass color\b/class ColorIds/' -e 's/\bclass style\b/class StyleIds/' \
    "$r/calendarcommonhelper/R.java" > "$r/calendarcommonhelper/AppResources.java"
sed -e 's/\bclass R\b/class ResourceValues/' -e 's/\bclass drawable\b/class ResourceIdValues/' \
    "$r/resources/R.java" > "$r/resources/ResourceValues.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.talmelio.basecal
PROPS
