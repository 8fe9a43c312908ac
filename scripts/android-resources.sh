#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources).
#   1. extracts each AAR copied by dependency:copy-dependencies (target/aar-files/{main,test}/<repo layout>/x.aar)
#      into target/aars/{main,test}/<repo layout>/ (JDK's jar tool; plexus-archiver cannot unpack .aar)
#   2. compiles app + library resources with Debian's aapt into
#      - R.java for the app package and for every AAR package with a non-empty R.txt (--extra-packages)
#      - target/<name>.ap_ (binary resources + manifest + assets) that Robolectric loads
# Usage: android-resources.sh <project.basedir> <project.build.directory> <app manifest (filtered)> <out .ap_>
set -euo pipefail
BASEDIR=$1
TARGET=$2
MANIFEST=$3
OUT_AP=$4
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$TARGET/aars/main
GEN=$TARGET/generated-sources/r
JAR=${JAR:-jar}

for scope in main test; do
  src=$TARGET/aar-files/$scope
  [ -d "$src" ] || continue
  while IFS= read -r aar; do
    rel=${aar#"$src"/}
    dest=$TARGET/aars/$scope/$(dirname "$rel")
    # re-extract only when the .aar is newer than the marker
    if [ ! -f "$dest/.extracted" ] || [ "$aar" -nt "$dest/.extracted" ]; then
      rm -rf "$dest" && mkdir -p "$dest"
      (cd "$dest" && "$JAR" xf "$aar")
      touch "$dest/.extracted"
    fi
  done < <(find "$src" -name '*.aar' | sort)
done
mkdir -p "$AARS"

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt or $FRAMEWORK_RES missing: run scripts/install-android-tools.sh" >&2
  exit 1
fi

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
# Library order: as found (sorted); the app's res comes first and so wins any clash.
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then
    pkgs+=("$pkg")
  fi
done < <(find "$AARS" -name AndroidManifest.xml | sort)

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: extra packages: $extra"

assets_args=()
[ -d "$BASEDIR/src/main/assets" ] && assets_args=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN"
mkdir -p "$GEN"
echo "aapt: -S dirs: ${res_args[*]}"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${assets_args[@]}" \
  -J "$GEN" \
  -F "$OUT_AP" \
  --output-text-symbols "$TARGET" \
  ${extra:+--extra-packages "$extra"}

