/*
 * Stand-in for the policy server: serves the documents of a folder (<type>.html, and the annex that the
 * privacy document links) and takes reports. Run: java stubs/server/PolicyServer.java [docs folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class PolicyServer {
    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server/docs"));
    }

    // Starts on the port of policy_url in the SDK's settings.
    public static HttpServer start(Path docs) throws IOException {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/resources/pritatix.properties")) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("policy_url")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, docs));
        server.start();
        System.out.println("policy server on port " + port);
        return server;
    }

    private static void handle(HttpExchange exchange, Path docs) throws IOException {
        URI uri = exchange.getRequestURI();
        if (uri.getPath().equals("/api/policy/report")) {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("policy report: " + report);
            // A report with a document that could not be hashed fails.
            answer(exchange, 200, report.contains("\"md5\":\"\"") ? "{\"result\":\"fail\"}" : "{\"result\":\"success\"}");
            return;
        }
        String query = String.valueOf(uri.getQuery());
        Path file = docs.resolve(uri.getPath().equals("/api/policy/html")
                ? query.replaceAll(".*\\btype=(\\d+).*", "$1") + ".html" : Paths.get(uri.getPath()).getFileName().toString());
        if (!query.matches("null|game=\\w+&channel=\\w+&type=\\d+") || !Files.isRegularFile(file)) {
            answer(exchange, 404, "not found");
            return;
        }
        answer(exchange, 200, Files.readString(file).replace("{host}", exchange.getRequestHeaders().getFirst("Host")));
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
