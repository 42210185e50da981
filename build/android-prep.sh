#!/bin/bash
# Usage: android-prep.sh <basedir>
# Extracts AARs copied by maven-dependency-plugin, puts their classes on the class path
# (target/classes for compile scope, target/test-classes for test-only AARs), runs aapt v1.
set -euo pipefail
BASE=${1:-.}; cd "$BASE"
T=target
AAR=$T/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_PKGS=${EXTRA_PKGS:-app.pg.libcommon}
mkdir -p $T/classes $T/test-classes $AAR/x
# android: attr names known to the framework-res we link against
export AAPT_FW_ATTRS=$AAR/framework-attrs.txt AAPT_R_ALIASES=$AAR/r-aliases.txt
if [ ! -s $AAPT_FW_ATTRS ]; then
  aapt dump resources "$FRAMEWORK" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > $AAPT_FW_ATTRS
fi
# 1. extract
for f in $AAR/all/*.aar; do
  n=$(basename "$f" .aar); d=$AAR/x/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # rewrite AAPT2-only constructs so that aapt v1 accepts the library res
    python3 build/aar-res-fix.py "$d/res"
    touch "$d"
  fi
  if [ -f $AAR/main/$n.aar ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
  done
done
rm -rf $T/classes/META-INF/MANIFEST.MF $T/classes/module-info.class $T/classes/META-INF/versions
# 2. aapt over app res + every main AAR's res
SARGS=(-S src/main/res); PKGS=$EXTRA_PKGS
# order: dependents before dependencies matters only for duplicates; put material/appcompat first
for n in $(ls $AAR/main | sed 's/\.aar$//' | sort); do
  d=$AAR/x/$n
  [ -d "$d/res" ] && SARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -A src/main/assets "${SARGS[@]}" \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_ ${AAPT_EXTRA:-}
python3 build/aar-res-fix.py --patch-r $T/generated-sources/r $AAPT_R_ALIASES
echo "aapt ok: $(find $T/generated-sources/r -name R.java | wc -l) R.java files"
