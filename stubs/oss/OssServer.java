// Stand-in for an Alibaba Cloud OSS server (a cloud storage service that is not part of this project):
// a local HTTP server that stores path-style PUT /<bucket>/<key> uploads under a root folder.
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OssServer {
    private final File root;
    private final int port;
    private HttpServer server;

    public OssServer(File root, int port) {
        this.root = root;
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            ex.getResponseHeaders().set("x-oss-request-id", requestId);
            if (!"PUT".equals(ex.getRequestMethod())) {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
                return;
            }
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            if (ex.getRequestURI().getRawQuery() != null || slash <= 1 || slash == path.length() - 1) {
                error(ex, 400, "InvalidArgument", "Only PUT of an object into a bucket is supported.", requestId);
                return;
            }
            File bucket = new File(root, path.substring(1, slash));
            File target = new File(bucket, path.substring(slash + 1));
            String bucketPath = bucket.getCanonicalPath();
            if (path.substring(1, slash).startsWith(".")
                    || !target.getCanonicalPath().startsWith(bucketPath + File.separator)) {
                error(ex, 400, "InvalidObjectName", "The specified object name is not valid.", requestId);
                return;
            }
            if (!bucket.isDirectory()) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.", requestId);
                return;
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), body);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            ex.sendResponseHeaders(200, -1);
        } finally {
            ex.close();
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String requestId)
            throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n"
                + "  <Message>" + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n"
                + "  <HostId>" + ex.getRequestHeaders().getFirst("Host") + "</HostId>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(xml);
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + server.getPort());
    }
}
