package com.caldano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the promo servers the app reads, which are not rebuilt here:
 * <ul>
 * <li>the "other lock screens" promo list of OtherAppsActivity: a JSON object whose "img" holds
 * the image URLs and whose "url" holds the package names the select button opens, each list
 * joined by "::", and the images themselves;</li>
 * <li>the house-ad feed of AdLoader: one JSON object (title, subtitle, footer, buttonText,
 * imageUrl = icon URL, packageName, images = image URLs), with its icon and images.</li>
 * </ul>
 * It serves the items it is given, with small generated PNG images, over HTTP on 127.0.0.1 and a
 * free port. Use:
 * <pre>
 * LocalPromoServer server = new LocalPromoServer();
 * server.addPromoApp("com.example.first");
 * server.addPromoApp("com.example.second");
 * server.setHomeAd("Title", "Subtitle", "Footer", "Install", "com.example.ad", 2);
 * server.start();
 * server.pointAppHere();   // system properties otherapps.url and homeads.url
 * ...
 * server.stop();
 * </pre>
 * Images are sent as application/octet-stream: OtherAppsActivity reads them with
 * URL.getContent() and casts the content to InputStream, which a desktop JVM only returns for a
 * content type it has no image handler for.
 */
public class LocalPromoServer {
    public static final String OTHER_APPS_URL_PROPERTY = "otherapps.url";
    public static final String HOME_ADS_URL_PROPERTY = "homeads.url";

    private static final String PROMO_PATH = "/promo";
    private static final String HOME_AD_PATH = "/homeads";
    private static final String IMAGE_PATH = "/img/";

    private final List<String> promoPackages = new ArrayList<String>();
    private final List<String> requestedPaths = new ArrayList<String>();
    private String[] homeAdTexts;
    private String homeAdPackage;
    private int homeAdImageCount;
    private HttpServer server;

    /**
     * Adds one item to the promo list: an image and the package its select button opens.
     */
    public synchronized void addPromoApp(String packageName) {
        promoPackages.add(packageName);
    }

    /**
     * Sets the house ad the feed serves, with an icon and imageCount images.
     */
    public synchronized void setHomeAd(String title, String subtitle, String footer, String buttonText,
                                       String packageName, int imageCount) {
        homeAdTexts = new String[]{title, subtitle, footer, buttonText};
        homeAdPackage = packageName;
        homeAdImageCount = imageCount;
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

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getPromoUrl() {
        return getBaseUrl() + PROMO_PATH;
    }

    public String getHomeAdUrl() {
        return getBaseUrl() + HOME_AD_PATH;
    }

    /**
     * Points OtherAppsActivity and AdLoader at this server.
     */
    public void pointAppHere() {
        System.setProperty(OTHER_APPS_URL_PROPERTY, getPromoUrl());
        System.setProperty(HOME_ADS_URL_PROPERTY, getHomeAdUrl());
    }

    /**
     * The paths asked for so far, in order.
     */
    public synchronized List<String> getRequestedPaths() {
        return new ArrayList<String>(requestedPaths);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requestedPaths.add(path);
        }
        try {
            if (PROMO_PATH.equals(path)) {
                send(exchange, 200, "application/json; charset=utf-8", promoJson().getBytes("UTF-8"));
            } else if (HOME_AD_PATH.equals(path)) {
                String feed = homeAdJson();
                if (feed == null) {
                    send(exchange, 404, "text/plain", "no ad".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", feed.getBytes("UTF-8"));
                }
            } else if (path.startsWith(IMAGE_PATH) && path.endsWith(".png")) {
                // The image's name picks its colour, so the images differ.
                send(exchange, 200, "application/octet-stream", png(48, 80, path.hashCode() & 0xFFFFFF));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.getMessage().getBytes("UTF-8"));
        }
    }

    private synchronized String promoJson() throws JSONException {
        StringBuilder images = new StringBuilder();
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < promoPackages.size(); i++) {
            if (i > 0) {
                images.append("::");
                urls.append("::");
            }
            images.append(getBaseUrl()).append(IMAGE_PATH).append("promo").append(i).append(".png");
            urls.append(promoPackages.get(i));
        }
        JSONObject json = new JSONObject();
        json.put("img", images.toString());
        json.put("url", urls.toString());
        return json.toString();
    }

    private synchronized String homeAdJson() throws JSONException {
        if (homeAdTexts == null) {
            return null;
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < homeAdImageCount; i++) {
            images.put(getBaseUrl() + IMAGE_PATH + "ad" + i + ".png");
        }
        JSONObject json = new JSONObject();
        json.put("title", homeAdTexts[0]);
        json.put("subtitle", homeAdTexts[1]);
        json.put("footer", homeAdTexts[2]);
        json.put("buttonText", homeAdTexts[3]);
        json.put("imageUrl", getBaseUrl() + IMAGE_PATH + "icon.png");
        json.put("packageName", homeAdPackage);
        json.put("images", images);
        return json.toString();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A PNG file of one colour (0xRRGGBB).
     */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0); // filter type: none
            for (int x = 0; x < width; x++) {
                deflater.write((rgb >> 16) & 0xFF);
                deflater.write((rgb >> 8) & 0xFF);
                deflater.write(rgb & 0xFF);
            }
        }
        deflater.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(width);
        headerData.writeInt(height);
        headerData.writeByte(8); // bit depth
        headerData.writeByte(2); // colour type: RGB
        headerData.writeByte(0); // compression
        headerData.writeByte(0); // filter
        headerData.writeByte(0); // interlace

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        writeChunk(out, "IHDR", header.toByteArray());
        writeChunk(out, "IDAT", pixels.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return file.toByteArray();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
