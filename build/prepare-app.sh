#!/usr/bin/env bash
# The app module's generate-sources step:
# 1. copies src/main/java into target/src, without the files and folders that build/left-out.txt names
#    (or the list that $LEFT_OUT names);
# 2. links the resources with Debian's aapt 1 (app res first, then each AAR's res) into R.java and resources.ap_;
# 3. makes R's nested classes open and writes one small R per library package that extends them;
# 4. writes Robolectric's test_config.properties;
# 5. makes the stand-in server's key and trust store (build/make-truststore.sh).
set -euo pipefail
ROOT=$(cd "$1" && pwd); TARGET=$2; AARRES=$(cd "$3" && pwd)
mkdir -p "$TARGET"; TARGET=$(cd "$TARGET" && pwd)
PKG=com.pelvimex.android

# 1. sources
filter="$TARGET/left-out.rsync"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's#^#/#' "${LEFT_OUT:-$ROOT/build/left-out.txt}" > "$filter"
mkdir -p "$TARGET/src"
rsync -a --delete --delete-excluded --exclude-from="$filter" "$ROOT/src/main/java/" "$TARGET/src/"

# 2. resources
GEN="$TARGET/generated-sources/r"; SYM="$TARGET/r-symbols"
mkdir -p "$GEN" "$SYM" "$ROOT/src/main/assets"
args=(-S "$ROOT/src/main/res")
for d in "$AARRES"/*/; do [ -d "$d/res" ] && args+=(-S "$d/res"); done
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$ROOT/src/main/assets" \
  -J "$GEN" -F "$TARGET/resources.ap_" --output-text-symbols "$SYM"

# 3. R classes
R="$GEN/${PKG//.//}/R.java"
sed -i 's/public static final class /public static class /' "$R"
kinds=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$R")
for p in $(cat "$AARRES"/*/package | sort -u); do
  [ "$p" = "$PKG" ] && continue
  dir="$GEN/${p//.//}"; mkdir -p "$dir"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends $PKG.R.$k {}"; done
    echo "}"; } > "$dir/R.java"
done

# 4. Robolectric's view of the app
CFG="$TARGET/test-classes/com/android/tools"; mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$PKG
PROPS

# 5. the stand-in server's TLS key
bash "$ROOT/build/make-truststore.sh" "$ROOT/src/main/java" "$TARGET"
