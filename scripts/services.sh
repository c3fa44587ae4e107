#!/usr/bin/env bash
# Installs (where missing) and starts PostgreSQL and RabbitMQ, creates the quality database and
# its user, and loads the service's schema and the stand-ins' schema. Running it twice does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-quality}
DB_USER=${DB_USER:-quality}
DB_PASSWORD=${DB_PASSWORD:-quality}

if ! command -v pg_ctlcluster >/dev/null || ! command -v rabbitmq-server >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql rabbitmq-server
fi

service postgresql start
until su postgres -c "pg_isready -q"; do sleep 1; done

if ! rabbitmqctl -q status >/dev/null 2>&1; then
  rabbitmq-server -detached
fi
# -detached returns before the node registers; wait until it answers, then until it has booted.
for _ in $(seq 120); do rabbitmqctl -q status >/dev/null 2>&1 && break; sleep 1; done
rabbitmqctl await_startup

psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -q $*"; }
if [ -z "$(su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'\"")" ]; then
  psql_admin "-c \"CREATE USER $DB_USER WITH PASSWORD '$DB_PASSWORD'\""
fi
if [ -z "$(su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='$DB_NAME'\"")" ]; then
  psql_admin "-c \"CREATE DATABASE $DB_NAME OWNER $DB_USER\""
fi
for schema in src/main/resources/schema.sql stubs/schema.sql; do
  PGPASSWORD=$DB_PASSWORD psql -v ON_ERROR_STOP=1 -q -h localhost -U "$DB_USER" -d "$DB_NAME" -f "$schema"
done
echo "services: PostgreSQL and RabbitMQ are up, database $DB_NAME loaded"
