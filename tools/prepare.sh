#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and resources.ap_ with Debian's aapt.
# Called by Maven (exec-maven-plugin, generate-sources) with the build directory as its argument.
set -euo pipefail
target=${1:?build directory}
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  if [ "$(id -u)" = 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "prepare.sh: needs aapt, android-framework-res and unzip (apt-get install them as root)" >&2; exit 1
  fi
fi

unpack() { # $1 folder of AARs, $2 classes folder; prints each AAR's unpacked folder
  local aar dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$2"; done
    echo "$dir"
  done
}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
mapfile -t aars < <(unpack "$target/aars" "$target/classes")
unpack "$target/test-aars" "$target/test-classes" >/dev/null

packages="sk.dorvaro.itimer:com.ixnotro"
resdirs=(-S "$base/src/main/res")
for dir in "${aars[@]}"; do
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=":$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${resdirs[@]}" "${assets[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
