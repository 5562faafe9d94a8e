import com.zalmerix.jsse.provider.ZalmerixJSSE;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Installs the ZalmerixJSSE provider, builds an SSLContext from a PKCS12 keystore, serves TLS on
 * 127.0.0.1 and connects a client to it. Arguments: keystore file and password
 * (default example.p12, changeit).
 */
public class TlsExample {

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "example.p12";
        char[] password = (args.length > 1 ? args[1] : "changeit").toCharArray();

        Security.addProvider(new ZalmerixJSSE());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509", "ZalmerixJSSE");
        kmf.init(ks, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509", "ZalmerixJSSE");
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLSv1.2", "ZalmerixJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        ServerSocket server = context.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread serverThread = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                out.println("Hello " + in.readLine());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverThread.start();

        try (SSLSocket client = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            out.println("client");
            System.out.println("reply:        " + in.readLine());
            SSLSession session = client.getSession();
            System.out.println("protocol:     " + session.getProtocol());
            System.out.println("cipher suite: " + session.getCipherSuite());
        }
        serverThread.join();
        server.close();
    }
}
