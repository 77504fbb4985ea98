-- XMPP server for the chat module (Debian's prosody), started by stubs/xmpp/start.sh, which fills
-- in @RUN@ (target/prosody: data, log, the PEM key taken from stubs/certs/stub.p12) and @CERT@.
-- The app resolves www.health-portal.example (stubs/hosts: 127.0.0.1) and logs in on
-- chat-host.example; doctors and the relay account are addressed on chat.example.

run_as_root = true
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/data"
log = { info = "@RUN@/prosody.log"; error = "@RUN@/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }

certificates = "@RUN@"

modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix";
    "register";   -- XEP-0077 in-band registration
}
-- no offline storage (prosody loads mod_offline unless disabled): what a patient missed while
-- logged out reaches the app once, through MessagesSyncService and the backend's relayed copies
modules_disabled = { "s2s"; "offline" }

allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"

ssl = { certificate = "@CERT@"; key = "@RUN@/stub.key" }

VirtualHost "chat-host.example"
VirtualHost "chat.example"
