/*
 * Stand-in for the GDC, the GBMO login and portal server (test code; the real one is not rebuilt).
 * /gbmo/login (service key 01001) checks "Authorization: GBOOK ID=..;PASS=..;PIN=0" (or a known
 * X-Passport) against the users of standins.xml and issues a fresh SAML assertion and passport;
 * /gbmo/service (the URL of key 99002) needs a known X-Passport and serves by X-Servicekey the
 * support addresses (07001 read, 07002 update) and G-Memory (02003). Every reply is HTTP 200 and
 * SPML: <SPML><RESULT><CODE/><DESCRIPTION/></RESULT>...</SPML>.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

final class Gdc implements HttpHandler {
    private static final String URL = "https://gdc.econnect.example/gbmo/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Data data = StandIns.data;
        String reply;
        if (exchange.getRequestURI().getPath().equals("/gbmo/login")) {
            reply = login(exchange, data);
        } else {
            Data.User user = data.passports.get(exchange.getRequestHeaders().getFirst("X-Passport"));
            reply = service(exchange.getRequestHeaders().getFirst("X-Servicekey"), user, body);
        }
        StandIns.answer(exchange, 200, "text/xml;charset=UTF-8", reply);
    }

    private static Xml result(String code, String description) {
        return new Xml().open("SPML").open("RESULT").leaf("CODE", code).leaf("DESCRIPTION", description).close("RESULT");
    }

    private static String login(HttpExchange exchange, Data data) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Data.User user;
        if (authorization != null) {
            Map<String, String> fields = new HashMap<>();
            for (String field : authorization.replaceFirst("^GBOOK ", "").split(";")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    fields.put(field.substring(0, equals), field.substring(equals + 1));
                }
            }
            user = data.users.get(fields.get("ID"));
            if (user != null && !user.password.equals(fields.get("PASS"))) {
                user = null;
            }
        } else {
            user = data.passports.get(exchange.getRequestHeaders().getFirst("X-Passport"));
        }
        Xml reply;
        if (user == null) {
            reply = result("101001", "The ID or the password is wrong");
        } else if (user.surrendered) {
            reply = result("101003", "The vehicle has been surrendered");
        } else {
            reply = result("001000", "OK");
        }
        // the body is also the service-key list (GBService.xml) the app keeps
        reply.open("SERVICEKEY").leaf("VER", "1.0").open("LIST");
        reply.leaf("ServiceKey", "01001", "URL", URL + "login", "COUNT", "3", "INTERVAL", "5");
        for (String key : new String[] {"99002", "07001", "07002", "02003"}) {
            reply.leaf("ServiceKey", key, "URL", URL + "service", "COUNT", "3", "INTERVAL", "5");
        }
        reply.close("LIST").close("SERVICEKEY");
        if (user != null) {
            data.login(user);
            reply.leaf("SAML_ASSERTION", user.assertion);
            exchange.getResponseHeaders().set("X-Set-Passport", user.passport);
        }
        return reply.close("SPML").toString();
    }

    private static String service(String serviceKey, Data.User user, byte[] body) {
        if (user == null) {
            return result("100001", "The passport is not valid").close("SPML").toString();
        }
        switch (String.valueOf(serviceKey)) {
        case "07001":
            Xml reply = result("007000", "OK").open("SPTADR");
            for (Map.Entry<String, String> address : user.supportAddress.entrySet()) {
                reply.leaf(address.getKey(), address.getValue());
            }
            return reply.close("SPTADR").close("SPML").toString();
        case "07002":
            Element addresses = Xml.first(Xml.parse(body), "SPTADR");
            if (addresses == null) {
                return result("107002", "No SPTADR in the request").close("SPML").toString();
            }
            for (String name : user.supportAddress.keySet()) {
                user.supportAddress.put(name, Xml.text(addresses, name));
            }
            return result("007000", "OK").close("SPML").toString();
        case "02003":
            Element point = Xml.first(Xml.parse(body), "GMEMORYDATASET");
            if (point == null) {
                return result("102003", "No GMEMORYDATASET in the request").close("SPML").toString();
            }
            user.gMemory = new LinkedHashMap<>();
            for (Element leaf : Xml.children(point, null)) {
                user.gMemory.put(leaf.getNodeName(), leaf.getTextContent().trim());
            }
            return result("002000", "OK").close("SPML").toString();
        default:
            return result("100002", "Unknown service key " + serviceKey).close("SPML").toString();
        }
    }
}
