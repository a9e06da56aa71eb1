// Stand-in for Twitter's OAuth endpoints: Twitter's sign-in service is not rebuilt here. A small HTTP
// server on 127.0.0.1, registered with one consumer key and its callback URL, as an app is on Twitter.
// pointTwitter4j() sets twitter4j's own oauth URL settings to it. It checks the consumer key, the
// tokens and the verifiers that it issued; it does not check signatures.
package twitteroauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterOAuthServer {

	private final String consumerKey;
	private final String callbackURL;
	private final HttpServer server;
	/** Request token to its verifier, null until authorized. */
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	public volatile String accessToken, accessSecret;

	public TwitterOAuthServer(String consumerKey, String callbackURL) throws IOException {
		this.consumerKey = consumerKey;
		this.callbackURL = callbackURL;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oauth/request_token", this::requestToken);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.start();
	}

	public String url(String endpoint) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/" + endpoint;
	}

	public void pointTwitter4j() {
		System.setProperty("twitter4j.oauth.requestTokenURL", url("request_token"));
		System.setProperty("twitter4j.oauth.authorizationURL", url("authorize"));
		System.setProperty("twitter4j.oauth.accessTokenURL", url("access_token"));
	}

	public void stop() {
		server.stop(0);
	}

	/** Plays the browser: opens the authorization page and answers the URL that it redirects to. */
	public static String browse(String authURL) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(authURL).openConnection();
		connection.setInstanceFollowRedirects(false);
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		return location;
	}

	private void requestToken(HttpExchange exchange) throws IOException {
		if (!consumerKey.equals(params(exchange).get("oauth_consumer_key"))) {
			answer(exchange, 401, "");
			return;
		}
		String token = fresh();
		verifiers.put(token, "");
		answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + fresh() + "&oauth_callback_confirmed=true");
	}

	private void authorize(HttpExchange exchange) throws IOException {
		String token = params(exchange).get("oauth_token");
		if (token == null || !verifiers.containsKey(token)) {
			answer(exchange, 401, "");
			return;
		}
		String verifier = fresh();
		verifiers.put(token, verifier);
		exchange.getResponseHeaders().set("Location", callbackURL + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
		answer(exchange, 302, "");
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String token = params.get("oauth_token");
		String verifier = params.get("oauth_verifier");
		if (token == null || verifier == null || verifier.isEmpty() || !verifier.equals(verifiers.get(token))) {
			answer(exchange, 401, "");
			return;
		}
		verifiers.remove(token);
		accessToken = fresh();
		accessSecret = fresh();
		answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + accessSecret);
	}

	/** The OAuth parameters of the Authorization header, the query and a form body, in one map. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			for (String pair : header.substring(6).split(",")) {
				String[] kv = pair.trim().split("=", 2);
				params.put(decode(kv[0]), decode(kv[1].replace("\"", "")));
			}
		}
		String query = exchange.getRequestURI().getRawQuery();
		InputStream body = exchange.getRequestBody();
		for (String form : new String[] { query, new String(body.readAllBytes(), StandardCharsets.UTF_8) }) {
			if (form != null && !form.isEmpty()) {
				for (String pair : form.split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
				}
			}
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
