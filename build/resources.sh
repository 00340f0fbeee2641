#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class folders and runs aapt over the app's resources and theirs:
# R.java for the app and each library package in <target>/generated-sources/r, the resource table in <target>/resources.ap_.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")/.."
unpack() { # <aar folder> <unpack folder> <class folder>
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    out="$2/$(basename "$aar" .aar)"
    if [ ! -e "$out/.done" ]; then
      rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
      touch "$out/.done"
    fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
}
unpack "$target/aar/main" "$target/aar-x/main" "$target/classes"
unpack "$target/aar/test" "$target/aar-x/test" "$target/test-classes"

args=(-S src/main/res) packages=()
for dir in "$target"/aar-x/main/*/; do
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
gen="$target/generated-sources/r" fresh="$target/r-fresh"
rm -rf "$fresh" && mkdir -p "$fresh" "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -I "$framework" \
  -J "$fresh" --extra-packages "$extra" -F "$target/resources.ap_"
# Only a changed R.java is copied, so that an unchanged build does not recompile every source.
(cd "$fresh" && find . -name '*.java') | while read -r f; do
  cmp -s "$fresh/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")" && cp "$fresh/$f" "$gen/$f"; }
done
