#!/bin/bash
# Unpacks the AARs copied by maven-dependency-plugin, makes their classes visible to the compilers
# (contents of classes.jar and libs/*.jar -> target/classes), and links all resources with Debian's
# aapt2 (default) or aapt (AAPT=aapt): R.java for the app and for every AAR package, plus the binary
# resources apk target/android/resources.ap_ used by Robolectric.
# usage: android-prepare.sh <basedir> <builddir> [android-all.jar] [extra R packages, colon-separated]
# With android-all.jar given, a small "android" package holding the framework attrs newer than API 29
# (e.g. android:lStar, needed by androidx.core >= 1.7) is built with aapt -x and added with a 2nd -I.
set -euo pipefail
BASE=$1; BUILD=$2; ANDROID_ALL=${3:-}; EXTRA_PKGS=${4:-}
FILES=$BUILD/aar-files; AARS=$BUILD/aars; CLASSES=$BUILD/classes
GEN=$BUILD/generated-sources/r; OUT=$BUILD/android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt2}
command -v "$AAPT" >/dev/null || { echo "$AAPT missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$CLASSES"
for f in "$FILES"/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || true; }
    done
  fi
done
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT/assets" "$OUT/flat"
resdirs=(); pkgs=()
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=("${d%/}/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
[ -d "$BASE/stubs/res" ] && resdirs+=("$BASE/stubs/res")   # resources of the library stand-ins
resdirs+=("$BASE/src/main/res")          # app last: it overrides the libraries
[ -n "$EXTRA_PKGS" ] && IFS=: read -ra more <<< "$EXTRA_PKGS" && pkgs+=("${more[@]}")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
includes=(-I "$FRAMEWORK")
if [ -n "$ANDROID_ALL" ] && [ -f "$ANDROID_ALL" ]; then
  SHIM=$BUILD/android-shim; rm -rf "$SHIM"; mkdir -p "$SHIM/res/values"
  # public framework resources of android-all (API 35) that API 29's framework-res lacks
  aapt dump resources "$FRAMEWORK" 2>/dev/null \
    | sed -n 's/.*resource 0x01[0-9a-f]* android:\([a-z]*\)\/\([A-Za-z0-9_.]*\).*/\1 \2/p' | sort -u > "$SHIM/old.txt"
  for t in attr color dimen drawable string integer bool id; do
    javap -constants -cp "$ANDROID_ALL" "android.R\$$t" \
      | sed -n "s/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/$t \1 \2/p"
  done > "$SHIM/new.txt"
  { echo '<resources>'
    awk 'NR==FNR { old[$1 " " $2] = 1; next }
         !(($1 " " $2) in old) {
           if ($1 == "color") v = "<color name=\"" $2 "\">#000000</color>"
           else if ($1 == "dimen") v = "<dimen name=\"" $2 "\">0dp</dimen>"
           else if ($1 == "string") v = "<string name=\"" $2 "\">x</string>"
           else if ($1 == "integer") v = "<integer name=\"" $2 "\">0</integer>"
           else if ($1 == "bool") v = "<bool name=\"" $2 "\">false</bool>"
           else if ($1 == "drawable") v = "<drawable name=\"" $2 "\">#000000</drawable>"
           else if ($1 == "id") v = "<item type=\"id\" name=\"" $2 "\"/>"
           else v = "<attr name=\"" $2 "\"/>"
           printf "  %s\n  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", v, $1, $2, $3
         }' \
      "$SHIM/old.txt" "$SHIM/new.txt"
    echo '</resources>'; } > "$SHIM/res/values/public.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SHIM/AndroidManifest.xml"
  aapt package -f -x -M "$SHIM/AndroidManifest.xml" -S "$SHIM/res" -F "$SHIM/android-newer-attrs.apk"
  includes+=(-I "$SHIM/android-newer-attrs.apk")
fi
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"
if [ "$AAPT" = aapt2 ]; then
  links=(); i=0
  for r in "${resdirs[@]}"; do
    i=$((i+1)); z=$OUT/flat/$(printf %03d $i).zip
    aapt2 compile --dir "$r" -o "$z"
    links+=(-R "$z")
  done
  aapt2 link --auto-add-overlay --no-version-vectors "${includes[@]}" \
    --manifest "$OUT/AndroidManifest.xml" -A "$OUT/assets" "${links[@]}" \
    --java "$GEN" --extra-packages "$extra" --output-text-symbols "$OUT/R.txt" \
    -o "$OUT/resources.ap_"
else
  sargs=(); for ((k=${#resdirs[@]}-1; k>=0; k--)); do sargs+=(-S "${resdirs[k]}"); done   # aapt: first -S wins
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$OUT/AndroidManifest.xml" "${sargs[@]}" -A "$OUT/assets" "${includes[@]}" \
    -J "$GEN" --extra-packages "$extra" --output-text-symbols "$OUT" \
    -F "$OUT/resources.ap_"
fi
echo "android-prepare ($AAPT): ${#resdirs[@]} res dirs, $(find "$GEN" -name R.java | wc -l) R.java, $(stat -c %s "$OUT/resources.ap_") bytes of resources.ap_"
