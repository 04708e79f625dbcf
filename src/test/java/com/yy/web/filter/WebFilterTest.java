package com.yy.web.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebFilterTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Server server;
    private static String site;

    @BeforeAll
    static void start(@TempDir Path root) throws Exception {
        Path source = Paths.get("src/main/webapp");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, root.resolve(source.relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createDirectories(root.resolve("assets/default"));
        Files.createDirectories(root.resolve("expand"));
        Files.writeString(root.resolve("page/default/about.html"), "<p>about</p>");
        Files.writeString(root.resolve("assets/default/a.css"), "a{}");
        Files.writeString(root.resolve("assets/default/b.css"), "b{}");
        Files.writeString(root.resolve("expand/x.txt"), "shared");

        String apiPort = String.valueOf(freePort());
        Class.forName("ApiServer").getMethod("main", String[].class)
                .invoke(null, (Object) new String[] {apiPort, "stubs/api.properties"});
        System.setProperty("apiUrl", "http://localhost:" + apiPort);

        server = new Server(new InetSocketAddress("localhost", 0));
        server.setHandler(new WebAppContext(root.toString(), "/"));
        server.start();
        site = "http://localhost:" + server.getURI().getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), BodyHandlers.ofString());
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(site + path)));
    }

    @Test
    void rootAndSpecialsRedirectToIndex() throws Exception {
        for (String path : new String[] {"/", "/specials", "/specials/x"}) {
            HttpResponse<String> response = get(path);
            assertEquals(302, response.statusCode());
            assertTrue(response.headers().firstValue("Location").get().endsWith("/page/index.html"));
        }
        assertTrue(get("/page/index.html").body().contains("<h1>首页</h1>"));
    }

    @Test
    void pagesAssetsComboAndExpand() throws Exception {
        HttpResponse<String> page = get("/page/about.html");
        assertEquals("<p>about</p>", page.body());
        assertTrue(page.headers().firstValue("Content-Type").get().startsWith("text/html"));
        assertEquals("<p>about</p>", get("/web/about.html").body());
        HttpResponse<String> asset = get("/assets/a.css");
        assertEquals("a{}", asset.body());
        assertTrue(asset.headers().firstValue("Content-Type").get().startsWith("text/css"));
        assertEquals("b{}a{}", get("/combo?b.css,a.css").body());
        assertEquals("shared", get("/expand/x.txt").body());
    }

    @Test
    void missingFilesShowErrorPage() throws Exception {
        assertTrue(get("/page/nosuch.html").body().contains("访问出错，2003002"));
        assertTrue(get("/combo?../../page/default/about.html").body().contains("访问出错，2003002"));
    }

    @Test
    void siteFailuresShowErrorPage() throws Exception {
        assertTrue(get("/page/x/../index.html").body().contains("访问出错，2001001"));
        String apiUrl = System.getProperty("apiUrl");
        try {
            System.setProperty("appId", "nosuch");
            assertTrue(get("/page/index.html").body().contains("访问出错，2002002"));
            System.clearProperty("appId");
            System.setProperty("apiUrl", "http://localhost:" + freePort());
            assertTrue(get("/page/index.html").body().contains("访问出错，2002002"));
        } finally {
            System.clearProperty("appId");
            System.setProperty("apiUrl", apiUrl);
        }
    }

    @Test
    void knownTokenComesBackAsCookie() throws Exception {
        HttpResponse<String> response = get("/page/index.html?token=token-alice");
        assertTrue(response.headers().firstValue("Set-Cookie").get().startsWith("token=token-alice"));
    }

    @Test
    void uploadThenFetchBack() throws Exception {
        String part = "--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"%s\"\r\n\r\n%s\r\n";
        String body = String.format(part, "a.bin", "\u0000\u0001\u00ff") + String.format(part, "x/b.txt", "b")
                + "--B--\r\n";
        HttpRequest.Builder upload = HttpRequest.newBuilder(URI.create(site + "/upload?token=token-alice"))
                .header("Content-Type", "multipart/form-data; boundary=B")
                .POST(BodyPublishers.ofByteArray(body.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(new JSONArray("[\"/upload/default/a.bin\",\"/upload/default/b.txt\"]").toString(),
                new JSONArray(send(upload).body()).toString());

        byte[] stored = CLIENT.send(HttpRequest.newBuilder(URI.create(site + "/upload/default/a.bin"))
                .header("Cookie", "token=token-alice").build(), BodyHandlers.ofByteArray()).body();
        assertArrayEquals(new byte[] {0, 1, (byte) 0xff}, stored);

        assertTrue(get("/upload/default/a.bin").body().contains("访问出错，2002002"));
    }

    @Test
    void apiRelayCarriesCaller() throws Exception {
        JSONObject got = new JSONObject(get("/api/orders/list?x=1&token=token-bob").body());
        assertEquals("GET /orders/list demo default 2", String.join(" ", got.getString("method"),
                got.getString("path"), got.getString("appId"), got.getString("factoryKey"), got.getString("userId")));
        assertTrue(got.getString("query").startsWith("x=1&"));

        HttpResponse<String> posted = send(HttpRequest.newBuilder(URI.create(site + "/api/orders?token=token-bob"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString("n=1")));
        got = new JSONObject(posted.body());
        assertEquals("POST n=1 2", String.join(" ", got.getString("method"), got.getString("body"),
                got.getString("userId")));
    }

    @Test
    void eachRequestKeepsItsOwnCaller() throws Exception {
        WebFilter filter = new WebFilter();
        filter.doPermissionFilter(relayRequest("token=token-alice"), relayResponse());
        Thread other = new Thread(() -> filter.doPermissionFilter(relayRequest("token=token-bob"), relayResponse()));
        other.start();
        other.join();
        assertEquals(1, filter.getUserId());
    }

    private static HttpServletRequest relayRequest(String query) {
        return (HttpServletRequest) Proxy.newProxyInstance(WebFilterTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName()
                        .equals("getQueryString") ? query : method.getName().equals("getRequestURI") ? "/api/me" : "");
    }

    private static HttpServletResponse relayResponse() {
        return (HttpServletResponse) Proxy.newProxyInstance(WebFilterTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> null);
    }

}
