#!/bin/bash
# Starts prosody (the chat's XMPP server) in the background on 127.0.0.1:5222 with a fresh data
# directory under target/prosody, and waits until it accepts connections. An instance an earlier
# run left is stopped first. Stop it with: kill "$(cat target/prosody/prosody.pid)"
set -euo pipefail
cd "$(dirname "$0")/../.."
RUN="$PWD/target/prosody"
if [ -f "$RUN/prosody.pid" ] && kill "$(cat "$RUN/prosody.pid")" 2>/dev/null; then sleep 1; fi
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
    echo "127.0.0.1:5222 is taken (the system's prosody? service prosody stop)" >&2
    exit 1
fi
rm -rf "$RUN" && mkdir -p "$RUN/data"
openssl pkcs12 -in stubs/certs/stub.p12 -passin pass:changeit -nocerts -nodes 2>/dev/null \
    | openssl pkey -out "$RUN/stub.key"
sed -e "s|@RUN@|$RUN|g" -e "s|@CERT@|$PWD/stubs/certs/stub.crt|g" stubs/xmpp/prosody.cfg.lua > "$RUN/prosody.cfg.lua"
nohup prosody --config "$RUN/prosody.cfg.lua" > "$RUN/console.log" 2>&1 &
PID=$!
for i in $(seq 100); do
    kill -0 "$PID" 2>/dev/null || break
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.1
done
echo "prosody did not start; see $RUN" >&2
exit 1
