#!/usr/bin/env bash
# The start: runs the stand-in servers the app talks to (Parse on PostgreSQL, storefront, Vimeo) on this machine, then
# starts the app under Robolectric (StartApp) and writes target/start/screen.png and screen.txt.
# usage: bash tools/start.sh [--wearable[=pulse|core|core2|spark]] [--midi] [--health-connect] [activity class]
#   --wearable: the wearable stand-in (default Core 2) is present, a scan finds it; with Core 2 a user signed up on the
#   Parse stand-in connects it from the main screen's settings tab and the screen written is its device settings page; --midi: a MIDI instrument is plugged
#   in; --health-connect: the Health Connect stand-in answers HealthConnectClient
cd "$(dirname "$0")/.."
opts=()
while [[ "$1" == --* ]]; do
  case "$1" in
    --wearable) opts+=(-Dwearable=core2) ;;
    --wearable=*) opts+=(-Dwearable="${1#--wearable=}") ;;
    --midi) opts+=(-Dmidi=true) ;;
    --health-connect) opts+=(-Dhealthconnect=true) ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
  shift
done
[ -d stubs/parse-server/node_modules ] || (cd stubs/parse-server && npm ci --no-audit --no-fund)
# a Parse server that was already up (shared with other runs) is left running
curl -fs http://127.0.0.1:1337/parse/health >/dev/null 2>&1 && parse_up=1
bash stubs/parse-server/start.sh || exit 1
python3 stubs/storefront-server/server.py 8765 & shop=$!
python3 stubs/vimeo-server/server.py 8766 & vimeo=$!
trap 'kill $shop $vimeo 2>/dev/null; [ -n "$parse_up" ] || bash stubs/parse-server/stop.sh' EXIT
mvn -B test -Dtest=StartApp ${1:+-Dactivity=$1} "${opts[@]}"
