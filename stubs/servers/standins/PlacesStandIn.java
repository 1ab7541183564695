/*
 * Stand-in for Google's Places Text Search web service
 * (GET https://maps.googleapis.com/maps/api/place/textsearch/json?key=...&query=...), which the
 * station map's place search calls and which can't be reached from here. It answers from
 * places.txt beside it: a place matches when every word of the query is part of its name or
 * address (any case). Matches come in the file's order, as Places JSON with status OK; no match
 * gives ZERO_RESULTS, a missing query INVALID_REQUEST, a missing key REQUEST_DENIED.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlacesStandIn implements HttpHandler {
    private final Path placesFile;

    public PlacesStandIn(Path placesFile) {
        this.placesFile = placesFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body;
        String query = params.get("query");
        if (params.get("key") == null || params.get("key").isEmpty()) {
            body = "{\"results\":[],\"status\":\"REQUEST_DENIED\"}";
        } else if (query == null || query.trim().isEmpty()) {
            body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        } else {
            body = search(query.toLowerCase(Locale.ROOT).trim().split("\\s+"));
        }
        StandIns.answer(exchange, 200, "application/json; charset=UTF-8", body);
    }

    private String search(String[] words) throws IOException {
        StringBuilder results = new StringBuilder();
        for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // name, address, latitude, longitude
            String[] place = line.split("\t");
            String text = (place[0] + " " + place[1]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                results.append(results.length() == 0 ? "" : ",")
                        .append("{\"name\":\"").append(place[0])
                        .append("\",\"formatted_address\":\"").append(place[1])
                        .append("\",\"geometry\":{\"location\":{\"lat\":").append(place[2])
                        .append(",\"lng\":").append(place[3]).append("}}}");
            }
        }
        return "{\"results\":[" + results + "],\"status\":\""
                + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}";
    }
}
