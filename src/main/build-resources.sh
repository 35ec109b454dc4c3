#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): the shipped database and fonts as assets, then R and the
# packed resources Robolectric loads, made by Debian's aapt.  Args: <R source dir> <assets dir> <resources apk>
set -euo pipefail
gen=$1; assets=$2; apk=$3
mkdir -p "$gen" "$assets/databases" "$assets/fonts" "$(dirname "$apk")"

db="$assets/databases/db.db.01"
rm -f "$db"
sqlite3 "$db" ".read src/main/db/db.sql"

# Fonts the code and the settings name: copies of a font this machine has.
font=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
for name in webFont.ttf $(sed -n 's/^-- fonts: //p' src/main/db/settings.sql 2>/dev/null); do
    cp "$font" "$assets/fonts/$name"
done

aapt package -f -m --auto-add-overlay \
    --extra-packages com.zentetix.v2.widgets:com.facebook \
    -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res -A "$assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
# aapt also writes Manifest.java for the permissions the manifest declares; the tree has its own.
rm -f "$gen/com/Fenronex/Manifest.java"
