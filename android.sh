#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied into
# target/aar (main ones onto target/classes, test-only ones onto target/test-classes) and runs
# Debian's aapt once, making the R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar/unpacked generated-sources/r
mkdir -p classes test-classes generated-sources/r aar/unpacked
res=() packages=()
for aar in aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir=aar/unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=test-classes
  [ -f "aar/main/$name.aar" ] && out=classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = classes ] || continue
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # that package's R ships as source (src/main/java/androidx/lifecycle/viewmodel/savedstate)
  if [ -f "$dir/R.txt" ] && [ "$package" != androidx.lifecycle.viewmodel.savedstate ]; then
    packages+=("$package")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.syvevan.summa | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.syvevan.summa --extra-packages "$extra" -J generated-sources/r -F resources.ap_
