#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources
# (see pom.xml), after maven-dependency-plugin has copied the AAR dependencies into
# $AAR_FILES/main (compile scope) and $AAR_FILES/test (test scope).
#
#  1. unpack every AAR into $AAR_DIR/{main,test}/<groupId.artifactId>/
#  2. extract each AAR's classes.jar and libs/*.jar into $CLASSES_DIR (test AARs: into
#     $TEST_CLASSES_DIR), so they are on javac's and surefire's class path
#  3. run Debian's aapt (v1) over $MANIFEST + $APP_RES + the res/ of every main AAR, against
#     Debian's framework-res.apk: R.java for the app package and for every AAR package with
#     resources (into $GEN_DIR), and the binary resources apk $OUT_APK for Robolectric
#
# Environment: JAVA_HOME AAPT FRAMEWORK_RES MANIFEST APP_RES APP_ASSETS AAR_FILES AAR_DIR
#              CLASSES_DIR TEST_CLASSES_DIR GEN_DIR OUT_APK [CUSTOM_PACKAGE] [SKIP_PACKAGES] [AAPT_VERBOSE]
set -euo pipefail

: "${AAPT:=aapt}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${SKIP_PACKAGES:=}"
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"

die() { echo "android-prepare.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null 2>&1 \
  || die "'$AAPT' not found: apt-get update && apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] \
  || die "$FRAMEWORK_RES missing: apt-get update && apt-get install -y android-framework-res"

# extract ZIP $1 into directory $2 (unzip if present, else the JDK's jar tool)
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
}

# ---- 1 + 2: unpack AARs, put their classes on the class path ----------------------------------
rm -rf "$AAR_DIR"
for scope in main test; do
  [ -d "$AAR_FILES/$scope" ] || continue
  if [ "$scope" = main ]; then out="$CLASSES_DIR"; else out="$TEST_CLASSES_DIR"; fi
  mkdir -p "$out"
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$AAR_DIR/$scope/$name"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      extract "$jar" "$out"
    done
  done
  # jar manifests/signatures of the libraries are of no use in an output directory
  rm -rf "$out/META-INF/MANIFEST.MF" "$out"/META-INF/*.SF "$out"/META-INF/*.RSA "$out"/META-INF/*.DSA
done

# ---- 3: aapt ----------------------------------------------------------------------------------
rm -rf "$GEN_DIR"
mkdir -p "$GEN_DIR" "$(dirname "$OUT_APK")"

res_args=()
extra_pkgs=()
[ -d "$APP_RES" ] && res_args+=(-S "$APP_RES")

# The app's res/ comes first: aapt gives precedence to the first -S that defines a resource.
# AARs follow in a stable (sorted) order. An AAR takes part only if its res/ has files.
if [ -d "$AAR_DIR/main" ]; then
  while IFS= read -r dir; do
    res="$dir/res"
    if [ -d "$res" ] && [ -n "$(find "$res" -type f -print -quit)" ]; then
      res_args+=(-S "$res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      case " $SKIP_PACKAGES " in
        *" $pkg "*) ;;
        *) [ -n "$pkg" ] && extra_pkgs+=("$pkg") ;;
      esac
    fi
  done < <(find "$AAR_DIR/main" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)
fi

asset_args=()
[ -d "${APP_ASSETS:-/nonexistent}" ] && asset_args+=(-A "$APP_ASSETS")

cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST"
     ${CUSTOM_PACKAGE:+--custom-package "$CUSTOM_PACKAGE"}
     -I "$FRAMEWORK_RES"
     "${res_args[@]}")
[ ${#asset_args[@]} -gt 0 ] && cmd+=("${asset_args[@]}")
cmd+=(-J "$GEN_DIR" -F "$OUT_APK")
if [ ${#extra_pkgs[@]} -gt 0 ]; then
  cmd+=(--extra-packages "$(printf '%s\n' "${extra_pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi

[ -n "${AAPT_VERBOSE:-}" ] && { printf '%q ' "${cmd[@]}"; echo; }
echo "android-prepare.sh: aapt over $(( ${#res_args[@]} / 2 )) res dirs, R.java for ${#extra_pkgs[@]} library packages + the app"
"${cmd[@]}"
# The app's Manifest.java (permission names) is checked in; aapt's copy of it would clash.
[ -n "${CUSTOM_PACKAGE:-}" ] && rm -f "$GEN_DIR/${CUSTOM_PACKAGE//.//}/Manifest.java"
exit 0
