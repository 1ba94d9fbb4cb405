#!/usr/bin/env bash
# Joins the support AARs to the build, as the Android build tools would: their classes.jar go on the class
# path (androidx.test, which Robolectric brings, on the test class path only), their res/ and the app's go
# through Debian's aapt, which writes R and the resource package that Robolectric loads.
# Usage: tools/android-res.sh <maven build directory>
set -euo pipefail
target=$1
aars=$target/aar
while IFS= read -r file; do
    [ "$file" -nt "${file%.aar}/.unpacked" ] || continue
    rm -rf "${file%.aar}" && unzip -qo "$file" -d "${file%.aar}" classes.jar AndroidManifest.xml 'res/*' >/dev/null 2>&1 || [ $? = 11 ]
    touch "${file%.aar}/.unpacked"
done < <(find "$aars" -name '*.aar')
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/robolectric/com/android/tools"
res=()
packages=()
while IFS= read -r aar; do
    case $aar in
        */androidx/test/*) dest=$target/test-classes ;;
        *) dest=$target/classes
           [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
           packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)") ;;
    esac
    [ -f "$aar/classes.jar" ] && [ "$aar/classes.jar" -nt "$aar/.joined" ] && unzip -qo "$aar/classes.jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1
    touch "$aar/.joined"
done < <(find "$aars" -name AndroidManifest.xml -printf '%h\n' | sort)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selvelio.cclselfpos
PROPS
