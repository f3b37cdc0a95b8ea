#!/usr/bin/env bash
# Build step run by Maven (generate-resources): unpacks the classes of the two AARs, packages the
# app's manifest and res/ with Debian's aapt for Robolectric, and makes the stand-in servers' TLS key.
set -e
repo="$1"
root=$(pwd)
t="$root/target"
mkdir -p "$t/classes" "$t/aar/monitor" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
unzip -o -q "$repo/com/tencent/mm/opensdk/wechat-sdk-android/6.8.0/wechat-sdk-android-6.8.0.aar" classes.jar -d "$t/aar/wechat"
(cd "$t/classes" && unzip -o -q "$t/aar/wechat/classes.jar")
unzip -o -q "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d "$t/aar/monitor"
manifest="$root/src/main/AndroidManifest.xml"
aapt package -f -M "$manifest" -S "$root/src/main/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" -J "$t/generated-sources/r"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$pkg
P
if [ ! -f "$t/stubs.jks" ]; then
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=shop-api.example" -ext "SAN=dns:shop-api.example,dns:t.update.example" \
    -keystore "$t/stubs.jks" -storepass stubpass -keypass stubpass
fi
