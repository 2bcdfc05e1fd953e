#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied into $1:
# its classes (classes.jar and libs/*.jar) into $2 (the libs module's target/classes),
# its res/ folder into $3/<artifact>/res (fixed for Debian's aapt 1), and its manifest package into $3/<artifact>/package.
set -euo pipefail
AARS=$1; CLASSES=$2; RES=$3
mkdir -p "$CLASSES" "$RES"
stamp="$RES/.done"
if [ -f "$stamp" ] && [ -z "$(find "$AARS" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then exit 0; fi
rm -rf "$RES"/*
tmp=$(mktemp -d)
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$tmp"/*; unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
  done
  mkdir -p "$RES/$name"
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$RES/$name/package"
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    cp -r "$tmp/res" "$RES/$name/res"
    # aapt 1 does not know these newer forms
    find "$RES/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$RES/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$RES/$name/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
done
rm -rf "$tmp"
rm -rf "$CLASSES/META-INF/MANIFEST.MF"
touch "$stamp"
