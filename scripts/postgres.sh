#!/usr/bin/env bash
# Makes sure a local PostgreSQL answers on localhost:5432 and holds the user and databases that the
# examples and the tests use: user bamoe (password bamoe), databases bamoe_springboot, bamoe_quarkus
# and bamoe_test. Installs Debian's postgresql package when no server is there.
set -e
pg_up() { pg_isready -h 127.0.0.1 -p 5432 -q 2>/dev/null; }
if ! pg_up; then
  if ! command -v pg_ctlcluster >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  fi
  version=$(ls /etc/postgresql | sort -V | tail -n 1)
  pg_ctlcluster --skip-systemctl-redirect "$version" main start || true
  for _ in $(seq 1 30); do pg_up && break; sleep 1; done
  pg_up || { echo "PostgreSQL did not start" >&2; exit 1; }
fi
# as the postgres user over the local socket: peer auth on a fresh Debian install, trust here
psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAq -c "$1"; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname='bamoe'")" = 1 ] ||
  psql_admin "CREATE ROLE bamoe LOGIN SUPERUSER PASSWORD 'bamoe'"
for db in bamoe_springboot bamoe_quarkus bamoe_test; do
  [ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname='$db'")" = 1 ] ||
    psql_admin "CREATE DATABASE $db OWNER bamoe"
done
echo "PostgreSQL ready on localhost:5432 (user bamoe; databases bamoe_springboot, bamoe_quarkus, bamoe_test)"
