#!/bin/bash
# Android steps that Maven has no plugin for here: unpack the support library AARs onto the class
# paths, and make R (the app's and each library's) and the resource APK with Debian's aapt.
# Usage: android.sh unpack | aapt   (run from the project's root by the pom)
set -e
T=target
case "$1" in
unpack)
  for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    mkdir -p "$out"
    for aar in $T/aar/$scope/*.aar; do
      [ -e "$aar" ] || continue
      d=$T/aar-x/$(basename "$aar" .aar)
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$jar" ] || continue
        unzip -qo "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
      done
    done
  done ;;
aapt)
  res=(); pkgs=()
  first="design appcompat-v7 recyclerview-v7 cardview-v7"
  dirs=()
  for n in $first; do dirs+=($T/aar-x/com.android.support.$n); done
  for d in $T/aar-x/*; do case " ${dirs[*]} " in *" $d "*) ;; *) dirs+=("$d");; esac; done
  for d in "${dirs[@]}"; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      case " ${pkgs[*]} " in *" $p "*) ;; *) pkgs+=("$p");; esac
    fi
  done
  mkdir -p $T/generated-sources/r
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_ ;;
esac
