#!/bin/sh
# Unpacks the AAR libraries (Maven puts no AAR on a class path) and runs aapt to make R and
# the resource package that Robolectric loads. Called by the pom in generate-sources: $1 = target dir.
set -e
target=$1
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=""
packages=""
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=${aar%.aar}
    case "$aar" in
        */aars/test/*) [ -f "$target/aars/main/$name.aar" ] && continue; classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit code 11: a jar holding nothing but META-INF
        [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
