#!/usr/bin/env bash
# Starts the quality service as a new user would: the services (PostgreSQL, RabbitMQ, schemas),
# the platform stand-in (stubs/) in the background, then the service itself.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B -q compile
mvn -B -q exec:java -Dexec.mainClass=platform.PlatformServices > platform.log 2>&1 &
exec mvn -B -q exec:java -Dpidfile.path=/dev/null
