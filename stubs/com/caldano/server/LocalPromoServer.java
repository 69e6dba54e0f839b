/*
 * Each request path is cut to its last name and looked up in the folder. A missing file answers
 * 404 with an empty body, and url() works only after start(), since it reads the bound port.
 */
package com.caldano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the two servers the app reads, which are not rebuilt here: the "change lock screen"
 * promo list of OtherAppsActivity (system property otherapps.url) and the house-ad feed of
 * AdLoader (system property homeads.url). It serves the files of a folder it is given, such as
 * the promo list JSON, the feed JSON and their images, over HTTP on 127.0.0.1 and a free port. In
 * a .json file it replaces {server} with its own address, so the image URLs there point back at it.
 * Use:
 * <pre>
 * LocalPromoServer server = new LocalPromoServer(folder);
 * server.start();
 * System.setProperty("otherapps.url", server.url("promo.json"));
 * ...
 * server.stop();
 * </pre>
 */
public class LocalPromoServer {
    private final File folder;
    private HttpServer server;

    public LocalPromoServer(File folder) {
        this.folder = folder;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address of a file of the folder. */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Only files directly in the folder.
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        // Images are sent as application/octet-stream: OtherAppsActivity reads them with
        // URL.getContent() and casts the content to InputStream, which a desktop JVM only returns
        // for a content type it has no image handler for.
        String type = "application/octet-stream";
        if (file.getName().endsWith(".json")) {
            body = new String(body, "UTF-8").replace("{server}/", url("")).getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
