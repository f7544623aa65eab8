#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies has copied the AARs to target/aar-files (compile scope)
# and target/aar-test-files (test-only scope).
#  1. unpack each AAR into target/aar/<group.artifact-version>/
#  2. classes.jar (+ libs/*.jar) of compile AARs -> target/classes, of test AARs -> target/test-classes
#  3. aapt: R.java for the app and every library package, and target/resources.ap_ for Robolectric
set -euo pipefail
BASE="$1"
T="$BASE/target"
GEN="$T/generated-sources/aapt"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # $1 = dir of .aar files, $2 = unpack root, $3 = classes output dir
  mkdir -p "$2" "$3"
  shopt -s nullglob
  for f in "$1"/*.aar; do
    n=$(basename "$f" .aar); d="$2/$n"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qq -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qq -o "$j" -d "$3" -x 'META-INF/MANIFEST.MF' '*/R.class' '*/R$*.class' 2>/dev/null || [ $? -eq 11 ]; }
      done
      # aapt2-only syntax that aapt (v1) rejects:
      #  - a format on an android: attr inside a declare-styleable (constraintlayout 2.x: <attr format="float" name="android:alpha"/>)
      #  - <id name="x"/> in values (savedstate 1.1, lifecycle 2.3): aapt wants <item type="id" name="x"/>
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
          -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' {} +
      fi
    fi
  done
}
unpack "$T/aar-files" "$T/aar" "$T/classes"
unpack "$T/aar-test-files" "$T/aar-test" "$T/test-classes"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$T"/aar/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class if its R.txt lists anything
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$app_pkg" ] && [[ ! " ${pkgs[*]} " =~ " $pkg " ]]; then pkgs+=("$pkg"); fi
done
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

# skip aapt when nothing changed since the last run (keeps javac/kotlinc incremental)
if [ -f "$T/resources.ap_" ] && [ -d "$GEN" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$T/aar-files" $( [ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets") -newer "$T/resources.ap_" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"
{ set +x; } 2>/dev/null
# Library R classes: instead of aapt --extra-packages (one full ~1.8 MB copy of R.java per
# library package, ~55 MB for 30 packages, +20 s of javac), make each library's R.<type>
# a subclass of the app's R.<type>: the libraries' bytecode does getstatic on
# <lib>/R$<type>.<name>, and the JVM resolves the field in the superclass.
app_r="$GEN/${app_pkg//.//}/R.java"
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$app_r"
types=$(sed -n -E 's/^ *public static class ([a-z_]+) \{.*/\1/p' "$app_r")
for pkg in "${pkgs[@]}"; do
  dir="$GEN/${pkg//.//}"; mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done
echo "aapt: R.java for $app_pkg + ${#pkgs[@]} library packages"
