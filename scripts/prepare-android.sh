#!/bin/bash
# Unpacks each AAR and the pull-to-refresh apklib that Maven copied to target/libs, puts the AARs' classes
# on the class path (androidx.test:monitor's on the test class path) and makes R for the app and each library
# with Debian's aapt, with the binary resources that Robolectric reads (target/resources.ap_).
set -e
gen="$1"
cd target/libs
res=()
pkgs=()
for a in *.aar *.apklib; do
  d="${a%.*}"
  if [ ! -d "$d" ]; then mkdir "$d" && (cd "$d" && unzip -q -o "../$a"); fi
  if [ -f "$d/classes.jar" ]; then
    case "$d" in
      *.monitor) (cd ../test-classes && unzip -q -o "../libs/$d/classes.jar") ;;
      *) (cd ../classes && unzip -q -o "../libs/$d/classes.jar") ;;
    esac
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && [[ "$d" != *.monitor ]]; then
    res+=(-S "target/libs/$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cd ../..
mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F target/resources.ap_
# the app's own Manifest.java (JPUSH_MESSAGE) is in the sources already
rm -f "$gen/cn/melvirio/mibabadriver/Manifest.java"
