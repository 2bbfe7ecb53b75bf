#!/usr/bin/env bash
# Stops the stub server and its throw-away PostgreSQL (started by start.sh) and removes the data.
RUN=${STUB_RUN_DIR:-/tmp/stub-backend}
if [ -f "$RUN/server.pid" ]; then
  pid=$(cat "$RUN/server.pid"); kill "$pid" 2>/dev/null
  for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
  kill -9 "$pid" 2>/dev/null; rm -f "$RUN/server.pid"
fi
if [ -f "$RUN/pgdata" ]; then
  PGDATA=$(cat "$RUN/pgdata")
  if [ -d "$PGDATA" ]; then
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w -t 30 stop
    else /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w -t 30 stop; fi >/dev/null 2>&1
    rm -rf "$PGDATA"
  fi
  rm -f "$RUN/pgdata"
fi
rm -rf "$RUN/files"
exit 0
