#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml, exec "prepare"):
#  1. the source tree the compilers see: src/main/java and stubs/ (less stubs/server), minus build/not-in-build.txt;
#  2. the classes of every AAR dependency (unpacked once into target/aar-classes) into a fresh target/classes, so that
#     no class of an earlier build stands in for a file that is out of the build (test-scope AARs: target/test-classes);
#  3. R for the app and every other package that needs one, and the resource apk Robolectric reads, by Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/src-main" "$T/gen-r" "$T/classes" "$T/kotlin-classes" "$T/test-classes" "$T/kotlin-test-classes"
mkdir -p "$T/src-main" "$T/gen-r" "$T/aar" "$T/aar-classes/main" "$T/aar-classes/test"

cp -r src/main/java/. "$T/src-main/"
if [ -d stubs ]; then
  for d in stubs/*/; do [ "$d" = stubs/server/ ] || cp -r "$d". "$T/src-main/"; done
fi
{ grep -v -e '^#' -e '^$' build/not-in-build.txt || true; } | while read -r f; do rm -f "$T/src-main/$f"; done

LIBRES=()
PKGS=(com.zendemex.base com.zendemex.doctor.health_ui net.lucode.hackware.magicindicator com.taobao.accs)
for scope in main test; do
  out="$T/aar-classes/$scope"
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    d="$T/aar/$(basename "$aar" .aar)"
    if [ ! -e "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      if [ -f "$d/classes.jar" ]; then
        unzip -q -o "$d/classes.jar" -d "$out"
        # built against the old support library: its names rewritten to AndroidX, as Gradle's Jetifier does
        if ! unzip -Z1 "$d/classes.jar" | grep -c '^android/support/' >/dev/null \
          && unzip -p "$d/classes.jar" | grep -ca 'android/support/' >/dev/null; then
          (cd "$out" && unzip -Z1 "../../../$d/classes.jar" | grep '\.class$' | xargs python3 ../../../build/jetify.py)
        fi
      fi
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$out"; done
      if [ -d "$d/res" ]; then
        # aapt v1 rejects these in some AARs: <id name=.../>, format on android: attrs, @id/ forward references
        find "$d/res" -name '*.xml' -path '*values*' -exec perl -0pi -e \
          's/<id\s+(name="[^"]*")\s*\/>/<item type="id" $1\/>/g; s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g; s/<attr\s+(name="android:[^"]*")\s+format="[^"]*"/<attr $1/g' {} +
        find "$d/res" -name '*.xml' -path '*layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      fi
      touch "$d/.done"
    fi
    [ $scope = test ] && continue
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && LIBRES+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$pkg" in
      # the first commit holds these two R classes, with their ids pinned in res/values/public.xml
      androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate|"") ;;
      *) PKGS+=("$pkg") ;;
    esac
  done
done

cp -r "$T/aar-classes/main" "$T/classes"
cp -r "$T/aar-classes/test" "$T/test-classes"

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${LIBRES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen-r" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/app.apk"
cp -r "$T/gen-r/." "$T/src-main/"
