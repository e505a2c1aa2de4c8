#!/usr/bin/env bash
# Installs (from Debian, when missing) and starts what the program and its tests need on this
# machine: MariaDB with the database and its user, Redis, the Mosquitto MQTT broker, Sigar's native
# library, and the stand-ins for outside servers in stubs/hosts/. Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")/.."
work=${KJG_WORK:-/tmp/kjg}
mkdir -p "$work/logs" "$work/face-pass/compress"  # face-pass: faceFile.passRecord.path, which the app maps but never creates

need=()
command -v mariadbd >/dev/null 2>&1 || command -v mysqld >/dev/null 2>&1 || need+=(mariadb-server)
command -v redis-server >/dev/null 2>&1 || need+=(redis-server)
command -v mosquitto >/dev/null 2>&1 || need+=(mosquitto)
command -v mosquitto_pub >/dev/null 2>&1 || need+=(mosquitto-clients)
[ -f /usr/lib/jni/libsigar.so ] || need+=(libhyperic-sigar-java)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

up() { # name, command to check, command to start
    if ! eval "$2" >/dev/null 2>&1; then
        echo "starting $1"
        eval "$3"
        for _ in $(seq 1 30); do eval "$2" >/dev/null 2>&1 && return 0; sleep 1; done
        echo "$1 did not start" >&2; return 1
    fi
}

mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
up MariaDB "mysqladmin ping" "(mysqld_safe >'$work/logs/mariadb.log' 2>&1 &)"
up Redis "redis-cli ping" "redis-server --daemonize yes --dir '$work' --logfile '$work/logs/redis.log'"
up Mosquitto "mosquitto_pub -h 127.0.0.1 -t ping -m ping" "mosquitto -d -p 1883"

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS kjg DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'kjg'@'localhost' IDENTIFIED BY 'kjg';
CREATE USER IF NOT EXISTS 'kjg'@'127.0.0.1' IDENTIFIED BY 'kjg';
GRANT ALL PRIVILEGES ON *.* TO 'kjg'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'kjg'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# TLS key pair of the SMS stand-in (the app's Aliyun client does not verify it; readers may trust sms.pem / sms.p12).
tls="$work/tls"
if [ ! -f "$tls/sms.pem" ]; then
    mkdir -p "$tls" && rm -f "$tls/sms.p12"
    keytool -genkeypair -alias sms -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
        -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore "$tls/sms.p12" -storepass changeit >/dev/null 2>&1
    keytool -exportcert -rfc -alias sms -keystore "$tls/sms.p12" -storepass changeit -file "$tls/sms.pem" >/dev/null 2>&1
fi

# The stand-ins for outside servers: each one file on the JDK alone, started once, with the helpers they share
# (stubs/hosts/lib, compiled when changed) on the class path; then wait for their ports.
[ "$work/hostlib/HostLib.class" -nt stubs/hosts/lib/HostLib.java ] || javac -d "$work/hostlib" stubs/hosts/lib/HostLib.java
started=()
for f in stubs/hosts/*.java; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .java)
    if ! pgrep -f "stubs/hosts/$name.java" >/dev/null; then
        echo "starting $name"
        nohup java -cp "$work/hostlib" "$f" >"$work/logs/$name.log" 2>&1 &
        started+=($!)
    fi
done
for pid in "${started[@]}"; do
    for _ in $(seq 1 60); do ss -ltunp 2>/dev/null | grep -q "pid=$pid," && break; sleep 0.5; done
done
echo "services up"
