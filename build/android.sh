#!/usr/bin/env bash
# Does the Android plugin's part of the build for Maven: unpacks the AARs that
# maven-dependency-plugin listed onto the class paths, has aapt make the app's R and
# resources, writes each library's R, and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aapt/lib" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1: the AARs, ':'-separated; $2: where their classes go
    for aar in ${1//:/ }; do
        d=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
    done
    return 0
}
main=$(cat "$T/aars-main.txt")
unpack "$main" "$T/classes"
unpack "$(tr ':' '\n' < "$T/aars-test.txt" | grep -vxF -f <(tr ':' '\n' <<< "$main") | paste -sd:)" "$T/test-classes"

libs=()
for aar in ${main//:/ }; do libs+=("$T/aar/$(basename "$aar" .aar)"); done
res=(-S src/main/res)
for d in "${libs[@]}"; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --output-text-symbols "$T/aapt" -F "$T/aapt/resources.ap_"

# Each library's R holds its own R.txt's symbols with the ids of the merged table.
for d in "${libs[@]}"; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    cat "$d/R.txt" >> "$T/aapt/lib/$pkg"
done
for f in "$T"/aapt/lib/*; do
    pkg=$(basename "$f")
    dir=$T/generated-sources/r/${pkg//.//}
    mkdir -p "$dir"
    awk -v pkg="$pkg" '
        NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; typ[$2 " " $3] = $1; next }
        { k = $2 " " $3; if (!(k in val) || (k in done)) next; done[k] = 1
          if (!($2 in body)) order[++n] = $2
          body[$2] = body[$2] "        public static final " typ[k] " " $3 " = " val[k] ";\n" }
        END { print "package " pkg ";\npublic final class R {"
              for (i = 1; i <= n; i++) printf "    public static final class %s {\n%s    }\n", order[i], body[order[i]]
              print "}" }' "$T/aapt/R.txt" "$f" > "$dir/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.valdevia.vp1
PROPS
