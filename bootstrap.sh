#!/usr/bin/env bash
# Run once before `mvn test` (and after changing dependencies). Maven puts only jars on a classpath,
# so until `mvn dependency:resolve` succeeds, each missing androidx jar is written from its .aar's
# classes.jar, libs/*.jar and R classes into the local repository.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk* | head -n 1)}
repo=${MAVEN_REPO:-$HOME/.m2/repository}
mvn() { command mvn -B -Dmaven.repo.local="$repo" "$@"; }
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT

# aapt2 and the framework's resources build the resource apk that Robolectric reads (pom.xml).
[ -f /usr/share/android-framework-res/framework-res.apk ] && command -v aapt2 >/dev/null ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null; }

rjava() { # package R.txt -> R.java; an id is a hash of type/name, so it is the same in every library
  awk -v pkg="$1" 'BEGIN { for (i = 1; i < 256; i++) ord[sprintf("%c", i)] = i }
    function h(s,  i, x) { x = 0; for (i = 1; i <= length(s); i++) x = (x * 31 + ord[substr(s, i, 1)]) % 16777213; return x }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); f[$2] = f[$2] "public static int[] " $3 " = " v ";\n"; next }
    $2 == "styleable" { f[$2] = f[$2] "public static int " $3 " = " $4 ";\n"; next }
    NF == 4 { f[$2] = f[$2] sprintf("public static int %s = 0x%x;\n", $3, 2130706432 + h($2 "/" $3)) }
    END { printf "package %s;\npublic final class R {\n", pkg; for (t in f) printf "public static final class %s {\n%s}\n", t, f[t]; print "}" }' "$2"
}

for round in 1 2 3 4 5 6; do
  mvn dependency:resolve >"$tmp/log" 2>&1 && { echo "bootstrap: all dependencies resolve"; exit 0; }
  poms=$(grep -rl --include='*.pom' '<type>aar</type>' "$repo" || true)
  [ -z "$poms" ] || sed -i 's#<type>aar</type>##' $poms
  missing=$(grep -oE '(could not be resolved: [^>]*|Could not find artifact [^ ]*)' "$tmp/log" |
            grep -oE '[[:alnum:]_.-]+:[[:alnum:]_.-]+:jar:[[:alnum:]_.-]+' | sort -u || true)
  [ -n "$poms$missing" ] || break
  echo "bootstrap round $round: $(wc -w <<<"$missing") missing jars"
  # Download the .aar files of all missing jars in one Maven run.
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>b</groupId><artifactId>b</artifactId><version>1</version><dependencies>'
    for m in $missing; do IFS=: read -r g a _ v <<<"$m"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; echo '</dependencies></project>'; } >"$tmp/pom.xml"
  [ -z "$missing" ] || mvn -q -f "$tmp/pom.xml" dependency:resolve >/dev/null 2>&1 || true
  for m in $missing; do
    IFS=: read -r g a _ v <<<"$m"; d=$repo/${g//.//}/$a/$v; j=$d/$a-$v.jar; w=$tmp/$round/$g.$a
    [ -f "$d/$a-$v.aar" ] || { echo "bootstrap: $g:$a:$v is served neither as jar nor as aar"; exit 1; }
    mkdir -p "$w/x"; (cd "$w" && jar xf "$d/$a-$v.aar" classes.jar libs R.txt AndroidManifest.xml)
    if [ ! -f "$w/classes.jar" ]; then (cd "$w/x" && jar cf "$j" .); continue; fi
    cp "$w/classes.jar" "$j"
    for l in "$w"/libs/*.jar; do [ ! -f "$l" ] || (cd "$w/x" && jar xf "$l" && rm -rf META-INF && jar uf "$j" .); done
    if [ -s "$w/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$w/AndroidManifest.xml")
      rjava "$pkg" "$w/R.txt" >"$w/R.java"; echo "$j ${pkg//.//}" >>"$tmp/$round/r"
    fi
  done
  [ ! -f "$tmp/$round/r" ] || "$JAVA_HOME/bin/javac" --release 11 -nowarn -d "$tmp/$round/c" "$tmp/$round"/*/R.java
  while read -r j dir; do (cd "$tmp/$round/c" && jar uf "$j" "$dir"/R*.class); done < <(cat "$tmp/$round/r" 2>/dev/null)
done
cat "$tmp/log"; exit 1
