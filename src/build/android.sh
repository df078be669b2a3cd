#!/usr/bin/env bash
# Android build steps Maven lacks: unpack the AARs onto the class path, link the resources with
# Debian's aapt (R for the app and every library), build native-lib for the host, and point
# Robolectric at the result. Argument: the web API base URL that native-lib returns.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/android/assets $T/generated-sources/r $T/native
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/android/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    out=$T/classes; case "$d" in */monitor-*) out=$T/test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    if [ -d "$d/res" ]; then
      # aapt 10 rejects a few newer forms in the libraries' resources.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
IFS=:; extra="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A $T/android/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/android/resources.ap_
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
g++ -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -DAPI_BASE="\"$1\"" src/main/cpp/*.cpp \
  -o $T/native/libnative-lib.so
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/android/assets
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.ixnotor.bjpvs
P
