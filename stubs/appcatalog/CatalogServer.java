// Stand-in for the app-catalog server that Back_Activity's "more apps" rows come from (CallAPI.BASE_URL points here).
// Answers GET /exit_16/<appId> with the {"data":[{application_name, application_link, icon}, ...]} list kept in
// catalog.json. Start by hand from the project folder: java stubs/appcatalog/CatalogServer.java [port] [data file]
package appcatalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class CatalogServer {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Serves the data file on 127.0.0.1:port (0 picks a free port). */
    public CatalogServer(int port, final File data) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                int code = 200;
                byte[] body;
                if (!"GET".equals(exchange.getRequestMethod())) {
                    code = 405;
                    body = "method not allowed".getBytes("UTF-8");
                } else if (!exchange.getRequestURI().getPath().matches("/exit_16/\\d+")) {
                    code = 404;
                    body = "not found".getBytes("UTF-8");
                } else {
                    body = Files.readAllBytes(data.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Requests answered so far. */
    public int getRequestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8016;
        File data = new File(args.length > 1 ? args[1] : "stubs/appcatalog/catalog.json");
        CatalogServer catalog = new CatalogServer(port, data);
        System.out.println("App catalog: http://127.0.0.1:" + catalog.getPort() + "/exit_16/<appId>");
    }
}
