// Stands in for the app's API server (http://mp3.<DOMAIN>/api/action/) and its download server
// (http://dl2.<DOMAIN>/<package>/x86/ffmpeg or .../arm/ffmpeg). Runs reach it as an HTTP proxy
// through the JVM's http.proxyHost/http.proxyPort settings, so requests carry absolute URIs; only
// the path and query are read. Answers come from JSON files in a data folder (action_<id>.json)
// and from the machine's ffmpeg binary; the images that the JSON names (/img/...) are files under
// the data folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern FFMPEG_PATH = Pattern.compile("/com\\.meldevex\\.mp3cutter\\.ringtonemaker/(x86|arm)/ffmpeg");
    private static final Pattern ACTION_ID = Pattern.compile("(?:^|&)action_id=(\\d+)");

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Port 0 takes a free loopback port; getPort() tells which.
     */
    public static StubServer start(int port, final File dataDir, final File ffmpegBinary) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                Matcher m = ACTION_ID.matcher(query == null ? "" : query);
                File file = null;
                String type = "application/json";
                if (path.equals("/api/action/") && m.find()) {
                    file = new File(dataDir, "action_" + m.group(1) + ".json");
                } else if (FFMPEG_PATH.matcher(path).matches()) {
                    file = ffmpegBinary;
                    type = "application/octet-stream";
                } else if (path.startsWith("/img/")) {
                    file = new File(dataDir, path);
                    type = "image/png";
                }
                int code = HttpURLConnection.HTTP_OK;
                byte[] body;
                if (file != null && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    type = "text/plain";
                    body = "not found".getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return new StubServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Usage: StubServer [port [dataDir]]; defaults 8080 and stubs/server-data, ffmpeg from
     * /usr/bin/ffmpeg.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        StubServer stub = start(port, dataDir, new File("/usr/bin/ffmpeg"));
        System.out.println("stub server on 127.0.0.1:" + stub.getPort()
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.getPort() + ")");
    }
}
