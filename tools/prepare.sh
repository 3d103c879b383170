#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that Maven copied to target/aar (classes into
# target/classes, res/ for aapt), makes R with Debian's aapt, writes Robolectric's
# test_config.properties, and makes the stand-in servers' self-signed key store once.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/assets"
packages=()
res_args=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects <id name=".."/> and <attr format=".." name="android:.."/>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    res_args+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=launcher.samp.newthings
PROPS
if [ ! -f "$t/stand-in.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=webapi.launcher.example" \
    -ext "SAN=dns:webapi.launcher.example,dns:cdn.example,dns:localhost" \
    -keystore "$t/stand-in.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
