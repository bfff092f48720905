#!/usr/bin/env bash
# Stand-in for the app's Parse backend: installs (once) and runs parse-server from npm with this
# folder's cloud code on a throwaway PostgreSQL cluster from Debian, both on 127.0.0.1.
# Usage: server.sh start | stop | status. The app's string resources parse_server_url,
# parse_application_id and parse_client_key point at it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${SPIKE_PARSE_RUN_DIR:-/tmp/spike-parse-server}
pgbin=/usr/lib/postgresql/15/bin
export PARSE_PORT=1337 PARSE_APP_ID=spike-local PARSE_CLIENT_KEY=spike-local-client-key
pg_port=54329

status() {
    node -e "fetch('http://127.0.0.1:$PARSE_PORT/parse/health')
        .then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}

as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

install() {
    if [ ! -x "$pgbin/postgres" ]; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 >/dev/null
    fi
    local stamp="$here/node_modules/.lock-sha"
    local sha; sha=$(sha1sum "$here/package-lock.json" | cut -d' ' -f1)
    if [ "$(cat "$stamp" 2>/dev/null)" != "$sha" ]; then
        (cd "$here" && npm ci --no-audit --no-fund --loglevel=error)
        echo "$sha" > "$stamp"
    fi
}

start() {
    if status; then echo "parse-server already running"; return 0; fi
    install
    stop >/dev/null 2>&1 || true
    mkdir -p "$run/pg"
    [ "$(id -u)" = 0 ] && chown postgres "$run/pg"
    as_postgres "$pgbin/initdb" -D "$run/pg" -U postgres -A trust >/dev/null
    as_postgres "$pgbin/pg_ctl" -D "$run/pg" -l "$run/pg/log" -w \
        -o "-h 127.0.0.1 -p $pg_port -k $run/pg" start >/dev/null
    export PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$pg_port/postgres"
    cd "$run" # parse-server keeps its files and logs in the working directory
    PARSE_MASTER_KEY=$(head -c 24 /dev/urandom | od -An -tx1 | tr -d ' \n') \
        nohup node "$here/index.js" > "$run/parse-server.log" 2>&1 < /dev/null &
    echo $! > "$run/parse-server.pid"
    for _ in $(seq 1 120); do
        if status; then echo "parse-server started on 127.0.0.1:$PARSE_PORT"; return 0; fi
        kill -0 "$(cat "$run/parse-server.pid")" 2>/dev/null || break
        sleep 0.5
    done
    echo "parse-server did not start:"; tail -20 "$run/parse-server.log"; return 1
}

stop() {
    local pid; pid=$(cat "$run/parse-server.pid" 2>/dev/null || true)
    if [ -n "$pid" ] && ps -o args= -p "$pid" 2>/dev/null | grep -q "$here/index.js"; then
        kill "$pid"
    fi
    if [ -f "$run/pg/postmaster.pid" ]; then
        as_postgres "$pgbin/pg_ctl" -D "$run/pg" -m fast -w stop >/dev/null || true
    fi
    rm -rf "$run"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    status) status ;;
    *) echo "usage: $0 start|stop|status"; exit 2 ;;
esac
