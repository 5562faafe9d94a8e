// Stand-in for UlSocketStream of the embedded database runtime (welredex.ultralite.runtime, a host
// program that is not in the tree and can't be had): a sync stream over a plain TCP socket. Its
// SocketData holds host, port and the write buffer; its SocketConnection sends and receives
// through the socket's streams.
package welredex.ultralite.runtime;

import welredex.debug.Dbg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/** A stream over a TCP socket; subclasses make the stream data with create. */
public abstract class UlSocketStream {

    /** Makes the stream data from the stream parameters, or returns null when they don't apply. */
    public abstract UlStreamData create(String stream_parms, Object stmt);

    /** Settings of a socket stream: parameters "host" and "port". */
    public static class SocketData extends UlStreamData {

        /** Size of the write buffer. */
        public static final int BUFFER_SIZE = 1024;

        /** host to connect to (default: the loopback address) */
        protected InetAddress _server_name;
        /** port to connect to */
        protected int _port_number;
        /** bytes collected for writing, or left to read of the current packet */
        protected int _size;
        /** the write buffer */
        protected byte[] _buffer;
        /** the last error seen on this stream */
        protected Exception _last_error;

        protected SocketData() {
            _server_name = InetAddress.getLoopbackAddress();
            _buffer = new byte[BUFFER_SIZE];
        }

        /** Reads "host" and "port"; false when a value is unusable. */
        protected boolean getOptions(String options) {
            if (options == null) {
                return true;
            }
            UlStreamAttributes attrs = new UlStreamAttributes();
            if (!attrs.initialize(options)) {
                return false;
            }
            try {
                String host = attrs.getValue("host");
                if (host != null) {
                    _server_name = InetAddress.getByName(host);
                }
                String port = attrs.getValue("port");
                if (port != null) {
                    _port_number = Integer.parseInt(port);
                }
                return true;
            } catch (IOException e) {
                diagnoseError(e);
                return false;
            } catch (NumberFormatException e) {
                diagnoseError(e);
                return false;
            }
        }

        /** Records an error of the stream. */
        public void diagnoseError(Exception e) {
            _last_error = e;
            Dbg.println("stream error: " + e);
        }

        public UlStreamConnection open() {
            return SocketConnection.open(this);
        }

        /** Makes the connection over a connected socket; null on failure. */
        protected SocketConnection createConnection(Socket p_socket, InputStream p_input, OutputStream p_output) {
            return new SocketConnection(p_socket, p_input, p_output, this);
        }
    }

    /** A connection over a socket. */
    public static class SocketConnection extends UlStreamConnection {

        protected Socket _socket;
        protected InputStream _input;
        protected OutputStream _output;
        protected SocketData _data;

        protected SocketConnection(Socket s, InputStream in, OutputStream out, SocketData data) {
            _socket = s;
            _input = in;
            _output = out;
            _data = data;
        }

        /** Connects a socket to the data's host and port and makes the connection over it. */
        public static UlStreamConnection open(SocketData data) {
            Socket s = null;
            try {
                s = new Socket(data._server_name, data._port_number);
                SocketConnection c = data.createConnection(s, s.getInputStream(), s.getOutputStream());
                if (c == null) {
                    s.close();
                }
                return c;
            } catch (IOException e) {
                data.diagnoseError(e);
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (IOException ignored) {
                    // already failed
                }
                return null;
            }
        }

        /** The socket the connection's streams are taken from, made over a fresh plain socket. */
        protected Socket layer(Socket plain) throws IOException {
            return plain;
        }

        /** Connects anew to the same host and port (after close). */
        public boolean reopen() {
            try {
                Socket s = layer(new Socket(_data._server_name, _data._port_number));
                _socket = s;
                _input = s.getInputStream();
                _output = s.getOutputStream();
                return true;
            } catch (IOException e) {
                _data.diagnoseError(e);
                return false;
            }
        }

        public boolean close() {
            try {
                _socket.close();
                return true;
            } catch (IOException e) {
                _data.diagnoseError(e);
                return false;
            }
        }

        public boolean flush() {
            try {
                _output.flush();
                return true;
            } catch (IOException e) {
                _data.diagnoseError(e);
                return false;
            }
        }

        public void socketSend(byte[] b) throws IOException {
            _output.write(b);
        }

        public void socketSend(byte[] b, int off, int len) throws IOException {
            _output.write(b, off, len);
        }

        /** One byte (0-255), or -1 at the end of the stream. */
        public int socketReceive() throws IOException {
            return _input.read();
        }

        /** Reads len bytes unless the stream ends first; returns the number read. */
        public int socketReceive(byte[] b, int off, int len) throws IOException {
            int got = 0;
            while (got < len) {
                int n = _input.read(b, off + got, len - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
            return got;
        }

        /** Sends data of the stream's protocol (here: as it is). */
        protected void send(byte[] buffer, int start, int count) throws IOException {
            socketSend(buffer, start, count);
        }

        /** Receives data of the stream's protocol (here: as it is). */
        protected int receive(byte[] b, int off, int len) throws IOException {
            return socketReceive(b, off, len);
        }

        protected int receive(byte[] b) throws IOException {
            return receive(b, 0, b.length);
        }

        public int read(byte[] buffer, int start, int count) {
            try {
                return receive(buffer, start, count);
            } catch (IOException e) {
                _data.diagnoseError(e);
                return 0;
            }
        }

        public boolean write(byte[] buffer, int count) {
            try {
                send(buffer, 0, count);
                return true;
            } catch (IOException e) {
                _data.diagnoseError(e);
                return false;
            }
        }

        public boolean writeByte(byte b) {
            return write(new byte[] {b}, 1);
        }

        public boolean end() {
            return flush();
        }
    }
}
