-- The XMPP server the clients connect to on this machine (see README, "Servers").
-- Started by servers/start-prosody.sh, which sets INSTANGO_DATA to its data folder and
-- INSTANGO_SERVERS to this folder, which holds its own module (mod_caps_notify.lua).
local data = os.getenv("INSTANGO_DATA") or "/tmp/instango-prosody"

plugin_paths = { os.getenv("INSTANGO_SERVERS") or "servers" }
daemonize = false
run_as_root = true
pidfile = data .. "/prosody.pid"
data_path = data
log = { info = data .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
legacy_ssl_ports = { 5223 }
component_ports = { 5347 }
component_interfaces = { "127.0.0.1" }
http_ports = { 5280, 8080 }
http_interfaces = { "127.0.0.1" }

modules_enabled = {
	"roster"; "saslauth"; "legacyauth"; "tls"; "disco"; "presence"; "message"; "iq";
	"offline"; "vcard_legacy"; "pep"; "caps_notify"; "ping"; "register"; "bosh"; "posix";
}

-- Both clients log in with jabber:iq:auth over plain sockets, TLS on 5223 or BOSH.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"
cross_domain_bosh = true
consider_bosh_secure = true

-- The clients speak TLS 1.0 with the suites of the time.
ssl = {
	certificate = data .. "/server.crt";
	key = data .. "/server.key";
	protocol = "tlsv1+";
	ciphers = "ALL:@SECLEVEL=0";
}

VirtualHost "jabber.instango.com"
VirtualHost "jabber.exampleclient.example"
-- the domain of program 1's "Instango" contact type
VirtualHost "jabber.chatapp.example"

-- The service's own components (transports, call-back, SMS) are one stand-in process.
for _, name in ipairs({
	"icq.jabber.messenger.example", "aim.jabber.messenger.example", "msn.jabber.messenger.example",
	"gtalk.jabber.messenger.example", "yahoo.jabber.messenger.example", "xmpp.jabber.messenger.example",
	"callback.jabber.chatapp.example", "sms.jabber.chatapp.example",
}) do
	Component(name) component_secret = "standin"
end
