#!/usr/bin/env bash
# Starts the stub backend: a throw-away PostgreSQL on a loopback port and the Node server
# (REST API at /api, Parse at /parse) on 127.0.0.1. Safe to run again: a running server is kept.
# Env: STUB_PORT (1337), STUB_PG_PORT (54329), STUB_RUN_DIR (/tmp/stub-backend).
set -euo pipefail
cd "$(dirname "$0")"; DIR=$(pwd)
PORT=${STUB_PORT:-1337}; PGPORT=${STUB_PG_PORT:-54329}; RUN=${STUB_RUN_DIR:-/tmp/stub-backend}
PGBIN=/usr/lib/postgresql/15/bin
up() { curl -sf -m 3 "http://127.0.0.1:$PORT/api/health" >/dev/null; }
if [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null && up; then
  echo "stub server already running on $PORT"; exit 0
fi
./stop.sh >/dev/null 2>&1 || true
mkdir -p "$RUN"; chmod 755 "$RUN"
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
PGDATA=$(mktemp -d "$RUN/pgdata.XXXX"); echo "$PGDATA" > "$RUN/pgdata"
[ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
as_pg "$PGBIN/initdb" -D "$PGDATA" -A trust -U postgres >"$RUN/initdb.log" 2>&1
as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/pg.log" -w -t 60 \
  -o "-p $PGPORT -k $PGDATA -c listen_addresses=127.0.0.1" start >/dev/null
as_pg "$PGBIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres stub
# npm ci only when the lock file changed since the last install
sum=$(sha1sum package-lock.json | cut -d' ' -f1)
if [ "$(cat node_modules/.lock-sum 2>/dev/null)" != "$sum" ]; then
  npm ci --no-audit --no-fund --loglevel=error && echo "$sum" > node_modules/.lock-sum
fi
# Run from $RUN: Parse's files and logs go under it.
(cd "$RUN" && PORT=$PORT DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/stub" \
  exec nohup node "$DIR/server.js" >"$RUN/server.log" 2>&1 </dev/null) &
echo $! > "$RUN/server.pid"
for _ in $(seq 1 120); do
  if up; then echo "stub server on http://127.0.0.1:$PORT (log $RUN/server.log)"; exit 0; fi
  kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "stub server failed to start:" >&2; tail -30 "$RUN/server.log" >&2; exit 1
