#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources phase) in ${basedir}. Needs: apt-get install aapt android-framework-res unzip
# In : target/aars.txt  ':'-separated paths of every resolved AAR, all scopes, Maven order (dependency:build-classpath)
# Out: target/classes/                       classes.jar (+ libs/*.jar) of every AAR -> javac/kotlinc/surefire classpath
#      target/generated-sources/r/**/R.java  full R (constant ids) for the manifest package + APP_PKGS,
#                                            trimmed R (symbols from the AAR's R.txt) for every AAR package
#      target/resources.ap_                  resources.arsc + binary manifest + assets/, loaded by Robolectric (test_config.properties)
set -euo pipefail
APP_PKGS=
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian's, API 29
for t in aapt unzip; do command -v $t >/dev/null || { echo "$t missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
T=target X=target/aar GEN=target/generated-sources/r n=0
rm -rf "$X" "$GEN"; mkdir -p "$X" "$T/classes" "$GEN"
res=(-S src/main/res); declare -A rtxt=()   # AAR package -> its R.txt file(s)
for a in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$X/$((n += 1))-$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then rtxt[$pkg]+=" $d/R.txt"; fi
  if [ ! -d "$d/res" ]; then continue; fi
  # aapt1 can't parse some aapt2-era syntax of newer AARs: <id name=.../>, format= on android: attrs
  # (constraintlayout), forward "@id/" references in layouts (material)
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<attr \(name="android:[^"]*"\) format="[^"]*"/<attr \1/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' ! -path '*/raw*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")   # first -S wins: app, then AARs (dependents before their dependencies)
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -I "$FRAMEWORK" \
  -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"
# R per AAR package, ids looked up in the app's R.txt (what Gradle does; the full R 39 times = 115 MB of Java)
for pkg in "${!rtxt[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    ($2 " " $3) in id && !seen[$2 " " $3]++ {
      f[$2] = f[$2] "    public static final " $1 " " $3 " = " id[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in f) print "  public static final class " t " {\n" f[t] "  }"
          print "}" }' "$T/R.txt" ${rtxt[$pkg]} > "$GEN/${pkg//.//}/R.java"
done
