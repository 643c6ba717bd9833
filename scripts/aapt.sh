#!/bin/bash
# Compiles src/main/res and the manifest with Debian's aapt, and writes the file through which
# Robolectric finds them. Called by Maven in generate-sources.
set -e
mkdir -p target/generated-sources/r target/test-classes/com/android/tools target/monitor
(cd target/monitor && jar xf ../monitor.aar classes.jar)
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" com.belvarel.NanshaYinXiang \
    > target/test-classes/com/android/tools/test_config.properties
