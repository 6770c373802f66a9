#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aars
# (classes into target/classes, res/ for aapt), makes R and the resource table with Debian's aapt,
# writes Robolectric's test_config.properties and builds the native stand-ins of stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=$top/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$T/classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dalvevel.tony.smarthouse
PROPS

# Native stand-ins: stubs/native/NAME.c becomes libNAME.so; a first-line comment "// also: a b"
# gives the other library names the same code is loaded under.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    name=$(basename "$c" .c)
    gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/lib$name.so" "$c"
    for other in $(sed -n '1s|^// also: ||p' "$c"); do
        cp "$T/native/lib$name.so" "$T/native/lib$other.so"
    done
done
