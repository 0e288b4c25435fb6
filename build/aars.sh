#!/usr/bin/env bash
# Called by the pom. Unpacks the AARs that maven-dependency-plugin copied, puts their classes
# where javac and surefire look, and (mode "resources") runs Debian's aapt to make R and the
# resource apk from the app's, the stubs' and the AARs' res folders.
#   aars.sh resources BUILD_DIR FRAMEWORK_RES_APK
#   aars.sh test BUILD_DIR
set -euo pipefail
mode=$1
build=$2
root=$(cd "$(dirname "$0")/.." && pwd)

if [ "$mode" = test ]; then
    aars=$build/test-aar
    classes=$build/test-classes
else
    aars=$build/aar
    classes=$build/classes
fi
mkdir -p "$classes"

res=()
packages=()
for aar in "$aars"/*/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    rm -rf "$classes/META-INF"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

[ "$mode" = test ] && exit 0

gen=$build/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -I "$3" \
    -S "$root/src/main/res" -S "$root/stubs/res" "${res[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$build/app-resources.ap_"
