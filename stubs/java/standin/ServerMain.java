/*
 * Stand-in for the program's own server (it can't be had). A small HTTP server on loopback: a GET is answered with
 * the file of that path from the folder it is given (404 if there is none); a POST (the account check) is answered
 * as for an unknown account: it never grants one. It keeps the paths it was asked for.
 *   java -cp <classes> standin.ServerMain <port> <folder>
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerMain {

    public final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ServerMain(int port, File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] body;
            int code;
            if ("POST".equals(exchange.getRequestMethod())) {
                exchange.getRequestBody().readAllBytes();
                body = "{\"error\":\"unknown account\"}".getBytes(StandardCharsets.UTF_8);
                code = 200;
            } else {
                File file = new File(folder, path.replaceFirst("^/+", ""));
                boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
                body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
                code = found ? 200 : 404;
            }
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServerMain main = new ServerMain(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("server: " + main.url(""));
    }
}
