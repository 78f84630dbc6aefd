#!/bin/sh
# Builds the sample SQLite databases from the SQL files beside this script (Debian's sqlite3) and zips
# each one, under its own name, into <assets>/data/<name>: the asset that OfflineDataManager.unpackDatabase
# copies out and unzips into the app's databases folder. poi_db_<key>.sql becomes poi_db_<key>_<schema>,
# <schema> being the string resource schemaVervion. Files of src/main/assets, if any, are copied along,
# so that aapt packs one assets folder. Each folder of src/main/archives is zipped, under its own name, into
# <assets>/data/<name>: the map, graphics and pictures archives that the first-run install unzips. Each folder
# of src/main/routes is zipped the same way into <assets>/data/raw/<name>: the routing files, st_<sku> (streets)
# and me_<sku> (metro), that the first-run install unzips into files/route_<sku>.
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
for dir in "$project"/src/main/routes/*/; do
  [ -d "$dir" ] && mkdir -p "$assets/data/raw" && jar cfM "$assets/data/raw/$(basename "$dir")" -C "$dir" .
done
# The store's product list (InAppManager): src/main/store/mapping_file.json, encrypted as the code reads it
# (Base64 AES/ECB/PKCS5, key the first 16 bytes of SHA-256 of the PLWEFOJRGINGERA key: empty in the resources).
if [ -f "$project/src/main/store/mapping_file.json" ]; then
  openssl enc -aes-128-ecb -K e3b0c44298fc1c149afbf4c8996fb924 -base64 -A < "$project/src/main/store/mapping_file.json" > "$assets/data/mapping_file"
fi
if [ -z "$schema" ]; then
  echo "pack.sh: no string resource schemaVervion in src/main/res/values: no sample database built" >&2
  exit 0
fi
for sql in "$project"/src/main/sql/poi_db_*.sql; do
  name=$(basename "$sql" .sql)_$schema
  sqlite3 -bail "$work/$name" < "$sql"
  (cd "$work" && jar cfM "$assets/data/$name" "$name")
done
