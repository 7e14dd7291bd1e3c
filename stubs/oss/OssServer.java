// Stand-in for an Alibaba Cloud OSS server (a cloud storage service that is not part of this project):
// a local HTTP server that stores path-style PUT /<bucket>/<key> uploads under a root folder.
package oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.TreeMap;
import java.util.UUID;

// Plain sockets: com.sun.net.httpserver rewrites "ETag" to "Etag", and the SDK reads headers case-sensitively.
public class OssServer {
    private final File root;
    private final int port;
    private ServerSocket socket;
    private Thread acceptor;

    public OssServer(File root, int port) {
        this.root = root;
        this.port = port;
    }

    public void start() throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException e) {
                // Closed by stop().
            }
        }, "oss-stand-in");
        acceptor.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            // Already closed.
        }
    }

    // One request per connection; every reply carries "Connection: close".
    private void serve(Socket client) {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        try (Socket s = client) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, Math.max(colon, 0)).trim(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0], 16)) > 0; readLine(in)) {
                    buf.write(in.readNBytes(n));
                }
                while (!readLine(in).isEmpty()) {
                    // Skips trailer lines.
                }
                body = buf.toByteArray();
            } else {
                body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            }
            out.write(answer(request, body, requestId).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A broken or malformed request just drops the connection.
        }
    }

    private String answer(String[] request, byte[] body, String requestId) throws Exception {
        // Any method other than PUT gets 405 here, whereas OSS also serves GET, HEAD, DELETE and
        // other object and bucket calls.
        if (request.length != 3 || !"PUT".equals(request[0])) {
            return error("405 Method Not Allowed", "MethodNotAllowed",
                    "The specified method is not allowed against this resource.", requestId);
        }
        URI uri = URI.create(request[1]);
        String path = uri.getPath();
        int slash = path.indexOf('/', 1);
        // A request with a query string is turned away with 400, so multipart uploads and other
        // query-based operations that OSS accepts fail here.
        if (uri.getRawQuery() != null || slash <= 1 || slash == path.length() - 1) {
            return error("400 Bad Request", "InvalidArgument", "Only PUT of an object is supported.", requestId);
        }
        File bucket = new File(root, path.substring(1, slash));
        File target = new File(bucket, path.substring(slash + 1));
        if (!bucket.isDirectory()) {
            return error("404 Not Found", "NoSuchBucket", "The specified bucket does not exist.", requestId);
        }
        // No Authorization header or signature is checked before the write, unlike OSS, which
        // answers an unsigned or wrongly signed request with 403.
        target.getParentFile().mkdirs();
        // A Content-MD5 header is ignored here, while OSS compares it with the body and rejects a
        // mismatch.
        Files.write(target.toPath(), body);
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        return "HTTP/1.1 200 OK\r\nETag: \"" + md5 + "\"\r\nx-oss-request-id: " + requestId
                + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    }

    private static String error(String status, String code, String message, String requestId) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>\n";
        return "HTTP/1.1 " + status + "\r\nContent-Type: application/xml\r\nx-oss-request-id: " + requestId
                + "\r\nContent-Length: " + xml.length() + "\r\nConnection: close\r\n\r\n" + xml;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + server.getPort());
    }
}
