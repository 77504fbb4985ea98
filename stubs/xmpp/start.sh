#!/bin/bash
# Starts prosody (the chat's XMPP server) in the background on 127.0.0.1:5222 with a fresh data
# directory under target/prosody, and waits until it accepts connections.
# Stop it with: kill "$(cat target/prosody/prosody.pid)"
set -euo pipefail
cd "$(dirname "$0")/../.."
RUN="$PWD/target/prosody"
rm -rf "$RUN" && mkdir -p "$RUN/data"
openssl pkcs12 -in stubs/certs/stub.p12 -passin pass:changeit -nocerts -nodes 2>/dev/null \
    | openssl pkey -out "$RUN/stub.key"
sed -e "s|@RUN@|$RUN|g" -e "s|@CERT@|$PWD/stubs/certs/stub.crt|g" stubs/xmpp/prosody.cfg.lua > "$RUN/prosody.cfg.lua"
nohup prosody --config "$RUN/prosody.cfg.lua" > "$RUN/console.log" 2>&1 &
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.1; done
echo "prosody did not start; see $RUN" >&2
exit 1
