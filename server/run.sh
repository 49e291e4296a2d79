#!/usr/bin/env bash
# The app's backend on this machine: a PostgreSQL cluster of its own (127.0.0.1:5433) and
# parse-server (http://127.0.0.1:1337/parse), seeded from seed.json when the database is empty.
#   bash server/run.sh start   installs what is missing, starts both, returns once /parse/health answers
#   bash server/run.sh stop    ends parse-server and the cluster that start started
# Both are idempotent. Logs: server/parse-server.log, <cluster dir>/postgres.log.
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
PG_PORT=${PG_PORT:-5433}
export PARSE_PORT=${PARSE_PORT:-1337}
export PARSE_APP_ID=${PARSE_APP_ID:-voa-local}
export PARSE_MASTER_KEY=${PARSE_MASTER_KEY:-voa-local-master}
export PARSE_AUTH_SECRET=${PARSE_AUTH_SECRET:-voa-local-auth-secret}
export DATABASE_URI="postgres://parse@127.0.0.1:$PG_PORT/parse"
export PARSE_SERVER_URL="http://127.0.0.1:$PARSE_PORT/parse"
STATE="$HERE/.data"
PIDFILE="$STATE/parse-server.pid"
LOG="$HERE/parse-server.log"
PGDATA="$STATE/pg"

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
# root runs the cluster as the postgres user, which must be able to reach it
if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$HERE"; then
  PGDATA="/tmp/voa-local-pg-$(printf %s "$HERE" | cksum | cut -d' ' -f1)"
fi
pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
healthy() { curl -sf "$PARSE_SERVER_URL/health" >/dev/null 2>&1; }
our_pid() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null \
  && grep -q index.js "/proc/$(cat "$PIDFILE")/cmdline" 2>/dev/null; }

install() {
  if [ -z "$(pg_bin)" ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq postgresql >/dev/null
  fi
  [ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
}

start_db() {
  local bin; bin="$(pg_bin)"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    [ "$(id -u)" = 0 ] && chown postgres: "$PGDATA"
    chmod 700 "$PGDATA"
    as_pg "$bin/initdb" -D "$PGDATA" -U parse --auth=trust -E UTF8 --no-locale >/dev/null
  fi
  if ! as_pg "$bin/pg_ctl" status -D "$PGDATA" >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" start -w -D "$PGDATA" -l "$PGDATA/postgres.log" \
      -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k '$PGDATA'" >/dev/null
  fi
  "$bin/psql" -h 127.0.0.1 -p "$PG_PORT" -U parse -d postgres -tAc \
    "SELECT 1 FROM pg_database WHERE datname = 'parse'" | grep -q 1 \
    || "$bin/createdb" -h 127.0.0.1 -p "$PG_PORT" -U parse parse
}

start() {
  if healthy; then echo "parse-server already answers on $PARSE_SERVER_URL"; return 0; fi
  install
  mkdir -p "$STATE"
  start_db
  if ! our_pid; then
    (cd "$HERE"; nohup node index.js >>"$LOG" 2>&1 </dev/null & echo $! >"$PIDFILE")
  fi
  for _ in $(seq 1 120); do
    healthy && break
    if ! our_pid; then echo "parse-server did not start; see $LOG:" >&2; tail -n 20 "$LOG" >&2; exit 1; fi
    sleep 0.5
  done
  healthy || { echo "parse-server did not answer on $PARSE_SERVER_URL; see $LOG" >&2; exit 1; }
  (cd "$HERE" && node seed.js)
  echo "parse-server answers on $PARSE_SERVER_URL (app id $PARSE_APP_ID)"
}

stop() {
  if our_pid; then
    local pid; pid="$(cat "$PIDFILE")"
    kill "$pid"
    for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$PIDFILE"
  local bin; bin="$(pg_bin)"
  if [ -n "$bin" ] && as_pg "$bin/pg_ctl" status -D "$PGDATA" >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" stop -w -D "$PGDATA" -m fast >/dev/null
  fi
  echo "parse-server and its database stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
