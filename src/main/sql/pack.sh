#!/bin/sh
# Builds the sample SQLite databases from the SQL files beside this script (Debian's sqlite3) and zips
# each one, under its own name, into <assets>/data/<name>: the asset that OfflineDataManager.unpackDatabase
# copies out and unzips into the app's databases folder. poi_db_<key>.sql becomes poi_db_<key>_<schema>,
# <schema> being the string resource schemaVervion. Files of src/main/assets, if any, are copied along,
# so that aapt packs one assets folder. Each folder of src/main/archives is zipped, under its own name, into
# <assets>/data/<name>: the map, graphics and pictures archives that the first-run install unzips.
#   pack.sh <project dir> <generated assets dir> <work dir>
set -eu
project=$1
assets=$2
work=$3
schema=$(sed -n 's:.*<string name="schemaVervion">\([^<]*\)</string>.*:\1:p' "$project"/src/main/res/values/*.xml | head -n 1)
rm -rf "$assets" "$work"
mkdir -p "$assets/data" "$work"
if [ -d "$project/src/main/assets" ]; then
  cp -R "$project/src/main/assets/." "$assets/"
fi
for dir in "$project"/src/main/archives/*/; do
  [ -d "$dir" ] && jar cfM "$assets/data/$(basename "$dir")" -C "$dir" .
done
if [ -z "$schema" ]; then
  echo "pack.sh: no string resource schemaVervion in src/main/res/values: no sample database built" >&2
  exit 0
fi
for sql in "$project"/src/main/sql/poi_db_*.sql; do
  name=$(basename "$sql" .sql)_$schema
  sqlite3 -bail "$work/$name" < "$sql"
  (cd "$work" && jar cfM "$assets/data/$name" "$name")
done
