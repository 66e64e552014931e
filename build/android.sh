#!/usr/bin/env bash
# Android step of the Maven build (generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path, links the resources with Debian's aapt into
# R classes and target/resources.ap_, and tells Robolectric where these are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
GEN=$T/generated-sources/r
APP=evsaria.gardenassistant
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" $T/classes $T/test-classes/com/android/tools

res_dirs=()
support_dirs=()
packages=()
for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$X/$name
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out=$T/test-classes
    if [ -f "$T/aar/main/$name.aar" ]; then
        out=$T/classes
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        packages+=("$pkg")
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            case "$pkg" in
                com.google.android.material) res_dirs=("-S" "$d/res" "${res_dirs[@]}") ;;
                android.support.*|android.arch.*) support_dirs+=("-S" "$d/res"); touch "$d/support" ;;
                *) res_dirs+=("-S" "$d/res") ;;
            esac
        fi
    fi
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
    for j in "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
done

# Changes aapt v1 needs in the copies of the libraries' resources.
python3 - "$X" <<'PY'
import os, re, sys
root = sys.argv[1]
for name in os.listdir(root):
    res = os.path.join(root, name, 'res')
    if not os.path.isdir(res):
        continue
    support = os.path.exists(os.path.join(root, name, 'support'))
    for sub in os.listdir(res):
        for f in os.listdir(os.path.join(res, sub)):
            p = os.path.join(res, sub, f)
            if not f.endswith('.xml'):
                continue
            s = open(p, encoding='utf-8').read()
            o = s
            if sub.startswith('values'):
                s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
                parts = re.split(r'(<declare-styleable.*?</declare-styleable>)', s, flags=re.S)
                for i, part in enumerate(parts):
                    if i % 2:
                        seen = set()
                        def attr(a):
                            n = a.group(1)
                            if n in seen:
                                return ''
                            seen.add(n)
                            return '<attr name="%s"/>' % n if support or n.startswith('android:') else a.group(0)
                        parts[i] = re.sub(r'<attr\b[^>]*?\bname="([^"]*)"[^>]*?(?:/>|>.*?</attr>)', attr, part, flags=re.S)
                    elif support:
                        parts[i] = re.sub(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', '', part, flags=re.S)
                s = ''.join(parts)
            else:
                s = s.replace('"@id/', '"@+id/')
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)
PY

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" "${support_dirs[@]}" \
    -J "$GEN" -F $T/resources.ap_ 2>&1 | grep -v "nothing matches overlay file" || true
test -f $T/resources.ap_

# Library packages (and evsaria.foundations) find their R fields through the app's R.
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
classes=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$R")
for pkg in evsaria.foundations "${packages[@]}"; do
    [ "$pkg" = "$APP" ] && continue
    dir=$GEN/${pkg//.//}
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $classes; do echo "    public static final class $c extends $APP.R.$c {}"; done
        echo "}"
    } > "$dir/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
