// Stand-in for UlSecureSocketStreamBase of the embedded database runtime
// (welredex.ultralite.runtime, a host program that is not in the tree and can't be had): a socket
// stream with TLS layered over its plain socket by this library, i.e. the ZalmerixJSSE provider's
// SSLSocketFactory.createSocket(socket, host, port, autoClose) (not the JDK's own TLS).
package welredex.ultralite.runtime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/** A socket stream secured by TLS. */
public abstract class UlSecureSocketStreamBase extends UlSocketStream {

    /** The provider whose TLS the secure streams use. */
    public static final String TLS_PROVIDER = "ZalmerixJSSE";

    /**
     * Settings of a secure stream; besides host and port, the parameter "trusted_certificates"
     * names a file of trusted certificates (PEM or DER). Without it the provider's default trust
     * applies.
     */
    public static class SecureSocketData extends UlSocketStream.SocketData {

        /** the TLS socket over the plain one */
        protected Socket _secureSocket;
        /** file of trusted certificates, or null */
        protected String _trusted_certificates;
        /** whether closing the TLS socket closes the plain socket under it */
        protected boolean _auto_close;

        public SecureSocketData(boolean autoClose) {
            _auto_close = autoClose;
        }

        protected boolean getOptions(String options) {
            if (!super.getOptions(options)) {
                return false;
            }
            if (options == null) {
                return true;
            }
            UlStreamAttributes attrs = new UlStreamAttributes();
            if (!attrs.initialize(options)) {
                return false;
            }
            _trusted_certificates = attrs.getValue("trusted_certificates");
            return true;
        }

        /** Layers TLS (client side) over the connected plain socket; null on failure. */
        public Socket createSecureConnection(Socket plain) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS", TLS_PROVIDER);
                ctx.init(null, trustManagers(), null);
                return ctx.getSocketFactory().createSocket(plain, _server_name.getHostName(), _port_number, _auto_close);
            } catch (Exception e) {
                diagnoseError(e);
                return null;
            }
        }

        private TrustManager[] trustManagers() throws Exception {
            if (_trusted_certificates == null) {
                return null;
            }
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            try (InputStream in = new FileInputStream(_trusted_certificates)) {
                Iterator<? extends Certificate> it =
                    CertificateFactory.getInstance("X.509").generateCertificates(in).iterator();
                for (int i = 0; it.hasNext(); i++) {
                    ks.setCertificateEntry("trusted" + i, it.next());
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            return tmf.getTrustManagers();
        }

        protected UlSocketStream.SocketConnection createConnection(Socket p_socket, InputStream p_input, OutputStream p_output) {
            _secureSocket = createSecureConnection(p_socket);
            if (_secureSocket == null) {
                return null;
            }
            try {
                return new SecureSocketConnection(_secureSocket, _secureSocket.getInputStream(),
                    _secureSocket.getOutputStream(), this);
            } catch (IOException e) {
                diagnoseError(e);
                return null;
            }
        }
    }

    /** A connection over a TLS socket; reopen layers TLS over the new socket as well. */
    public static class SecureSocketConnection extends UlSocketStream.SocketConnection {

        protected SecureSocketConnection(Socket s, InputStream in, OutputStream out, UlSocketStream.SocketData data) {
            super(s, in, out, data);
        }

        protected Socket layer(Socket plain) throws IOException {
            SecureSocketData data = (SecureSocketData) _data;
            Socket secure = data.createSecureConnection(plain);
            if (secure == null) {
                plain.close();
                throw new IOException("cannot layer TLS over the socket", data._last_error);
            }
            data._secureSocket = secure;
            return secure;
        }
    }
}
