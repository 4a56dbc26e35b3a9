#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and builds the
# resources (the app's res/ with the libraries' res/) into R classes and the package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of aars, $2: class output folder
    for aar in "$T/aar-files/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
        done
    done
}
rm -rf "$T/aar-unpacked"
unpack main "$T/classes"
unpack test "$T/test-classes"

res_args=() packages=()
for dir in "$T"/aar-unpacked/*/; do
    case "$dir" in */androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com500.app\n' "$(realpath "$T/resources.ap_")" \
    > "$T/test-classes/com/android/tools/test_config.properties"
