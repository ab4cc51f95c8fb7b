#!/usr/bin/env bash
# Regenerates the dependency lock between the LOCK marks of pom.xml from tools/main-roots.txt with lockgen.py
# (Gradle-like resolution: highest version wins, every artifact a direct dependency without transitives).
set -euo pipefail
cd "$(dirname "$0")/.."
K=$(sed -n 's:.*<kotlin.version>\(.*\)</kotlin.version>.*:\1:p' pom.xml)
mkdir -p target; L=$(mktemp target/lock.XXXX.xml)
python3 tools/lockgen.py "$L" $(grep -v '^#' tools/main-roots.txt) \
  --force org.jetbrains.kotlin:kotlin-stdlib:$K org.jetbrains.kotlin:kotlin-stdlib-jdk7:$K org.jetbrains.kotlin:kotlin-stdlib-jdk8:$K \
  --skip org.jetbrains.kotlin:kotlin-stdlib-common org.jetbrains.androidx.lifecycle:lifecycle-common org.jetbrains.androidx.lifecycle:lifecycle-runtime org.jetbrains.androidx.lifecycle:lifecycle-runtime-compose org.jetbrains.androidx.lifecycle:lifecycle-viewmodel org.jetbrains.compose.animation:animation org.jetbrains.compose.animation:animation-core org.jetbrains.compose.annotation-internal:annotation org.jetbrains.compose.collection-internal:collection org.jetbrains.compose.foundation:foundation org.jetbrains.compose.foundation:foundation-layout org.jetbrains.compose.runtime:runtime org.jetbrains.compose.runtime:runtime-saveable org.jetbrains.compose.ui:ui org.jetbrains.compose.ui:ui-geometry org.jetbrains.compose.ui:ui-graphics org.jetbrains.compose.ui:ui-text org.jetbrains.compose.ui:ui-uikit org.jetbrains.compose.ui:ui-unit org.jetbrains.compose.ui:ui-util org.jetbrains.skiko:skiko 
awk -v lock="$L" '/<!-- LOCK -->/{print; while((getline l < lock)>0) print l; skip=1; next} /<!-- \/LOCK -->/{skip=0} !skip' pom.xml > "$L.pom"
mv "$L.pom" pom.xml; rm -f "$L"
