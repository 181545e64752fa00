#!/usr/bin/env bash
# Compiles every source file (the all-files profile) and lists what is still missing:
# each error once, then the error count per file.
set -uo pipefail
cd "$(dirname "$0")/.."
log=target/all-files.log
mkdir -p target
mvn -B -Pall-files compile > "$log" 2>&1
grep -E '^\[(ERROR|WARNING)\] /.*\.java:\[' "$log" | sed -E 's/^\[(ERROR|WARNING)\] //' | sort -u > target/all-files-errors.txt
grep -A2 -E '^\[(ERROR|WARNING)\] /.*\.java:\[' "$log" | grep -E 'symbol|location' | sed 's/^\[[A-Z]*\] *//' | sort | uniq -c | sort -rn > target/all-files-symbols.txt
cat target/all-files-errors.txt
echo
echo "== missing symbols (count, symbol) =="
grep 'symbol' target/all-files-symbols.txt
echo
echo "== errors per file =="
sed -E 's/:\[.*//' target/all-files-errors.txt | sort | uniq -c | sort -rn
echo "total: $(wc -l < target/all-files-errors.txt) errors"
