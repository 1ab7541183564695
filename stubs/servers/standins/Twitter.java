/*
 * Stand-in for Twitter's OAuth 1.0a and status endpoints on api.twitter.com (test code, not part
 * of the app; a sign-in service, not rebuilt). POST /oauth/request_token hands out a request token
 * and keeps the oauth_callback; GET /oauth/authorize, the page the app opens in its web view,
 * approves at once and sends the browser to that callback with a verifier; POST
 * /oauth/access_token trades the request token and its verifier for an access token; POST
 * /1.1/statuses/update.json keeps the status sent with an access token it handed out. The app's
 * requests are signed by the real oauth.signpost package; this reads the oauth_* parameters of
 * their Authorization header and does not check the signature.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Twitter implements HttpHandler {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /** request token -> callback URL, and request token -> verifier once authorized */
    private static final Map<String, String> callbacks = new HashMap<>();
    private static final Map<String, String> verifiers = new HashMap<>();
    private static final List<String> accessTokens = new ArrayList<>();
    private static final List<String> statuses = new ArrayList<>();

    /** The statuses posted so far, oldest first. */
    public static synchronized List<String> statuses() {
        return new ArrayList<>(statuses);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (Twitter.class) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> oauth = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));
            String token = oauth.get("oauth_token");
            if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
                String requestToken = UUID.randomUUID().toString();
                callbacks.put(requestToken, oauth.get("oauth_callback"));
                StandIns.answer(exchange, 200, "text/plain", "oauth_token=" + requestToken
                        + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/authorize")) {
                String requestToken = form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
                if (!callbacks.containsKey(requestToken)) {
                    StandIns.answer(exchange, 401, "text/plain", "unknown request token");
                    return;
                }
                String verifier = UUID.randomUUID().toString();
                verifiers.put(requestToken, verifier);
                String callback = callbacks.get(requestToken);
                exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
                StandIns.answer(exchange, 302, "text/html", "");
            } else if (path.equals("/oauth/access_token") && token != null
                    && verifiers.containsKey(token) && verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
                verifiers.remove(token);
                callbacks.remove(token);
                String accessToken = UUID.randomUUID().toString();
                accessTokens.add(accessToken);
                StandIns.answer(exchange, 200, "text/plain", "oauth_token=" + accessToken
                        + "&oauth_token_secret=" + UUID.randomUUID() + "&screen_name=econnect");
            } else if (path.equals("/1.1/statuses/update.json") && accessTokens.contains(token)) {
                String status = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("status");
                if (status == null) {
                    StandIns.answer(exchange, 400, "application/json", "{\"errors\":[{\"message\":\"no status\"}]}");
                    return;
                }
                statuses.add(status);
                StandIns.answer(exchange, 200, "application/json", "{\"id\":" + statuses.size() + "}");
            } else {
                StandIns.answer(exchange, 401, "application/json", "{\"errors\":[{\"message\":\"not authorized\"}]}");
            }
        }
    }

    private static Map<String, String> oauthParams(String header) {
        Map<String, String> params = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = PARAM.matcher(header);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
