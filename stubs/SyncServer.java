/*
 * Stand-in for the cloud sync server (CloudSyncManager.SYNC_URL), which can't be had here.
 * An HTTPS server on localhost with a self-signed certificate that it makes when it starts.
 * It accepts the POSTed JSON array of {id, entityType, payload}, appends each batch as one line
 * to DIR/received.jsonl (and prints it), and answers 200 with {"completed_ids": [the ids received]}.
 *
 *   java stubs/SyncServer.java DIR [PORT]
 *
 * PORT 0 (the default) takes a free port. When it listens it writes DIR/port, and DIR/truststore.p12
 * (password changeit) holds its certificate for the client to trust.
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SyncServer {
    static final char[] PASSWORD = "changeit".toCharArray();
    // An outbox row's id: the "id" key that stands right before its "entityType".
    static final Pattern ROW_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"\\s*,\\s*\"entityType\"");

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        dir.mkdirs();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        File keystore = new File(dir, "keystore.p12");
        keystore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "sync", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "san=dns:localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) { keys.load(in, PASSWORD); }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("sync", keys.getCertificate("sync"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "truststore.p12"))) { trust.store(out, PASSWORD); }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        File received = new File(dir, "received.jsonl");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String answer;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = "{\"error\": \"POST only\"}";
            } else {
                StringBuilder ids = new StringBuilder();
                Matcher m = ROW_ID.matcher(body);
                while (m.find()) ids.append(ids.length() == 0 ? "" : ", ").append('"').append(m.group(1)).append('"');
                answer = "{\"completed_ids\": [" + ids + "]}";
                String line = body.replace('\n', ' ') + "\n";
                synchronized (SyncServer.class) {
                    Files.writeString(received.toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                System.out.print("received " + line);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        File portFile = new File(dir, "port");
        Files.writeString(portFile.toPath(), String.valueOf(server.getAddress().getPort()));
        System.out.println("sync stand-in listening on https://localhost:" + server.getAddress().getPort() + "/api/v1/sync");
    }
}
