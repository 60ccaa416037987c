#!/bin/sh
# Called by Maven (antrun, generate-sources): unpacks the AARs that Maven copied, puts their
# classes where javac and the tests see them, and runs aapt to make R and the resource package.
# Arguments: the build directory (target) and the generated R directory.
set -e
target=$1
rdir=$2
res=''
pkgs=''
for f in "$target"/aar-files/*.aar "$target"/test-aar-files/*.aar; do
  [ -f "$f" ] || continue
  name=$(basename "$f" .aar)
  d="$target/aars/$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
  fi
  case "$f" in
    */test-aar-files/*) out="$target/test-classes" ;;
    *) out="$target/classes" ;;
  esac
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF)
  done
  case "$f" in */test-aar-files/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/lanatus.ap_"
