#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aar (classes onto the class path, res/ to aapt), runs Debian's aapt
# to make R and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
mkdir -p $T/device/data/data/com.norsavik.android.sfreader10000916 $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res_args=()
pkgs=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            case "$name" in
                androidx.test*) unzip -q -o "$dir/classes.jar" -d $T/test-classes ;;
                *) unzip -q -o "$dir/classes.jar" -d $T/classes ;;
            esac
        fi
    fi
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
# the project keeps its own Manifest.java (permission constants); aapt's copy would clash with it
rm -f $T/generated-sources/r/com/norsavik/android/sfreader/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.norsavik.android.sfreader
PROPS
