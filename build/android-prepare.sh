#!/usr/bin/env bash
# Android build step, run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every resolved AAR to target/aar/main (compile+runtime scope) and target/aar/test (test scope).
#  1. unpacks each AAR; its classes.jar and libs/*.jar go into target/classes (test AARs: target/test-classes),
#     which javac, kotlinc and surefire all have on their class path;
#  2. runs aapt (v1) over src/main/res + every AAR's res/: R.java for the app package and for each AAR's
#     package (--extra-packages) into target/generated-sources/aapt, and the binary resource table
#     target/android/resources.ap_ that Robolectric loads (see src/test/resources/com/android/tools/).
set -euo pipefail
basedir=${1:?basedir}
target=${2:?target dir}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aar=$target/aar

command -v "$AAPT" >/dev/null || { echo "android-prepare: $AAPT not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# AARs are built with aapt2; aapt v1 needs some of their constructs spelled the old way.
aapt1_fixups() {
  local res=$1/res
  [ -d "$res" ] || return 0
  # <id name="x"/> (aapt2 only) -> <item type="id" name="x"/>
  grep -rlZ --include='*.xml' -E '<id[[:space:]]' "$res" |
    xargs -0 -r sed -i -E 's#<id([[:space:]])#<item type="id"\1#g; s#</id>#</item>#g' || true
  # androidx.core >= 1.7.0 names android:lStar (API 31) in a styleable; Debian's framework-res.apk (API 29) lacks it.
  # Declare a local attr instead: the R field keeps its name (ColorStateListItem_android_lStar), so core's code links.
  grep -rlZ --include='*.xml' 'name="android:lStar"' "$res" |
    xargs -0 -r sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' || true
}

# 1. unpack
n=0
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    if [ "$scope" = main ]; then aapt1_fixups "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    n=$((n + 1))
  done
  rm -f "$out/module-info.class"   # a stray one would make javac treat the output as a named module
done

# 2. aapt
gen=$target/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen" "$target/android"
args=(package -f -m --auto-add-overlay
      -M "$basedir/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK"
      -J "$gen"
      -F "$target/android/resources.ap_"
      -S "$basedir/src/main/res")
if [ -d "$basedir/src/main/assets" ]; then args+=(-A "$basedir/src/main/assets"); fi
pkgs=()
for d in "$aar"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  # every AAR whose code refers to an R class of its own gets one (with all ids: a superset is harmless)
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done
# packages named in $EXTRA_R_PACKAGES (colon-separated) get an R class too
if [ -n "${EXTRA_R_PACKAGES:-}" ]; then IFS=: read -r -a extra <<<"$EXTRA_R_PACKAGES"; pkgs+=("${extra[@]}"); fi
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
"$AAPT" "${args[@]}"
# a hand-written R class in the sources wins over the generated one (else: duplicate class)
while IFS= read -r r; do
  for root in "$basedir/src/main/java" "$basedir/stubs/src/main/java"; do
    if [ -f "$root/$r" ]; then rm -f "$gen/$r"; echo "android-prepare: keeping hand-written $r"; fi
  done
done < <(cd "$gen" && find . -name R.java | sed 's#^\./##')
echo "android-prepare: $n AARs unpacked, $(find "$gen" -name R.java | wc -l) R.java generated, $target/android/resources.ap_"
