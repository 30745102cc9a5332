#!/bin/bash
# Starts the local XMPP server (prosody) with this project's config, and creates the test users.
# Usage: servers/start-prosody.sh [data folder]   (default /tmp/instango-prosody)
set -e
here="$(cd "$(dirname "$0")" && pwd)"
export INSTANGO_DATA="${1:-/tmp/instango-prosody}" INSTANGO_SERVERS="$here"
mkdir -p "$INSTANGO_DATA"
if [ ! -f "$INSTANGO_DATA/server.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=jabber.instango.com" \
		-keyout "$INSTANGO_DATA/server.key" -out "$INSTANGO_DATA/server.crt" 2>/dev/null
fi
cfg="$here/prosody.cfg.lua"
if [ -f "$INSTANGO_DATA/prosody.pid" ] && kill -0 "$(cat "$INSTANGO_DATA/prosody.pid")" 2>/dev/null; then
	echo "prosody already running"
else
	nohup prosody --config "$cfg" > "$INSTANGO_DATA/prosody.out" 2>&1 &
	for i in $(seq 1 50); do
		(echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && break
		sleep 0.2
	done
fi
for user in alice bob; do
	prosodyctl --config "$cfg" register "$user" jabber.instango.com secret >/dev/null 2>&1 || true
	prosodyctl --config "$cfg" register "$user" jabber.exampleclient.example secret >/dev/null 2>&1 || true
	prosodyctl --config "$cfg" register "$user" jabber.chatapp.example secret >/dev/null 2>&1 || true
done
echo "prosody running (data in $INSTANGO_DATA)"
