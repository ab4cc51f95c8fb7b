#!/usr/bin/env bash
# Regenerates the dependency lock between the LOCK marks of pom.xml from tools/main-roots.txt with lockgen.py
# (Gradle-like resolution: highest version wins, every artifact a direct dependency without transitives).
set -euo pipefail
cd "$(dirname "$0")/.."
K=$(sed -n 's:.*<kotlin.version>\(.*\)</kotlin.version>.*:\1:p' pom.xml)
mkdir -p target; L=$(mktemp target/lock.XXXX.xml)
python3 tools/lockgen.py "$L" $(grep -v '^#' tools/main-roots.txt) \
  --force org.jetbrains.kotlin:kotlin-stdlib:$K org.jetbrains.kotlin:kotlin-stdlib-jdk7:$K org.jetbrains.kotlin:kotlin-stdlib-jdk8:$K \
  --skip org.jetbrains.kotlin:kotlin-stdlib-common
awk -v lock="$L" '/<!-- LOCK -->/{print; while((getline l < lock)>0) print l; skip=1; next} /<!-- \/LOCK -->/{skip=0} !skip' pom.xml > "$L.pom"
mv "$L.pom" pom.xml; rm -f "$L"
