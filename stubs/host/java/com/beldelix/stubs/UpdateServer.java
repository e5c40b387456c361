// Stand-in for the book's update server (version check, update archive) and the ad provider's
// config endpoint: a small local HTTP server that the app reaches through the JVM proxy settings.
package com.beldelix.stubs;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves one content folder as the newest book version. Requests arrive with absolute URIs
 * because the app talks to it as an HTTP proxy, so only path and query are matched.
 */
public class UpdateServer {
    private static final String VERSION_PATH = "/fenix/api/version";
    private static final String ARCHIVE_PREFIX = "/fenix/api/archive/book-";
    private static final String AD_CONFIG_PATH = "/AdProvider/AdProvider";

    private final File contentDir;
    private final int newestVersion;
    private final String[] deletionList;
    private final File adConfigFile;
    private HttpServer server;
    private ExecutorService executor;
    private File zipFile;
    private int port;

    /**
     * @param contentDir    folder served as book version newestVersion; zipped on start.
     * @param newestVersion newest book version N.
     * @param deletionList  paths relative to the book root sent with an update answer.
     * @param adConfigFile  JSON file returned for the ad provider's config request.
     */
    public UpdateServer(File contentDir, int newestVersion, String[] deletionList, File adConfigFile) {
        this.contentDir = contentDir;
        this.newestVersion = newestVersion;
        this.deletionList = deletionList;
        this.adConfigFile = adConfigFile;
    }

    /**
     * Zips the content folder into a temp file and starts listening on a free loopback port.
     *
     * @return the port.
     */
    public int start() throws IOException {
        zipFile = File.createTempFile("book-" + newestVersion + "-", ".zip");
        zipFile.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            addToZip(zip, contentDir, "");
        } finally {
            zip.close();
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        // Several threads, so a slow archive download does not hold up version checks.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        zipFile.delete();
    }

    /**
     * Routes the JVM's plain HTTP traffic through this server.
     */
    public void setAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public void clearHttpProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // Sorted so the archive is the same on every start.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream input = new FileInputStream(file);
                try {
                    ByteStreams.copy(input, zip);
                } finally {
                    input.close();
                }
                zip.closeEntry();
            }
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || path == null) {
            sendStatus(exchange, 404);
        } else if (path.endsWith(VERSION_PATH)) {
            answerVersion(exchange);
        } else if (path.equals(ARCHIVE_PREFIX + newestVersion + ".zip")) {
            sendFile(exchange, zipFile, "application/zip");
        } else if (path.equals(AD_CONFIG_PATH)) {
            sendFile(exchange, adConfigFile, "application/json");
        } else {
            sendStatus(exchange, 404);
        }
    }

    private void answerVersion(HttpExchange exchange) throws IOException {
        String version = queryValue(exchange.getRequestURI().getRawQuery(), "version");
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            // Also covers a missing version (parseInt(null)).
            sendStatus(exchange, 400);
            return;
        }

        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (clientVersion < newestVersion) {
            answer.put("latest", false);
            answer.put("bookVersion", newestVersion);
            answer.put("size", zipFile.length());
            answer.put("updateArchiveLink", "http://" + requestHost(exchange) + ARCHIVE_PREFIX + newestVersion + ".zip");
            answer.put("deletionList", deletionList);
        } else {
            answer.put("latest", true);
            answer.put("bookVersion", newestVersion);
        }
        byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * The host the client asked for, so the archive link goes back through the same name.
     */
    private String requestHost(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            URI uri = exchange.getRequestURI();
            host = uri.getRawAuthority();
        }
        return host;
    }

    private static String queryValue(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (URLDecoder.decode(key, "UTF-8").equals(name)) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A fixed length makes the server send Content-Length.
        exchange.sendResponseHeaders(200, file.length());
        InputStream input = new FileInputStream(file);
        try {
            ByteStreams.copy(input, exchange.getResponseBody());
        } finally {
            input.close();
        }
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        // -1: no body.
        exchange.sendResponseHeaders(status, -1);
    }
}
