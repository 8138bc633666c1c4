/*
 * Stand-in for Twitter's API (https://api.twitter.com/oauth/request_token, /oauth/authorize and
 * /oauth/access_token, as scribe's TwitterApi names them, and http://twitter.com/statuses/update.xml):
 * a sign-in service, not rebuilt. It issues request tokens, approves a known request token at the
 * authorize page by sending the browser to the callback with a verifier, as a user's approval would,
 * trades request token and verifier for an access token, and keeps each status update sent with an
 * access token that it issued. It checks no signatures.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer implements HttpHandler {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final Map<String, String> mCallbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mVerifiers = new ConcurrentHashMap<String, String>();
	private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
	/** The status updates received, in order. */
	public final List<String> statuses = new CopyOnWriteArrayList<String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Servers.Params(exchange);
		Map<String, String> oauth = OAuthParams(exchange);
		String token = oauth.get("oauth_token");
		switch (exchange.getRequestURI().getPath()) {
		case "/oauth/request_token":
			String requestToken = "request-" + UUID.randomUUID();
			mCallbacks.put(requestToken, String.valueOf(oauth.get("oauth_callback")));
			Servers.Answer(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
			break;
		case "/oauth/authorize":
			String callback = mCallbacks.get(String.valueOf(params.get("oauth_token")));
			if (callback == null) {
				Servers.Answer(exchange, 404, "text/plain", "Unknown request token");
				break;
			}
			String verifier = UUID.randomUUID().toString();
			mVerifiers.put(params.get("oauth_token"), verifier);
			exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + verifier);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			break;
		case "/oauth/access_token":
			String expected = token == null ? null : mVerifiers.get(token);
			if (expected == null || !expected.equals(oauth.get("oauth_verifier"))) {
				Servers.Answer(exchange, 401, "text/plain", "Invalid verifier");
				break;
			}
			mVerifiers.remove(token);
			mCallbacks.remove(token);
			String accessToken = "access-" + UUID.randomUUID();
			mAccessTokens.add(accessToken);
			Servers.Answer(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID());
			break;
		case "/statuses/update.xml":
			if (token == null || !mAccessTokens.contains(token)) {
				Servers.Answer(exchange, 401, "text/xml", "<hash><error>Could not authenticate you.</error></hash>");
				break;
			}
			statuses.add(params.get("status"));
			Servers.Answer(exchange, 200, "text/xml", "<status><text>" + Servers.Escape(params.get("status")) + "</text></status>");
			break;
		default:
			Servers.Answer(exchange, 404, "text/plain", "Not found");
		}
	}

	/** The oauth_* parameters of the request's OAuth Authorization header. */
	private static Map<String, String> OAuthParams(HttpExchange exchange) {
		Map<String, String> oauth = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = OAUTH_PARAM.matcher(header == null ? "" : header);
		while (matcher.find())
			oauth.put(matcher.group(1), Servers.Decode(matcher.group(2)));
		return oauth;
	}
}
