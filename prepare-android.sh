#!/bin/bash
# Unzip the AARs, put their classes into target/classes, compile the resources with Debian's aapt (v1).
set -euo pipefail
T=target; AARS=$T/aars; GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN $T/android
RES=(); PKGS=()
for a in $T/aar-files/*.aar; do
  d=$AARS/$(basename $a .aar); rm -rf $d; mkdir -p $d
  unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
  for j in $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  PKGS+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt1 does not know the aapt2-only <id name="x"/> tag: rewrite it to <item type="id" .../>
    { grep -rlE '<id +name=' $d/res || true; } | xargs -r sed -i -E 's#<id +name="([^"]*)" */>#<item type="id" name="\1"/>#g'
    RES+=(-S $d/res)
  fi
done
rm -f $T/classes/META-INF/MANIFEST.MF
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$EXTRA" \
  -J $GEN -F $T/android/resources.ap_

# R of the app, of androidx.recyclerview and of androidx.lifecycle.runtime are committed files (numbers
# pinned by res/values/public.xml): aapt's copies are moved aside so only the other packages' R compile.
# Guard: every pinned type's number in a committed R must equal what aapt assigned to the same name.
rlist() { awk '/static final class [a-z_]+/ { t=$0; sub(/.*class /,"",t); sub(/[ {].*/,"",t) }
  /public static (final )?int [A-Za-z0-9_]+ *= *(0x)?[0-9a-fA-F]+;/ { l=$0; sub(/.*int /,"",l); sub(/;.*/,"",l)
    split(l,a,/ *= */); print t "/" a[1], a[2] }' "$1" | grep -E '^(id|layout|drawable|color|dimen|mipmap)/' |
    while read -r k v; do echo "$k $((v))"; done | sort; }
for P in com/eldebex/player androidx/recyclerview androidx/lifecycle/runtime; do
  AAPT_R=$GEN/$P/R.java; HAND_R=src/main/java/$P/R.java
  BAD=$(join <(rlist "$HAND_R") <(rlist "$AAPT_R") | awk '$2!=$3')
  if [ -n "$BAD" ]; then echo "committed $HAND_R disagrees with aapt (name committed aapt):"; echo "$BAD"; exit 1; fi
  mv -f "$AAPT_R" $T/android/aapt-$(echo $P | tr / .)-R.java.txt
done
