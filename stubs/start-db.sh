#!/bin/bash
# Starts the Oracle stand-in: a MariaDB server on localhost that the stub driver of
# stubs/java serves as jdbc:oracle:thin:@localhost:3306:testdb. Installs mariadb-server from
# Debian's packages when missing, starts it when it is not running, makes the user and the
# database, and loads the stand-in SQL of stubs/sql and the project's schema of src/main/sql.
# Safe to run again. DB_USER, DB_PASSWORD and DB_SID override the defaults.
set -e
DB_USER=${DB_USER:-backend}
DB_PASSWORD=${DB_PASSWORD:-backend}
DB_SID=${DB_SID:-testdb}
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
    for i in $(seq 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi

mariadb <<SQL
create database if not exists \`$DB_SID\`;
create user if not exists '$DB_USER'@'localhost' identified by '$DB_PASSWORD';
create user if not exists '$DB_USER'@'127.0.0.1' identified by '$DB_PASSWORD';
grant all on \`$DB_SID\`.* to '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
grant execute on sys.* to '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
SQL

# Files in Oracle's layout: each statement ends with a line holding "/".
load() {
    { echo "set sql_mode='ORACLE';"; echo 'delimiter $$'; sed 's|^/[[:space:]]*$|$$|' "$1"; } |
        mariadb --default-character-set=utf8mb4 "$DB_SID"
}
load stubs/sql/oracle_builtins.sql
for f in src/main/sql/*.sql; do
    load "$f"
done
load stubs/sql/custom_qc.sql
echo "Oracle stand-in ready: jdbc:oracle:thin:@localhost:3306:$DB_SID user $DB_USER"
