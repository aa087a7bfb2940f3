#!/usr/bin/env bash
# Puts the AARs' classes on the class path, compiles the resources with Debian's aapt into R and
# resources.ap_ for Robolectric, and makes the test JVM's hosts file and TLS keystore.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tls
extract() { # aar, classes dir
  local name; name=$(basename "$1" .aar); local d=$T/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || true; done
  return 0
}
res=(); pkgs=()
for a in $T/aars/main/*.aar; do
  extract "$a" $T/classes
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for a in $T/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || extract "$a" $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=grill.rezepte.bbq
P
echo "127.0.0.1 recipes.example api.recipes.example" > $T/hosts
[ -f $T/tls/recipes.p12 ] || keytool -genkeypair -alias recipes -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=recipes.example -ext SAN=dns:recipes.example,dns:api.recipes.example \
  -keystore $T/tls/recipes.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
