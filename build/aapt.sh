#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and the resource table with aapt.
set -euo pipefail
framework_res="$1"
build=$(realpath -m "${2:-target}")
aar_dir="$build/aar"
classes="$build/classes"
mkdir -p "$classes" "$build/generated-sources/r"
res_args=()
packages=(com.evrerio.solomon_client)
for aar in "$aar_dir"/*.aar; do
  name=$(basename "$aar" .aar)
  out="$aar_dir/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && jar xf "../$name.aar" classes.jar AndroidManifest.xml res 2>/dev/null || true)
    if [ -f "$out/classes.jar" ]; then
      (cd "$classes" && jar xf "$out/classes.jar")
    fi
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework_res" -F "$build/resources.ap_" --extra-packages "$extra"
