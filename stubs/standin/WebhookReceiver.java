// Stand-in for a Discord webhook (not shipped): an HTTPS server on localhost:<argument> that prints the content of
// each JSON message posted to it. Its certificate is made into webhook.p12 (password changeit) when that is missing.
package standin;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class WebhookReceiver {

    public static void main(String[] args) throws Exception {
        File keystore = new File("webhook.p12");
        char[] password = "changeit".toCharArray();
        if(!keystore.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "changeit",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "3650").inheritIO().start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(keystore, password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // Unlike a Discord webhook, this accepts any path and method without checking an id or
        // token, and prints only the content field.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(JsonParser.parseString(body).getAsJsonObject().get("content").getAsString());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }
}
