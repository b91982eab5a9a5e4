#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aars (their classes.jar into
# target/classes, test-only AARs into target/test-classes) and compiles src/main/res with every
# library res/ through aapt into R classes and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=() packages=()
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
for aar in "$t"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    classes="$t/test-classes"
    [ -e "$t/aars/main/$name.aar" ] && classes="$t/classes"
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ "$classes" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
