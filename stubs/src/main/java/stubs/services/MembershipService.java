// Stand-in for the Lite membership service, a licence server that always refuses: GET /login
// redirects back with a new session, GET /membership answers 401 for a session it did not issue and
// "no_subscription" for every other.
package stubs.services;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MembershipService {

    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    private MembershipService() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/login", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            if (query == null || !query.startsWith("redirect=")) {
                HeartbeatService.answer(exchange, 400, "");
                return;
            }
            String redirect = URLDecoder.decode(query.substring(9), StandardCharsets.UTF_8);
            String session = UUID.randomUUID().toString();
            SESSIONS.add(session);
            System.out.println("membership: login, redirecting to " + redirect);
            exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "session=" + session);
            HeartbeatService.answer(exchange, 302, "");
        });
        server.createContext("/membership", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean known = auth != null && auth.startsWith("Bearer ") && SESSIONS.contains(auth.substring(7));
            System.out.println("membership: check of " + (known ? "a known" : "an unknown") + " session");
            if (known) HeartbeatService.answer(exchange, 200, "{\"granted\":false,\"detail\":\"no_subscription\"}");
            else HeartbeatService.answer(exchange, 401, "{\"error\":\"unauthorized\"}");
        });
        server.start();
        System.out.println("membership service on " + server.getAddress());
    }
}
