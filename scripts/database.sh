#!/usr/bin/env bash
# Starts the local PostgreSQL (as the postgres user) and creates the repository's role, its database
# and the tests' database (<name>_test) when they aren't there yet. The names come from
# src/main/resources/hibernate.properties; Hibernate creates the tables from the mapping files and
# the repository loads its default glossary on first use.
set -euo pipefail
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" src/main/resources/hibernate.properties; }
db=$(setting hibernate.connection.url | sed 's|.*/||')
user=$(setting hibernate.connection.username)
password=$(setting hibernate.connection.password)

if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
if ! pg_lsclusters -h | grep -q online; then
  cluster=$(pg_lsclusters -h | head -1)
  pg_ctlcluster $(echo "$cluster" | cut -d' ' -f1,2) start
fi
psql_() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
for i in $(seq 30); do psql_ -c 'select 1' >/dev/null 2>&1 && break; sleep 1; done
if [ -z "$(psql_ -v u="$user" <<<"select 1 from pg_roles where rolname = :'u'")" ]; then
  psql_ -v u="$user" -v p="$password" <<<"create role :\"u\" login password :'p'"
fi
for d in "$db" "${db}_test"; do
  if [ -z "$(psql_ -v d="$d" <<<"select 1 from pg_database where datname = :'d'")" ]; then
    runuser -u postgres -- createdb -O "$user" "$d"
  fi
done
