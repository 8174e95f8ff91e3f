#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages if it is missing, starts it, and makes the user "emdt"
# and the four databases of META-INF/persistence.xml on localhost, with the set-up of the reporting
# database (reporting.sql); and the same four with the suffix _test, on which the tests run.
set -euo pipefail
if ! command -v pg_ctlcluster >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
service postgresql start >/dev/null
for i in $(seq 1 30); do su postgres -c "pg_isready -q" && break; sleep 1; done
psql_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtAc \"$1\""; }
[ "$(psql_postgres "SELECT 1 FROM pg_roles WHERE rolname='emdt'")" = "1" ] || psql_postgres "CREATE ROLE emdt LOGIN PASSWORD 'emdt'"
for db in emdt emdt_pas emdt_pathology emdt_reporting emdt_test emdt_pas_test emdt_pathology_test emdt_reporting_test; do
  [ "$(psql_postgres "SELECT 1 FROM pg_database WHERE datname='$db'")" = "1" ] || psql_postgres "CREATE DATABASE $db OWNER emdt"
done
for db in emdt_reporting emdt_reporting_test; do
  PGPASSWORD=emdt psql -h localhost -U emdt -d $db -q -v ON_ERROR_STOP=1 -f "$(dirname "$0")/../001_ralvovio/src/main/resources/reporting.sql"
done
