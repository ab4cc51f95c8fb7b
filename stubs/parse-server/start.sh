#!/usr/bin/env bash
# Starts the Parse stand-in (stubs/parse-server): a private PostgreSQL cluster (Debian's postgresql, run as the
# postgres user when started by root) and parse-server with cloud code and seed. Returns once /parse/health answers.
# Data, logs and pid files live in $PARSE_DATA_DIR (default /tmp/pulse-parse). Stop with stop.sh.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
data="${PARSE_DATA_DIR:-/tmp/pulse-parse}"
port=$(node -p "require('$here/config.json').pgPort")
db=$(node -p "require('$here/config.json').database")
health="$(node -p "require('$here/config.json').serverURL")/health"
curl -fs "$health" >/dev/null 2>&1 && { echo "parse-server already up"; exit 0; }

bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as=(); [ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
mkdir -p "$data/pg" "$data/files"
[ "$(id -u)" = 0 ] && chown postgres "$data/pg"
if [ ! -f "$data/pg/PG_VERSION" ]; then
  "${as[@]}" "$bin/initdb" -D "$data/pg" -U postgres -A trust >"$data/initdb.log"
fi
if ! "${as[@]}" "$bin/pg_ctl" -D "$data/pg" status >/dev/null 2>&1; then
  "${as[@]}" "$bin/pg_ctl" -D "$data/pg" -w -l "$data/pg/postgres.log" \
    -o "-p $port -c listen_addresses=127.0.0.1 -k $data/pg" start >/dev/null
fi
"${as[@]}" "$bin/psql" -h 127.0.0.1 -p "$port" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='$db'" | grep -q 1 \
  || "${as[@]}" "$bin/createdb" -h 127.0.0.1 -p "$port" -U postgres "$db"

cd "$data"
PARSE_DATA_DIR="$data" nohup node "$here/server.js" >"$data/server.log" 2>&1 &
echo $! >"$data/server.pid"
for _ in $(seq 120); do
  if curl -fs "$health" >/dev/null 2>&1 && grep -q "^parse-server " "$data/server.log"; then
    echo "parse-server up on ${health%/health} (log $data/server.log)"; exit 0
  fi
  kill -0 "$(cat "$data/server.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "parse-server did not start:" >&2; tail -30 "$data/server.log" >&2; exit 1
