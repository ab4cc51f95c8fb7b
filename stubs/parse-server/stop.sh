#!/usr/bin/env bash
# Stops what start.sh started: parse-server (by its pid file) and the private PostgreSQL cluster. Keeps the data.
data="${PARSE_DATA_DIR:-/tmp/pulse-parse}"
[ -f "$data/server.pid" ] && kill "$(cat "$data/server.pid")" 2>/dev/null; rm -f "$data/server.pid"
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as=(); [ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
[ -f "$data/pg/PG_VERSION" ] && "${as[@]}" "$bin/pg_ctl" -D "$data/pg" -m fast stop >/dev/null 2>&1
exit 0
