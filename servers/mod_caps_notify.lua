-- Part of the local XMPP server, which stands in for the service's own server: a client whose
-- presence names its caps node without a 'ver' (program 2) gets its contacts' published location
-- and activity (PEP), as if it had answered mod_pep's disco#info query with these +notify features.
local st = require "util.stanza";

local notify = module:get_option_array("caps_notify_features",
	{ "http://jabber.org/protocol/geoloc", "http://jabber.org/protocol/activity" });

-- after mod_pep (priority 10), which drops what it cannot read from such a presence
module:hook("presence/bare", function (event)
	local stanza = event.stanza;
	local caps = stanza:get_child("c", "http://jabber.org/protocol/caps");
	if stanza.attr.type or not caps or caps.attr.ver then return; end
	local info = st.iq({ type = "result", id = "disco", from = stanza.attr.from, to = stanza.attr.to })
		:tag("query", { xmlns = "http://jabber.org/protocol/disco#info" });
	for _, feature in ipairs(notify) do
		info:tag("feature", { var = feature .. "+notify" }):up();
	end
	module:fire_event("iq-result/bare/disco", { origin = event.origin, stanza = info });
end, 5);
