#!/usr/bin/env bash
# Called by pom.xml (generate-sources). Unpacks the AARs that maven-dependency-plugin copied: their
# classes go on the class path (target/classes, or target/test-classes for test-scope AARs), their
# res/ is linked with the app's own by Debian's aapt, which writes R for the app and for each
# library package and the resource APK that Robolectric reads.
set -euo pipefail
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # unpack AAR_DIR CLASSES_DIR
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        (cd "$2" && jar xf "$dir/classes.jar")
        rm -rf "$2/META-INF"
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

args=() packages=()
for dir in "$target"/aar/*/; do
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
