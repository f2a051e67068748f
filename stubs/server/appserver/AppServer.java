/*
 * Stand-in for the app's server (not part of this repository), on 127.0.0.1: the page-package
 * version file, the package zip (stubs/server/web as its folder web/, beside a top-level
 * package.txt), the same pages online under /web, a JSON echo API under /api (an array under
 * /api/list), a multipart upload sink at /upload, an APK at /app.apk (without its length at
 * /app.apk?chunked) and a play-report sink at /report.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {
    private static final File WEB = new File("stubs/server/web");

    private final HttpServer server;
    private final byte[] packageZip;
    private final byte[] apk;
    private volatile String version;
    private final java.util.List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public static AppServer start(int port, String version) throws IOException {
        return new AppServer(port, version);
    }

    private AppServer(int port, String version) throws IOException {
        this.version = version;
        packageZip = zip(WEB.listFiles());
        apk = apk();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = "{\"versionAndroidZip\":\"" + AppServer.this.version + "\",\"versionH5Cache\":\""
                        + AppServer.this.version + "\"}";
                send(exchange, HttpURLConnection.HTTP_OK, "application/json", json.getBytes("UTF-8"));
            }
        });
        server.createContext("/hybrid.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, HttpURLConnection.HTTP_OK, "application/zip", packageZip);
            }
        });
        server.createContext("/web/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(WEB, exchange.getRequestURI().getPath().substring("/web/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(WEB.getCanonicalPath())) {
                    send(exchange, HttpURLConnection.HTTP_OK, file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject echo = new JSONObject();
                try {
                    JSONObject headers = new JSONObject();
                    for (String name : exchange.getRequestHeaders().keySet()) {
                        headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
                    }
                    echo.put("method", exchange.getRequestMethod()).put("path", exchange.getRequestURI().getPath())
                            .put("query", String.valueOf(exchange.getRequestURI().getRawQuery()))
                            .put("body", new String(read(exchange.getRequestBody()), "UTF-8")).put("headers", headers);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                // under /api/list the echo comes as the one item of an array
                String json = exchange.getRequestURI().getPath().startsWith("/api/list") ? "[" + echo + "]" : echo.toString();
                send(exchange, HttpURLConnection.HTTP_OK, "application/json", json.getBytes("UTF-8"));
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = read(exchange.getRequestBody());
                JSONArray files = new JSONArray();
                Matcher names = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, "ISO-8859-1"));
                while (names.find()) {
                    files.put(names.group(1));
                }
                String json = "{\"code\":0,\"files\":" + files + ",\"size\":" + body.length + "}";
                send(exchange, HttpURLConnection.HTTP_OK, "application/json", json.getBytes("UTF-8"));
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(exchange.getRequestURI().getRawQuery());
                send(exchange, HttpURLConnection.HTTP_OK, "text/plain", "ok".getBytes("UTF-8"));
            }
        });
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("chunked".equals(exchange.getRequestURI().getQuery())) { // sent without its length
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                    exchange.getResponseBody().write(apk);
                    exchange.getResponseBody().close();
                    return;
                }
                send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", apk);
            }
        });
        server.start();
    }

    // the play reports received, as raw query strings
    public java.util.List<String> reports() {
        return reports;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // stubs/server/apk/AndroidManifest.xml packaged by aapt, as the build makes the app's resources
    private static byte[] apk() throws IOException {
        File out = File.createTempFile("app", ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "stubs/server/apk/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        try {
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] bytes = Files.readAllBytes(out.toPath());
        out.delete();
        return bytes;
    }

    private static byte[] zip(File[] files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File file : files) {
            zip.putNextEntry(new ZipEntry("web/" + file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.putNextEntry(new ZipEntry("package.txt"));
        zip.write("web/".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
