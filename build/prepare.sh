#!/usr/bin/env bash
# Build step run by Maven at generate-sources:
#  1. target/src = src/main/java and stubs/java less the files named in build/left-out.txt (one
#     path a line, from the project's root; '#' starts a comment);
#  2. each AAR that maven-dependency-plugin copied to target/aars is unpacked: its classes go
#     into target/classes (so they are on every class path), its res/ and package go to aapt;
#  3. Debian's aapt links src/main/res with the AARs' res/ against Android 10's framework and
#     writes R for the app's package, for each package whose R the code imports and for each AAR;
#  4. Robolectric's test_config.properties points at the manifest and the linked resources.
set -euo pipefail
pkg=$1
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
T=$root/target
mkdir -p "$T/classes" "$T/aar" "$T/test-config/com/android/tools"

rm -rf "$T/src" && mkdir -p "$T/src"
for dir in src/main/java stubs/java; do
  [ -d "$dir" ] || continue
  (cd "$dir" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed "s|^\./|$dir/|" | sort \
    | { grep -vxFf <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$root/build/left-out.txt") || true; } \
    | sed "s|^$dir/||" | tar -cf - -T - | tar -xf - -C "$T/src")
done

res=(-S src/main/res)
extra=cn.valririo.www.android_phone_pos:cn.valririo.www.resource:cn.valririo.www.res:app:app.res:app.pos.core:deadline.statebutton:com.airbnb.lottie
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
  # every build: javac's incremental build may have removed a class of the same name
  [ -f "$dir/classes.jar" ] && unzip -qq -n "$dir/classes.jar" -d "$T/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra=$extra:$p
done

rm -rf "$T/gen" && mkdir -p "$T/gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/gen" -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$pkg
PROPS
