#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to BUILD_DIR/aar/{main,test}/GROUP.ARTIFACT-VERSION.aar:
#   1. unzip each AAR; its classes.jar (+ libs/*.jar) -> BUILD_DIR/classes
#      (test-only AARs -> BUILD_DIR/test-classes), so javac and surefire see them
#   2. aapt (v1): app res + every AAR res/ -> R.java for the app package and,
#      via --extra-packages, for each AAR whose R.txt is non-empty; plus a
#      resource apk (compiled manifest, resources.arsc, res/, assets/)
#   3. com/android/tools/test_config.properties for Robolectric
#   (gcc builds the JNI stand-in of stubs/native in a second exec execution of pom.xml)
# Usage: android-res.sh BASEDIR BUILD_DIR
set -euo pipefail

base=$1
out=$2
manifest=$base/src/main/AndroidManifest.xml
fw_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw_res" ] || { echo "$fw_res missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

aar_dirs() { # $1 = dir of .aar files: unzip each (if new) and print the unpacked dirs, sorted
  local a
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    if [ ! -d "${a%.aar}" ] || [ "$a" -nt "${a%.aar}" ]; then
      rm -rf "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
    fi
    echo "${a%.aar}"
  done
}

unpack_classes() { # $1 = dir of .aar files, $2 = class output dir
  local d j
  mkdir -p "$2"
  for d in $(aar_dirs "$1"); do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}

# 1. classes
unpack_classes "$out/aar/main" "$out/classes"
unpack_classes "$out/aar/test" "$out/test-classes"

# 2. resources
app_pkg=$(manifest_package "$manifest")
args=(-S "$base/src/main/res")
# the app's package unnamed uses R without an import: it gets an R of its own
pkgs=(unnamed)
for d in $(aar_dirs "$out/aar/main"); do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx -e '' -e "$app_pkg" | sort -u | paste -sd: - || true)
if [ -n "$extra" ]; then args+=(--extra-packages "$extra"); fi
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi

gen=$out/generated-sources/r
apk=$out/resources.ap_
rm -rf "$gen" && mkdir -p "$gen"
# --auto-add-overlay: with several -S, aapt treats all but the first as overlays
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$fw_res" -J "$gen" -F "$apk" "${args[@]}"

# 3. Robolectric 4.18.1 (DefaultManifestFactory) reads only these three keys;
#    android_merged_resources / android_merged_assets are ignored, so assets go into the apk
cfg=$out/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_pkg
EOF
