/*
 * Stand-in for the banner library's ad server (com.prirovio), not the real service: a small HTTP
 * server on this machine. Start it with `java stubs/AdServer.java [port] [folder]` (8585, stubs/banners).
 * It answers the banner request ("gb3") with the pages of its folder (index.txt gives each one's
 * seconds and mode), serves those pages, an app-list page and a splash page, and prints every call.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public boolean applist = true;
    public boolean specialApplist = false;
    private final HttpServer server;
    private final File folder;
    private int impressions = 0;

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8585, new File(args.length > 1 ? args[1] : "stubs/banners"));
        System.out.println("ad server stand-in on " + server.base());
    }

    public AdServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (exchange.getRequestMethod().equals("POST")) {
            List<String> params = new ArrayList<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                params.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
            String call = String.join(" ", params);
            calls.add(call);
            System.out.println("call: " + call);
            answer = params.get(0).equals("gb3") ? bannerList() : "ok";
        } else if (path.equals("/applist") || path.equals("/splash")) {
            answer = "<html><body><h1>" + path.substring(1) + "</h1></body></html>";
        } else {
            File page = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!page.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = Files.readString(page.toPath());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // the banners are the lines of index.txt: page seconds mode
    private synchronized String bannerList() throws IOException {
        StringBuilder banners = new StringBuilder();
        for (String line : Files.readAllLines(new File(folder, "index.txt").toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3) {
                continue;
            }
            String name = fields[0].replace(".html", "");
            banners.append(banners.length() == 0 ? "" : ",").append(String.format(
                    "{\"id\":\"%s\",\"impression\":\"%s-%d\",\"url\":\"%sbanners/%s\",\"name\":\"%s\",\"mode\":\"%s\",\"duration\":%s}",
                    name, name, ++impressions, base(), fields[0], name, fields[2], fields[1]));
        }
        return String.format("{\"applist\":%b,\"specialApplist\":%b,\"applistUrl\":\"%sapplist\",\"splashUrl\":\"%ssplash\",\"banners\":[%s]}",
                applist, specialApplist, base(), base(), banners);
    }
}
