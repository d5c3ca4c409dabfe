#!/bin/bash
# Installs MariaDB from Debian's packages where it is missing, starts it, and creates the database
# and the user that OpenControl.txt names, with the schema loaded. Running it twice does no harm.
set -e
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" OpenControl.txt | tr -d '\r'; }
DB=$(setting databasename); DB_USER=$(setting user); DB_PASSWORD=$(setting password)

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld \
        && (mysqld_safe >/dev/null 2>&1 &))
    for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE DATABASE IF NOT EXISTS datalog;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`datalog%\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`datalog%\`.* TO '$DB_USER'@'127.0.0.1';
SQL
mariadb "$DB" < db/schema.sql
