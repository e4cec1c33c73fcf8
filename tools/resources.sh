#!/usr/bin/env bash
# Resource step of the Maven build (Debian's aapt v1): unpacks the AARs that
# copy-dependencies put in target/aars, puts their classes on the class path,
# compiles the app's and the libraries' resources into target/resources.ap_ and
# writes one R.java per package into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/lstar/res/values

# framework-res predates API 31 and lacks android:attr/lStar, which androidx.core declares
cat > $T/lstar/res/values/attrs.xml <<'EOF'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101063e"/></resources>
EOF
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FW -F $T/lstar.apk 2>&1 | { grep -v "ResourceType W" || true; }

res_args=() pkgs=(com.common.module com.module)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $name in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects three aapt2-isms found in these AARs
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# this framework-res predates foregroundServiceType="specialUse": aapt reads a copy without it
sed 's/android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M $T/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -I $FW -I $T/lstar.apk \
  --extra-packages "$extra" -F $T/resources.ap_ 2>&1 | { grep -v "ResourceType W" || true; }

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evmerel.floatvisualizer
EOF
