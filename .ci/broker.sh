# Source this: starts a throw-away mosquitto on two free loopback ports and exports
# MQTT_PORT (plain) and MQTTS_PORT (TLS, self-signed certificate for CN=localhost).
# Stop it with stop_broker (also set as the EXIT trap); its pid is MQTT_PID.
free_port() {
	local p
	while p=$((20000 + RANDOM % 20000)); [ "$p" = "${MQTT_PORT:-}" ] ||
		(exec 3<>/dev/tcp/127.0.0.1/$p) 2>/dev/null; do :; done
	echo $p
}
MQTT_DIR=$(mktemp -d)
unset MQTT_PORT
MQTT_PORT=$(free_port)
MQTTS_PORT=$(free_port)
export MQTT_PORT MQTTS_PORT
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$MQTT_DIR/server.key" -out "$MQTT_DIR/server.crt" \
	-days 2 -subj /CN=localhost 2>/dev/null || return 1
cat > "$MQTT_DIR/mosquitto.conf" <<CONF
user root
allow_anonymous true
persistence false
listener $MQTT_PORT 127.0.0.1
listener $MQTTS_PORT 127.0.0.1
certfile $MQTT_DIR/server.crt
keyfile $MQTT_DIR/server.key
CONF
PATH=$PATH:/usr/sbin mosquitto -c "$MQTT_DIR/mosquitto.conf" > "$MQTT_DIR/log" 2>&1 &
MQTT_PID=$!
stop_broker() {
	kill "$MQTT_PID" 2>/dev/null
	wait "$MQTT_PID" 2>/dev/null
	rm -rf "$MQTT_DIR"
}
trap stop_broker EXIT
i=0
until (exec 3<>/dev/tcp/127.0.0.1/$MQTT_PORT && exec 4<>/dev/tcp/127.0.0.1/$MQTTS_PORT) 2>/dev/null; do
	[ $((i += 1)) -lt 50 ] || { cat "$MQTT_DIR/log"; return 1; }
	sleep 0.1
done
