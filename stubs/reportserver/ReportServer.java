// Stand-in for the network monitor's report server: the HTTP endpoint that
// com.tencent.monitor.AccessCollector posts its records to (the address in the meta-data
// com.tencent.monitor.REPORT_URL of AndroidManifest.xml). It listens on 127.0.0.1 only, splits each
// POST into its records (the single-record form name=value&..., or the multi-record form
// key=a,b&1_1=..&2_1=..&1_2=..&2_2=..&count=2), prints each record and keeps them for tests.
// Start it with: java stubs/reportserver/ReportServer.java 8089
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ReportServer {
    private final HttpServer server;
    private final BlockingQueue<List<Map<String, String>>> posts = new LinkedBlockingQueue<>();

    /** Listens on 127.0.0.1 at the port (0: any free port). */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app as its report address. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/report";
    }

    /** The records of the next post received, waiting at most the given time; null if none came. */
    public List<Map<String, String>> poll(long timeoutMillis) throws InterruptedException {
        return posts.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            try {
                List<Map<String, String>> records = parse(body);
                for (int i = 0; i < records.size(); i++) {
                    System.out.println("record " + (i + 1) + "/" + records.size() + " from "
                            + exchange.getRemoteAddress() + ": " + records.get(i));
                }
                posts.add(records);
            } catch (RuntimeException e) {
                System.out.println("bad report (" + e + "): " + body);
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Splits a post body into records, each a map of field name to decoded value. */
    static List<Map<String, String>> parse(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        List<Map<String, String>> records = new ArrayList<>();
        String keys = params.get("key");
        if (keys == null) {
            records.add(params);
            return records;
        }
        String[] names = keys.split(",");
        int count = Integer.parseInt(params.get("count"));
        for (int i = 1; i <= count; i++) {
            Map<String, String> record = new LinkedHashMap<>();
            for (int p = 1; p <= names.length; p++) {
                record.put(names[p - 1], params.getOrDefault(i + "_" + p, ""));
            }
            records.add(record);
        }
        return records;
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Report server listening on " + server.url());
    }
}
