package com.zalmerix.testutil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;

/** Runs a direct-API (TLSContext) server and client on 127.0.0.1. */
public final class DirectTLS {

    private DirectTLS() {
    }

    /** A context holding an RSA (or EC, with a curve name) identity; returns the context and its certificate. */
    public static TLSContext serverContext(String alg, Object param, X509Certificate[] certOut) {
        KeyPair kp = TestCerts.keyPair(alg, param);
        X509Certificate cert = TestCerts.selfSigned(kp, "CN=localhost");
        TLSContext ctx = new TLSContext();
        ctx.addAuthChain(new X509Certificate[] {cert}, kp.getPrivate());
        if (certOut != null) {
            certOut[0] = cert;
        }
        return ctx;
    }

    /** A client context trusting cert, sending a TLS 1.2 hello (the default SSL2-format hello carries no extensions). */
    public static TLSContext clientContext(X509Certificate trusted) throws Exception {
        TLSContext ctx = new TLSContext();
        ctx.setHelloProtocol("TLS1.2");
        ctx.addTrustedCertificate(trusted);
        return ctx;
    }

    /** The two ends of one connection, after both sides' work has run. */
    public static final class Pair {
        public TLSConnection client;
        public TLSConnection server;
    }

    /**
     * Connects a client from cctx to a server from sctx over a loopback socket; serverSide and clientSide
     * run on their connection (server in its own thread). Errors of either side are rethrown.
     */
    public static Pair run(TLSContext sctx, TLSContext cctx, Consumer<TLSConnection> serverSide,
                           Consumer<TLSConnection> clientSide) throws Exception {
        return run(sctx, cctx, null, serverSide, clientSide);
    }

    public static Pair run(TLSContext sctx, TLSContext cctx, java.io.Serializable peerID,
                           Consumer<TLSConnection> serverSide, Consumer<TLSConnection> clientSide) throws Exception {
        return run(sctx, cctx, peerID, o -> o, serverSide, clientSide);
    }

    /** serverOut wraps the server's socket output (e.g. to watch its records). */
    public static Pair run(TLSContext sctx, TLSContext cctx, java.io.Serializable peerID,
                           java.util.function.UnaryOperator<java.io.OutputStream> serverOut,
                           Consumer<TLSConnection> serverSide, Consumer<TLSConnection> clientSide) throws Exception {
        Pair p = new Pair();
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<Void> srv = CompletableFuture.runAsync(() -> {
                try (Socket s = ss.accept()) {
                    s.setSoTimeout(20000);
                    p.server = sctx.getServerConnection(s.getInputStream(), serverOut.apply(s.getOutputStream()), null);
                    serverSide.accept(p.server);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            try (Socket s = new Socket("127.0.0.1", ss.getLocalPort())) {
                s.setSoTimeout(20000);
                p.client = cctx.getClientConnection(s.getInputStream(), s.getOutputStream(), peerID);
                clientSide.accept(p.client);
                srv.get(30, TimeUnit.SECONDS);
            }
        }
        return p;
    }

    /** Reads exactly n bytes from the connection's stream. */
    public static byte[] read(TLSConnection c, int n) {
        try {
            byte[] b = new byte[n];
            int off = 0;
            while (off < n) {
                int r = c.getInputStream().read(b, off, n - off);
                if (r < 0) {
                    throw new java.io.EOFException();
                }
                off += r;
            }
            return b;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static void write(TLSConnection c, byte[] b) {
        try {
            c.getOutputStream().write(b);
            c.getOutputStream().flush();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Server side: echoes n bytes back. */
    public static Consumer<TLSConnection> echo(int n) {
        return c -> write(c, read(c, n));
    }

    /** Client side: sends msg, checks it comes back. */
    public static Consumer<TLSConnection> ping(byte[] msg) {
        return c -> {
            write(c, msg);
            if (!java.util.Arrays.equals(msg, read(c, msg.length))) {
                throw new IllegalStateException("echo differs");
            }
        };
    }

    /** An output stream that notes the content type and length of each TLS record passing through. */
    public static final class RecordWatch extends java.io.FilterOutputStream {
        public final java.util.List<int[]> records = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Every byte written, in order. */
        public final java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        private final byte[] head = new byte[5];
        private int inHead;
        private int bodyLeft;

        public RecordWatch(java.io.OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws java.io.IOException {
            out.write(b);
            raw.write(b);
            if (bodyLeft > 0) {
                bodyLeft--;
                return;
            }
            head[inHead++] = (byte) b;
            if (inHead == 5) {
                inHead = 0;
                bodyLeft = ((head[3] & 0xff) << 8) | (head[4] & 0xff);
                records.add(new int[] {head[0] & 0xff, bodyLeft});
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws java.io.IOException {
            for (int i = 0; i < len; i++) {
                write(b[off + i]);
            }
        }

        /** Lengths of the records of one content type (23: application data). */
        public int[] lengths(int type) {
            return records.stream().filter(r -> r[0] == type).mapToInt(r -> r[1]).toArray();
        }
    }
}
