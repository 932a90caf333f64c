#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin listed,
# puts their classes where javac and the tests see them, and runs aapt over the app's resources and
# the AARs' resources. Usage: prepare-android.sh <framework-res.apk>
set -euo pipefail
framework=$1
target=target
rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
count=0

# unpack <list file> <classes folder>: one AAR after another, each into its own folder
unpack() {
    local list=$1 classes=$2 aar dir
    [ -s "$list" ] || return 0
    local line
    IFS= read -r line < "$list" || true
    IFS=':' read -r -a aars <<< "$line"
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        count=$((count + 1))
        dir="$target/aars/$count-$(basename "$aar" .aar)"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$classes" && jar xf "$OLDPWD/$jar"); fi
        done
        if [ "$classes" = "$target/classes" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack "$target/aars.txt" "$target/classes"
unpack "$target/test-aars.txt" "$target/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd ':' -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework" \
    "${res_args[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
