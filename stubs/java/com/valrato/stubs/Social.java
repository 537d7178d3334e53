/*
 * Stand-ins for the social networks (Facebook, Twitter and Google sign-in and sharing) and for mail:
 * outside services that are not rebuilt. StubServer serves them under social/, with one test user per
 * network (data.json "social"); they record what was shared and what mail was sent, for a test or a
 * run to read.
 *   social/{facebook|twitter|google}/me  (token: any non-empty one; Twitter's must come from authorize;
 *                                        id,name,email,picture | HTTP 401)
 *   social/twitter/authorize             (; token,secret)
 *   social/facebook/share                POST (title, description, link, picture; success)
 *   social/twitter/status                POST (token, status; success | HTTP 401)
 *   social/shared                        (; shares[network,title,description,link,picture,status])
 *   social/mail/outbox                   (; mails[to,subject,body,link]) the mail the server sent
 */
package com.valrato.stubs;

import static com.valrato.stubs.StubServer.obj;
import static com.valrato.stubs.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

class Social {
	private final StubServer server;
	private final JSONArray shares = new JSONArray(), mails = new JSONArray();
	private final Set<String> twitterTokens = new HashSet<>();

	Social(StubServer server) {
		this.server = server;
		for (String network : new String[] {"facebook", "twitter", "google"})
			server.on("social/" + network + "/me", r -> {
				JSONObject p = person(network, r.get("token"));
				if (p == null)
					throw new StubServer.Fail(401, 401, "Invalid " + network + " token");
				return obj("id", p.optString("id"), "name", p.optString("name"), "email", p.optString("email"), "picture", r.url(p.optString("picture")));
			});
		server.on("social/twitter/authorize", r -> {
			String token = "tw-" + UUID.randomUUID();
			twitterTokens.add(token);
			return obj("token", token, "secret", UUID.randomUUID().toString());
		});
		server.on("social/facebook/share", r -> share(r, "facebook"));
		server.on("social/twitter/status", r -> {
			if (!twitterTokens.contains(r.get("token")))
				throw new StubServer.Fail(401, 401, "Invalid twitter token");
			return share(r, "twitter");
		});
		server.on("social/shared", r -> obj("shares", shares));
		server.on("social/mail/outbox", r -> obj("mails", mails));
	}

	/** The network's test user, if the token is one that the network accepts; else null. */
	JSONObject person(String network, String token) {
		if (token.isEmpty() || network.equals("twitter") && !twitterTokens.contains(token))
			return null;
		return server.data.optJSONObject("social").optJSONObject(network);
	}

	private JSONObject share(StubServer.Req r, String network) {
		shares.put(obj("network", network, "title", r.get("title"), "description", r.get("description"), "link", r.get("link"),
				"picture", r.get("picture"), "status", r.get("status")));
		return ok();
	}

	void mail(String to, String subject, String body, String link) {
		mails.put(obj("to", to, "subject", subject, "body", body, "link", link));
	}
}
