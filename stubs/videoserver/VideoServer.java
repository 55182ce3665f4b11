package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app's video server, which can't be had here. It serves one folder on
 * 127.0.0.1: GET /videos?page=N (from 1) answers a JSON array of that page's .mp4 files in name
 * order, each with its .jpg beside it as thumbnail, and [] past the end; GET /files/NAME answers
 * the file's bytes, or 404.
 * Alone: java stubs/videoserver/VideoServer.java FOLDER PORT PAGE_SIZE
 */
public class VideoServer {
    private final HttpServer server;

    public VideoServer(final File folder, int port, final int pageSize) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/videos", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int page = query == null ? 1 : Integer.parseInt(query.replaceAll(".*page=(\\d+).*", "$1"));
            String[] names = folder.list((dir, name) -> name.endsWith(".mp4"));
            Arrays.sort(names);
            StringBuilder json = new StringBuilder("[");
            for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(names.length, page * pageSize); i++) {
                String files = "http://127.0.0.1:" + port() + "/files/";
                String thumbnail = files + names[i].replaceAll("\\.mp4$", ".jpg");
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"videourl\":\"").append(files).append(names[i])
                        .append("\",\"thumbnail\":\"").append(thumbnail)
                        .append("\",\"thumbnail_original\":\"").append(thumbnail).append("\"}");
            }
            send(exchange, 200, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        VideoServer server = new VideoServer(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.port() + "/videos");
    }
}
