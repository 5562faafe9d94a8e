package welredex.ultralite.runtime;

import welredex.debug.Dbg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

////////////////////////////////////////////////////////////////////////////////
/// @class UlHttpsStream UlHttpsStream.java
/// @brief UltraLite HTTPS stream implementation class
/// @details
/// This class contains methods for creating and using an UltraLite HTTPS
/// stream.
////////////////////////////////////////////////////////////////////////////////

public class UlHttpsStream extends UlSecureRSASocketStream {

static final boolean DUMP_CALLS = false;

/**
 * Returns null when the stream parameters cannot be applied, so callers must treat null as a
 * failed stream creation.
 */
public UlStreamData create(String stream_parms, Object stmt)
{
    UlSecureSocketStreamBase.SecureSocketData hcslData = new UlHttpsStream.HttpsData();
    hcslData.setStmt( (UlSyncStmt) stmt );
    if (!initialize(hcslData, stream_parms)) {
        hcslData = null;
    }
    return hcslData;
}

//
/// UlHttpsStream::HttpsData
//
protected static class HttpsData extends UlSecureSocketStreamBase.SecureSocketData {
    static String	HTTP_1_0 = "1.0";
    static String	HTTP_1_1 = "1.1";
    /**
     * This is the default socket port. It stays the default even when a proxy is used, because it
     * is swapped into _synch_port.
     */
    private static int 		DEFAULT_HTTP_PORT = 443;
    private static String 	DEFAULT_HTTP_VERSION = HTTP_1_1;
    private static String	DEFAULT_URL_SUFFIX = "Mobilink/";
    static int				HTTP_CHUNKED = 0;
    static int				HTTP_FIXED_LENGTH = 1;

    /** defines the version of the HTTP protocol to be used */
    protected String _http_version;
    /** defines the default start point */
    protected String _url_suffix;
    /** whether using proxy */
    protected boolean _using_proxy;
    /** host of the synchronization server */
    protected InetAddress _synch_host;
    /** port to the synchronization server */
    protected int _synch_port;
    /** client id sent in the ml-client-id header */
    protected String _client_id;
    /** whether to use a persistent connection */
    protected boolean _default_persistent_conn;
    /** the default packet type the client will use */
    protected int _default_packet_type;

    /** constructs the httpsData object */
    HttpsData()
    {
        // The true argument is passed to the secure socket base. Everything below overrides the
        // base defaults before getOptions runs.
        super(true);
        // default port number
        _port_number = DEFAULT_HTTP_PORT;

        // default http version number
        _http_version = DEFAULT_HTTP_VERSION;

        // default url suffix
        _url_suffix = DEFAULT_URL_SUFFIX;

        // not using proxy
        _using_proxy = false;

        //when not using a proxy same as the _port_number
        _synch_port = _port_number;

        // when not using a proxy same as the _server_name
        _synch_host = _server_name;

        // default for _client_id is null
        _client_id = null;

        // default for _default_persistent_conn is false (indicates no persistent connection by default)
        _default_persistent_conn = false;

        // default for _default_packet_type is HTTP_FIXED_LENGTH
        _default_packet_type = HTTP_FIXED_LENGTH;
    }

    /** opens a connection */
    public UlStreamConnection open()
    {
        return UlSocketStream.SocketConnection.open(this);
    }

    public String getHostLine()
    {
    	StringBuffer b = new StringBuffer();
    	b.append("Host: ");
    	b.append(_synch_host.getHostAddress());
    	b.append(":");
    	b.append(_synch_port);
        return b.toString();
    }

    /** obtains the connection options */
    /* returns true if the options were retrieved successfully, false otherwise */
    protected boolean getOptions( String options )
    {
      if (!super.getOptions( options ))
      {
            return(false);
      }
      // without a proxy the Host line names the host and port just read
      _synch_port = _port_number;
      _synch_host = _server_name;

      boolean retySocketData = false;
      // A null option string keeps every default and reports success.
      if ( options == null ) return(true);		// use defaults
      UlStreamAttributes stream_attrs = new UlStreamAttributes();
      if (!stream_attrs.initialize(options)) {
          return retySocketData;
      }

    try
    {
    // Only "1.0" and "1.1" are accepted. Any other version fails the whole option parse.
    String version = stream_attrs.getValue( "version");
    if ( version != null ) {
      if ( (version.equals(HTTP_1_0)) ) {
        _http_version = HTTP_1_0;
      } else if ( version.equals(HTTP_1_1) ) {
        _http_version = HTTP_1_1;
      } else {
      	return(false);
      }
    }

    String proxy_port = stream_attrs.getValue( "proxy_port" );
    if ( proxy_port != null )
    {
      _using_proxy = true;
      // A non-numeric proxy_port throws NumberFormatException, and only UnknownHostException is
      // caught below.
      _synch_port = Integer.parseInt( proxy_port );
    }

    String proxy_host = stream_attrs.getValue( "proxy_host" );
    if ( proxy_host != null )
    {
      _using_proxy = true;
      _synch_host = InetAddress.getByName( proxy_host );
    }

    String url_suffix= stream_attrs.getValue( "url_suffix" );
    if ( url_suffix != null )
    {
      _url_suffix = url_suffix;
    }

    // with a proxy the socket connects to the proxy and the synchronization server goes into the URL
    if ( _using_proxy == true )
    {
      int tempPort = _synch_port;
      _synch_port = _port_number ;
      _port_number = tempPort;

      InetAddress temp2 = _synch_host;
      _synch_host = _server_name;
      _server_name =  temp2;
    }

    // find "_client_id_" option
    String client_id = stream_attrs.getValue( "_client_id_" );
    if ( client_id != null )
    {
      _client_id = client_id;
    }

    // find _default_persistent_conn parameter
    // if _default_persistent_conn is true, a persistent connection is used
    String s_persistent = stream_attrs.getValue( "persistent" );
    if ( s_persistent != null )
    {
      // Values other than true or false, in any case, leave the current setting unchanged.
      if ( s_persistent.equalsIgnoreCase("true"))
        _default_persistent_conn = true;
      else if ( s_persistent.equalsIgnoreCase("false"))
        _default_persistent_conn = false;
    }

    // find _default_packet_type parameter
    String s_packetType = stream_attrs.getValue( "content_type" );
    if ( s_packetType != null )
    {
      // Values other than chunked or fixed, in any case, leave the current packet type unchanged.
      if ( s_packetType.equalsIgnoreCase("chunked"))
        _default_packet_type = HTTP_CHUNKED;
      else if ( s_packetType.equalsIgnoreCase("fixed"))
        _default_packet_type = HTTP_FIXED_LENGTH;
    }
    retySocketData = true;
    } catch (UnknownHostException e) {
    ((UlSocketStream.SocketData) this).diagnoseError(e);
    retySocketData = false;
    }

    return(retySocketData);
  }

    /** allocates a socket connection */
    /* returns the created socket connection or null if an error occurred */
    protected UlSocketStream.SocketConnection createConnection(Socket p_socket, InputStream p_input, OutputStream p_output)
    {
      // the secure connection is layered on top of the plain socket
      _secureSocket = createSecureConnection( p_socket );
      if ( _secureSocket == null )
        return (null);

      // get the streams of the secure socket
      try{
      p_input =  _secureSocket.getInputStream();
      p_output = _secureSocket.getOutputStream();
      }catch(IOException e){
        ((UlSocketStream.SocketData) this).diagnoseError(e);
        return (null);
      }

      return( new HttpsConnection(_secureSocket, p_input, p_output, this) );
    }

    /* @return the URL used in the request line */
    protected String generateURL()
    {
        String url = null;

      if( _using_proxy )
      	url = new StringBuffer()
          .append("http://")
          .append(_synch_host.getHostAddress())
          .append(":")
          .append(_synch_port)
          .append("/")
          .append(_url_suffix)
          .toString();
      else
      	url = new StringBuffer()
          .append("/")
          .append(_url_suffix)
          .toString();

      return(url);
    }
  };

/// UlHttpsStream::HttpsConnection

protected static class HttpsConnection extends UlSecureSocketStreamBase.SecureSocketConnection {

  private int _state;                           //!< current states. values are below, e.g. HTTP_READY etc.
  private int _header_type;                     //!< type of the HTTP header received (HTTP_GET etc.)
  private int _chunk_length;                    //!< the length of the current chunk being received
  private boolean _chunk_len_received;                  //!< true if the chunk length was received
  private int _max_chunk_length;                //!< maximum chunk length
  private int _max_request_length;              //!< maximum request length
  private boolean _last_chunk_crlf;                     //!< whether a CRLF follows the last (zero-length) chunk
  private boolean _persistent_conn;                     //!< whether to use a persistent connection
  private int _http_packet_type;                //!< whether to send the next packet in chunked/fixed-length
  private boolean _header_has_chunked;                  //!< indicates whether the current header has "Transfer-Encoding: chunked"
  private boolean _reads_complete;                      //!< true once the terminating zero-length packet has been read
  protected HttpCookie _conn_cookie;                   //!< used to store cookies coming from the HTTP reply header

  public static final int HTTP_READY = 0;
  public static final int HTTP_RECEIVE_HEADER = 1;
  public static final int HTTP_RECEIVE_CHUNK_LENGTH = 2;
  public static final int HTTP_RECEIVE_DATA = 3;
  public static final int HTTP_SEND_HEADER = 4;
  public static final int HTTP_SEND_CHUNK_LENGTH = 5;
  public static final int HTTP_SEND_DATA = 6;
  public static final int HTTP_ERROR = -1;

  public static final int HTTP_GET = 1;
  public static final int HTTP_POST = 2;
  public static final int HTTP_REPLY = 3;

  /**
   * CR LF, the line terminator for HTTP header lines and chunk framing.
   */
  public static final byte[] CRLFBytes = {'\r','\n'};

  /**
   * Characters that separate header words in receiveWord. The colon is included, so
   * "Content-Length:" arrives as "Content-Length".
   */
  public static final String HTTP_DELIMITERS = " \t\r:,(){}" ;
  public static final String HTTP_CRLF = new String(CRLFBytes,0,2); // = "\r\n" ;

  public static final String HTTP_SCODE_OK = "200";
  public static final String HTTP_SCODE_NO_CONTENT = "204";
  public static final String HTTP_KEYWORD_OK = "OK";
  public static final String HTTP_KEYWORD_NO_CONTENT = "No Content";
  public static final String HTTP_KEYWORD_GET = "GET";
  public static final String HTTP_KEYWORD_POST = "POST";
  public static final String HTTP_KEYWORD_CONTENT_TYPE = "Content-Type";
  public static final String HTTP_KEYWORD_CONTENT_LENGTH = "Content-Length";
  public static final String HTTP_KEYWORD_TRANSFER_ENCODING = "Transfer-encoding";
  public static final String HTTP_KEYWORD_CHUNKED = "chunked";
  public static final String HTTP_KEYWORD_USER_AGENT = "User-Agent";
  public static final String HTTP_KEYWORD_SET_COOKIE = "Set-Cookie";
  public static final String HTTP_KEYWORD_SERVER= "Server";
  public static final String HTTP_KEYWORD_EXPIRES= "Expires";
  public static final String HTTP_KEYWORD_DATE= "Date";
  public static final String HTTP_KEYWORD_CONNECTION = "Connection";
  public static final String HTTP_KEYWORD_PROXY_CONNECTION = "Proxy-Connection";
  public static final String HTTP_KEYWORD_KEEP_ALIVE = "Keep-Alive";
  public static final String HTTP_KEYWORD_CLOSE = "close";
  public static final String HTTP_KEYWORD_PRAGMA = "Pragma";
  public static final String HTTP_KEYWORD_CACHE_CONTROL = "Cache-Control";
  public static final String HTTP_KEYWORD_NO_CACHE = "no-cache";
  public static final String HTTP_KEYWORD_HOST = "Host";
  public static final String HTTP_KEYWORD_ML_CLIENT_ID = "ml-client-id";
  public static final String HTTP_KEYWORD_COOKIE = "Cookie";
  public static final int HEADER_SIZE = 1024;
  public static final int HTTP_MAX_SPACKET_SIZE = 512;

  /** construction */

  protected HttpsConnection( Socket s, InputStream in, OutputStream out, UlSocketStream.SocketData sdb ){
    super( s, in, out, sdb);
       HttpsData hdb = (HttpsData) sdb;
       _state = HTTP_READY;
       _chunk_length = 0;
       _last_chunk_crlf = true;
       _reads_complete = false;

       // HTTP 1.0 gets a maximum request length of 0, while 1.1 is effectively unbounded at
       // Integer.MAX_VALUE.
       if (hdb._http_version.equals(HttpsData.HTTP_1_0)) {
         _max_request_length = 0;
         _max_chunk_length = 0x7FFFFFFF;
       } else  {
         _max_request_length = 0x7FFFFFFF;
         _max_chunk_length = 0x7FFFFFFF;
       }
       // every connection starts with a new cookie with no values
       _conn_cookie = new HttpCookie();

       _persistent_conn = hdb._default_persistent_conn;
       _http_packet_type = hdb._default_packet_type;
    }

    /**
     * Finishes whatever exchange is in progress before closing the socket. A pending send is
     * terminated with an empty message and the reply header is read, while a pending receive is
     * drained to its final chunk. The result is true only if that step and the base close both
     * succeed.
     */
    public boolean close()
    {
      boolean result = false;

      switch (_state) {
      case HTTP_READY:
          // nothing to do, ready for next session
          result = true;
          break;
      case HTTP_SEND_HEADER:
      case HTTP_SEND_CHUNK_LENGTH:
        try{
        HttpsData hdb = (HttpsData) this._data;

        boolean bDataSent = false;
        switch (_state) {
        case HTTP_READY:
    	  bDataSent = true;
          break;
        case HTTP_SEND_HEADER:
          // send a fixed length message holding only the 2-byte zero length
          if ( !sendPOSTHeader(2)) break;
          socketSend( new byte[2] );
          bDataSent = true;
          break;

        case HTTP_SEND_DATA:

          break;

        case HTTP_SEND_CHUNK_LENGTH:
          // a 2-byte chunk holding the zero length
          socketSend( Integer.toHexString(2).getBytes() );
          socketSend( CRLFBytes );
          socketSend( new byte[2] );
          socketSend( CRLFBytes);

          // the final 0-length chunk
          socketSend( Integer.toHexString(0).getBytes()  );
          socketSend( CRLFBytes );
          socketSend( CRLFBytes );

          bDataSent = true;

          break;
        default:
        }

        // after the reply header is received, the connection is ready again
        if( bDataSent && receiveHeader( hdb ) && _header_type == HTTP_REPLY ) _state = HTTP_READY;
        result = bDataSent;
        }catch(IOException e){ result = false; }
        break;
      case HTTP_RECEIVE_HEADER:
      case HTTP_RECEIVE_CHUNK_LENGTH:
        try{
        result = endReceive();
        }catch(IOException e){ result = false; }

        break;
      default:
      }
        return( super.close() && result );
      }

      /**
       * Flushes buffered writes as one message and terminates it. Once in HTTP_ERROR, it always
       * returns false without touching the socket.
       */
      public boolean end()
      {
        boolean	result = false;
        if( _state == HTTP_ERROR ) return( result );
        try {
          //empty output buffer of socket connection
          boolean	writes_required = false;
          if( _state != HTTP_ERROR && _data._size > 0  )
          {
            // The send call frames the buffered bytes into 2-byte-length packets. The buffer is
            // emptied only if the send succeeds.
            try{ send( _data._buffer, 0, _data._size );
              _data._size = 0;					// reset pointer of unflushed writes
              writes_required = true;
            }catch( IOException e)
            {
              _data.diagnoseError( e );
              _state = HTTP_ERROR;
            }
          }
          // The terminating step runs only when data was actually written and the flush succeeded.
          // Otherwise end returns false.
          if( writes_required && flush() )
          {
          HttpsData hdb = (HttpsData) this._data;

          boolean bDataSent = false;
          switch (_state) {
          case HTTP_READY:
      	  bDataSent = true;
            break;
          case HTTP_SEND_HEADER:
            // send a fixed length message holding only the 2-byte zero length
            if ( !sendPOSTHeader(2)) break;
            socketSend( new byte[2] );
            bDataSent = true;
            break;
          case HTTP_SEND_DATA:

            break;
          case HTTP_SEND_CHUNK_LENGTH:
            // a 2-byte chunk holding the zero length
            socketSend( Integer.toHexString(2).getBytes() );
            socketSend( CRLFBytes );
            socketSend( new byte[2] );
            socketSend( CRLFBytes);

            // the final 0-length chunk
            socketSend( Integer.toHexString(0).getBytes()  );
            socketSend( CRLFBytes );
            socketSend( CRLFBytes );

            bDataSent = true;

            break;
          }

          // after the reply header is received, the connection is ready again
          if( bDataSent && receiveHeader( hdb ) && _header_type == HTTP_REPLY ) _state = HTTP_READY;
          result = bDataSent;
        }}catch(IOException e){
          _data.diagnoseError( e );
          _state = HTTP_ERROR;
        }
        return( result );
      }

        /** overridden functions */
    public int read( byte[] buffer, int start, int count ) {
      int count_used = count;
      try
      {
        if( _state == HTTP_ERROR )
        {
          throw new IOException("synchronization protocol failure: http read error");
        }
        // Once the zero-length packet has been seen, reads return 0 until the next send resets
        // _reads_complete.
        if( _reads_complete )
        {
          return( 0 );
        }

        while( true )
        {
          if( _data._size == 0 ) {
            // each packet starts with a 2-byte length, a zero length ends the message
            int h = receive();
            if( h == -1 ) throw new IOException("premature end of socket stream");
            int l = receive();
           if( l == -1 ) throw new IOException("premature end of socket stream");
            // The length is a big-endian 16-bit value. For example, h=0x01 and l=0xF4 give 500.
            _data._size = (short)((h<<8)+l);
            if( _data._size == 0 )
            {
              _reads_complete = true;
              break;
            }
          }

          // Never asks for more than the current packet holds or the caller still wants, so a
          // packet may be consumed across several read calls.
          int count_to_receive = _data._size;
          if (count_to_receive > count) {
            count_to_receive = count;
          }
          int incoming = receive( buffer, start, count_to_receive );
          if( incoming == 0 )
                {
            throw new IOException("synchronization protocol failure: too few bytes");
          }
          _data._size -= incoming;
          count = count - incoming;
          if (count <= 0) break;
          start = start + incoming;
        }
      }
      catch (IOException ioe)
      {
        _data.diagnoseError( ioe );
      }

      return (count_used - count);
    }

    /** data is collected in the buffer and sent in packets of up to 512 bytes */
    public boolean write( byte[] buffer, int count )
    {
      boolean write_ok = false;
      int write_offset = 0;
      int data_size = _data._size;

      // A connection in error refuses all writes.
      if ( _state == HTTP_ERROR ) return write_ok;

      while ( true )
      {
          if (data_size >= HTTP_MAX_SPACKET_SIZE)
          {
            // send data because we have to.
            _data._size = (short)data_size;
            data_size = 0;
            try {
              if (_data._size != 0 )
                send( _data._buffer, 0, _data._size);
              _output.flush();
            } catch (IOException e) {
              _data.diagnoseError(e);
              _state = HTTP_ERROR;
              break;
            }
            _data._size = 0;
          }

          _data._buffer[data_size++] = buffer[write_offset++];
          if (write_offset >= count) {
            // everything written
            write_ok = true;
            break;
          }
      }
      // The count is stored back even after an error, so end sees what is still buffered.
      _data._size = (short)data_size;
      return( write_ok );
    }

    public boolean writeByte( byte b ) {
      byte [] buf = new byte[1];
      buf[0] = b;
      return write(buf, buf.length);
    }

    /** protected methods */

    protected void send( byte[] buffer, int start, int count ) throws IOException
    {
      String errorCmd = "Error sending HTTP stream";
      int data_left = count;
      HttpsData hdb = (HttpsData) this._data;
      int bytes_to_send = 0;

      byte[]	bytes_left = new byte[2];
      while( data_left > 0 )
      {
        // size of the body including the 2-byte length of every packet
        int header_size = data_left + 2*((data_left - 1 - ((data_left-1) % HTTP_MAX_SPACKET_SIZE))/HTTP_MAX_SPACKET_SIZE + 1);
        switch (_state) {
      case HTTP_RECEIVE_HEADER:
      case HTTP_RECEIVE_CHUNK_LENGTH:
        // A receive still in progress must be drained before a new request can be sent on the
        // connection.
        if( !endReceive() ) { _state = HTTP_ERROR; continue; }
      case HTTP_READY:

        // reset the reads
        _reads_complete = false;
        _state = HTTP_SEND_HEADER;
      case HTTP_SEND_HEADER:

        // send the header info
        if( !sendPOSTHeader( header_size )) { _state = HTTP_ERROR; continue; }
        // next state depends on whether this is chunked or not
        if( _http_packet_type == HttpsData.HTTP_FIXED_LENGTH )
        {
          _state = HTTP_SEND_DATA;
          continue;
        }
        _state = HTTP_SEND_CHUNK_LENGTH;
      case HTTP_SEND_CHUNK_LENGTH:

        // send the length of the current chunk
        socketSend( Integer.toHexString(header_size).getBytes() );
        socketSend( CRLFBytes );
        // switch to sending data
        _state = HTTP_SEND_DATA;
        break;
      case HTTP_SEND_DATA:

        break;
      default:
        throw new IOException(errorCmd);
      }

      while( data_left > 0 )
      {
        // each packet is preceded by its 2-byte length
        bytes_to_send = (data_left>HTTP_MAX_SPACKET_SIZE)? HTTP_MAX_SPACKET_SIZE : data_left;
        // The length is written high byte first, matching what read expects. For example, 512 is
        // sent as 0x02 0x00.
        bytes_left[0] = (byte)(bytes_to_send >> 8);
        bytes_left[1] = (byte)(bytes_to_send );
        socketSend( bytes_left, 0, 2 );
        flush();
        socketSend(buffer, start, bytes_to_send);
        data_left -= bytes_to_send;
        start += bytes_to_send;
      }

      // A chunked body stays open for more chunks. A fixed-length body is complete, so its reply
      // header is read right away.
      if ( _http_packet_type == HttpsData.HTTP_CHUNKED) {
        socketSend(CRLFBytes);
        _state = HTTP_SEND_CHUNK_LENGTH;
      } else {
        //read the reply header
        receiveHeader( hdb );
        if( _header_type != HTTP_REPLY ) { _state = HTTP_ERROR; continue; }
        _state = HTTP_SEND_HEADER;       // back to start
      }
      }
      if ( _state == HTTP_ERROR ) throw new IOException(errorCmd);
    }

    /**
         * Receives a single byte.
         *
         * @return the byte as a value from 0 to 255, or the result of the
         *         underlying receive if no byte was received.
         * @throws IOException
         */
    protected int receive() throws IOException {
          int result = 0;
          byte[] ba = new byte[1];

                result = receive( ba );

                if( result == 1 ) {
                        result = ba[ 0 ];

                        if( result < 0) result += 256;
                }

        return(result);
    }

    /**
         * @param b the buffer into which the data is received
         * @param bo the start offset of the data.
         * @param len the number of bytes to receive.
         * @return The number of bytes requested.
         * @throws IOException
         */
    protected int receive( byte[] b, int bo, int len )  throws IOException {
        HttpsData hdb = (HttpsData) this._data;
        int count_total = len;
        String errorCmd = "Error receiving HTTP stream";
        while( len > 0 )
        {
          switch (_state) {
      case HTTP_SEND_HEADER:
      case HTTP_SEND_CHUNK_LENGTH:
        {
          // finish the pending request before reading the reply
          boolean bDataSent = false;
          switch (_state) {
          case HTTP_READY:
        bDataSent = true;
            break;
          case HTTP_SEND_HEADER:
            // send a fixed length message holding only the 2-byte zero length
            if ( !sendPOSTHeader(2)) break;
            socketSend( new byte[2] );
            bDataSent = true;
            break;

          case HTTP_SEND_DATA:

            break;

          case HTTP_SEND_CHUNK_LENGTH:
            // a 2-byte chunk holding the zero length
            socketSend( Integer.toHexString(2).getBytes() );
            socketSend( CRLFBytes );
            socketSend( new byte[2] );
            socketSend( CRLFBytes);

            // the final 0-length chunk
            socketSend( Integer.toHexString(0).getBytes()  );
            socketSend( CRLFBytes );
            socketSend( CRLFBytes );

            bDataSent = true;

            break;
          default:
          }

          if( bDataSent && receiveHeader( hdb ) && _header_type == HTTP_REPLY ) _state = HTTP_READY;
        }

      case HTTP_READY:
        _state = HTTP_RECEIVE_HEADER;
      case HTTP_RECEIVE_HEADER:

        if( !beginReceive() ) { _state = HTTP_ERROR; continue; }

        // next state depends on whether this is chunked or not
        if( _http_packet_type == HttpsData.HTTP_FIXED_LENGTH )
        {
          _state = HTTP_RECEIVE_DATA;
          continue;
        }
        _state = HTTP_RECEIVE_CHUNK_LENGTH;
      case HTTP_RECEIVE_CHUNK_LENGTH:
        {
          // read the hexadecimal chunk length up to the end of the line
          boolean found_number = false;
          int chunk_length = 0;
          while( true ) {
            int c = socketReceive();
            if( c == -1 )
            {
              chunk_length = -1;
              break;
            }
            if( c >= '0' && c <= '9' )
            {
              found_number = true;
              // The chunk size is parsed as hexadecimal until the newline. Only lowercase letters
              // are accepted, and any other character, such as CR or an extension, is skipped. For
              // example, "1a\r\n" gives 26.
              chunk_length = chunk_length * 16 + c - '0';
              continue;
            }
            if( c >= 'a' && c <= 'f' )
            {
              found_number = true;
              chunk_length = chunk_length * 16 + 10 + c - 'a';
              continue;
            }
            if( c == '\n' ) break;
            // otherwise, don't do anything with this
          }
          Dbg.assert_( found_number );
          _chunk_length = chunk_length;
          // A zero-length chunk ends the reply body. The connection then needs a new GET,
          // signalled by moving back to HTTP_RECEIVE_HEADER.
          if( _chunk_length == 0 )
          {
            if( _last_chunk_crlf )
            {
              boolean bCRLF = false;
              if( socketReceive() == CRLFBytes[0] && socketReceive() == CRLFBytes[1] )
                bCRLF = true;
              if( !bCRLF )
              {
                _state = HTTP_ERROR;
                errorCmd = "Error reading end of chunk data in HTTP response";
                continue;
              }
            }
            _state = HTTP_RECEIVE_HEADER;
            continue;
          } else {
            _state = HTTP_RECEIVE_DATA;
          }
          break;
        }

      case HTTP_RECEIVE_DATA:

        break;

      default:
        throw new IOException(errorCmd);
          }

        // receive the minimum of what the chunk holds and what was requested
        int size = (len > _chunk_length) ? _chunk_length : len;

        int err = socketReceive(b, bo, size);
        if( err != size) {_state = HTTP_ERROR; continue;}

        // data has been received...
        len = len - size;
        bo = bo + size;
        _chunk_length = _chunk_length - size;
        if (_chunk_length == 0)
        {
          if( _http_packet_type == HttpsData.HTTP_CHUNKED )
          {
            // remove the trailing CR/LF
            boolean bCRLF = false;
            // Each chunk's data is followed by CR LF, which must be consumed before the next size
            // line can be read.
            if( socketReceive() == CRLFBytes[0] && socketReceive() == CRLFBytes[1] )
              bCRLF = true;
            if( !bCRLF )
            {
              _state = HTTP_ERROR;
              errorCmd = "Error reading end of chunk data in HTTP response";
              continue;
            }
            _state = HTTP_RECEIVE_CHUNK_LENGTH;
          } else _state = HTTP_RECEIVE_HEADER;
        }
      } //end while

                if( _state == HTTP_ERROR ) throw new IOException(errorCmd);
                return count_total;
    }

    /* local methods */
/* what this method needs to do:
 * 1) send the header for the GET
 * 2) receive the reply header
 **/
  private boolean beginReceive() throws IOException
    {
      boolean rtcode = false;
      HttpsData hdb = (HttpsData) this._data;

      boolean retValue = true;
      HttpsData hdb2 = (HttpsData) this._data;
      String hotline = hdb2._http_version;

      // without a persistent connection, reconnect so the cookie is sent on a new connection
      if (!_persistent_conn)
      {
        if (_conn_cookie != null)
        {
          if (_conn_cookie._isCookieSet) {
      if (!super.close() || !super.reopen()) {
        retValue = false;
      }
            Dbg.println("GET HEADER: RECONNECT SUCCESSFUL? " + retValue);
          }
        }
      }

    //Send GET request
      String httpPacket = new StringBuffer("GET ")
                                .append(hdb2.generateURL())
                                .append(" HTTP/")
                                .append(hotline)
                                .append(HTTP_CRLF)
                                .toString();
      httpPacket = new StringBuffer(httpPacket)
                                .append(SendCommReqHeader(hdb2))
                                .toString();
      httpPacket = new StringBuffer(httpPacket)
                                .append(HTTP_CRLF)
                                .toString();

      if( retValue )
      {
        Dbg.println("GET HEADER: " + httpPacket);
        socketSend( httpPacket.getBytes() );
        flush();
      }

      if( !retValue || !receiveHeader(hdb) || ( _header_type != HTTP_REPLY ) ) return(rtcode);
      rtcode = true;
      return(rtcode);
    }

    /**
     * Drains a pending reply so a new request can be sent. Only a final zero-length chunk, with
     * its trailing CR LF when expected, is accepted. The state becomes READY in every case, but
     * true needs the zero-length packet to have been read as well.
     */
    private boolean endReceive() throws IOException
    {
      if( _state == HTTP_READY ) return true;
      if( _state != HTTP_RECEIVE_CHUNK_LENGTH && _state != HTTP_RECEIVE_HEADER ) return false;

      boolean ok = true;
      if( _state == HTTP_RECEIVE_CHUNK_LENGTH )
      {
        // read the hexadecimal chunk length up to the end of the line
        boolean found_number = false;
        int chunk_length = 0;
        while( true ) {
          int c = socketReceive();
          if( c == -1 )
          {
            chunk_length = -1;
            break;
          }
          if( c >= '0' && c <= '9' )
          {
            found_number = true;
            chunk_length = chunk_length * 16 + c - '0';
            continue;
          }
          if( c >= 'a' && c <= 'f' )
          {
            found_number = true;
            chunk_length = chunk_length * 16 + 10 + c - 'a';
            continue;
          }
          if( c == '\n' ) break;
          // otherwise, don't do anything with this
        }
        Dbg.assert_( found_number );
        _chunk_length = chunk_length;
        // only the final 0-length chunk may follow
        if( _chunk_length != 0 )
        {
          ok = false;
        } else if( _last_chunk_crlf )
        {
          boolean bCRLF = false;
          if( socketReceive() == CRLFBytes[0] && socketReceive() == CRLFBytes[1] )
            bCRLF = true;
          if( !bCRLF ) ok = false;
        }
      }
      _state = HTTP_READY;

      return ( ok && _reads_complete );
  }

    /**
     * reads the next word of the header, skipping delimiters;
     * returns "\r" at the end of a line and null at the end of the stream
     **/
    private String receiveWord() throws IOException
    {
      String word = null;
      int c = _input.read();
      if (c != -1) {
        while (HTTP_DELIMITERS.indexOf((char) c, 0) != -1) c = _input.read();
        if (c == '\n') {
          word = "\r";
        } else {
          StringBuffer buffer = new StringBuffer(16);
          do {
            buffer.append((char) c);
            c = _input.read();
          } while (c != -1 && HTTP_DELIMITERS.indexOf((char) c, 0) == -1);
          word = buffer.toString();
        }
      }
      Dbg.println("RECEIVEWORD: " + word);
      return word;
    }

/**
     * receives and parses an HTTP header
     * @return returns true if the response is okay or false if otherwise
     **/
    private boolean receiveHeader(HttpsData hdb) throws IOException
          {
            boolean rc = true;
            String s = null;

      boolean bFirstWord = true;
      boolean bValid = true;
      // Framing flags are reset per header, so a Content-Length from an earlier reply does not
      // block chunked handling.
      _chunk_len_received = false;
      _header_has_chunked = false;
      while (true) {
        // get the next word
        if (s == null) s = receiveWord();
        String word = s;
        s = null;

        // check there was an error
        if (word == null) {
          rc = false;
          break;
        }

        // check for an EOL
        if (word == "\r") {
          // check if we've finished receiving the header
          if (bFirstWord) {
            // A blank line ends the header only if it is valid. After a 1xx interim status, it
            // instead starts the next header.
            if (bValid) {
              // an empty line indicates the end of the header
              break;
            }
            // an empty line after an interim header, read the next one
            bValid = true;
          }
          bFirstWord = true;
        } else if (bFirstWord) {
          // the first word of the line indicates the type of line
          if (word.equals(HTTP_KEYWORD_GET)) {
            _header_type = HTTP_GET;
            // set the persistent connection flag
            if (hdb._http_version.equals(HttpsData.HTTP_1_1)) {
              _persistent_conn = true;
            } else if (hdb._http_version.equals(HttpsData.HTTP_1_0)) {
              _persistent_conn = false;
            } else rc = false;
          } else if (word.equals(HTTP_KEYWORD_POST)) {
            _header_type = HTTP_POST;
            // set the persistent connection flag
            if (hdb._http_version.equals(HttpsData.HTTP_1_1)) {
              _persistent_conn = true;
            } else if (hdb._http_version.equals(HttpsData.HTTP_1_0)) {
              _persistent_conn = false;
            } else rc = false;
          } else if (word.equals("HTTP/1.1") ||
                     word.equals("HTTP/1.0")) {
            _header_type = HTTP_REPLY;

            // the status code follows the version
            s = receiveWord();
            word = s;
            if (word != null) {
              // A 1xx status is interim and is followed by another header. Any status outside 1xx
              // and 2xx fails the header.
              if (word.charAt(0)=='1') {
                bValid = false;
              } else if (word.charAt(0)!='2') rc = false;

              // A 204 reply carries no body, so the remaining length is zero.
              if (word.equals(HTTP_SCODE_NO_CONTENT)) _chunk_length = 0;
              s = null;
            }
          } else if (word.toLowerCase().equals(HTTP_KEYWORD_CONTENT_LENGTH.toLowerCase())) {
            // Transfer-Encoding chunked takes precedence over a Content-Length seen after it.
            if (!_header_has_chunked) {
            s = receiveWord();
            word = s;
            if (word != null) {
              if (Character.isDigit(word.charAt(0))) {
                int n = 0;
                int len = word.length();
                for (int i = 0; i < len; i++) {
                  Dbg.assert_(Character.isDigit(word.charAt(i)));
                  // The decimal length is accumulated. For example, "1004" gives 1004.
                  n = n * 10 + word.charAt(i) - '0';
                }
                _chunk_length = n;
              }
              _http_packet_type = HttpsData.HTTP_FIXED_LENGTH;
              s = null;
            }
            }
          } else if (word.equalsIgnoreCase (HTTP_KEYWORD_TRANSFER_ENCODING)) {
            s = receiveWord();
            word = s;
            if (word != null) {
              if (word.equalsIgnoreCase(HTTP_KEYWORD_CHUNKED)) {
                // for the payload of the packet, need to receive it in chunks
                _http_packet_type = HttpsData.HTTP_CHUNKED ;
                _header_has_chunked = true;
              } else rc = false;
              s = null;
            }
          } else if (_conn_cookie != null && !word.equals(HTTP_KEYWORD_CONNECTION)) {
            // Only the first cookie is kept. An unparsable Set-Cookie aborts the header with
            // false.
            if (!_conn_cookie._isCookieSet && word.equals(HTTP_KEYWORD_SET_COOKIE)) {
              word = receiveWord();
              if (word == null || !_conn_cookie.ParseCookie(word)) return false;
              s = null;
            } else if (word.equals(HTTP_KEYWORD_SERVER)) {
              word = receiveWord();
              // A Server value without "Mobilink" marks the header as not valid, so the next blank
              // line does not end it.
              if (word != null && word.indexOf("Mobilink")==-1) {
                bValid = false;
              }
              s = null;
            }
          } else if (word.equals(HTTP_KEYWORD_CONNECTION)) {
            s = receiveWord();
            if (s != null) {
              if (s.equals(HTTP_KEYWORD_CLOSE)) {
                _persistent_conn = false;
              } else if (s.equals(HTTP_KEYWORD_KEEP_ALIVE)) {
                _persistent_conn = true;
              }
              s = null;
            }
          }

          bFirstWord = false;
        }
      }
    return(rc);
}

    /**
     * builds the fields common to a POST or GET request
     * @return returns the string to be sent
     **/
    private String SendCommReqHeader(HttpsData hdb) throws IOException
          {
      String result_str = "";

            // on HTTP 1.1 connections there must be a Host line
            String hotline = new String(hdb._http_version);

      // The Host line is sent only for HTTP 1.1.
      if (hotline.equals(HttpsData.HTTP_1_1)) {
              result_str = new StringBuffer(result_str).append(hdb.getHostLine()).append(HTTP_CRLF).toString();
          }

          if( hdb._client_id != null ) {
              result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_ML_CLIENT_ID).append(": ").append(hdb._client_id).append(HTTP_CRLF).toString();
          }

          // the session cookie from an earlier reply
          if (_conn_cookie != null) {
            if (_conn_cookie._isCookieSet) {
              result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_COOKIE).append(": ").append(_conn_cookie._cookie_name).append("=").append(_conn_cookie._cookie_value).append(HTTP_CRLF).toString();
            }
          }

          result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_USER_AGENT).append(": UltraLite/3.0").append(HTTP_CRLF).toString();

            // specify the connection type
            // _persistent_conn is used by for both 1.0 and 1.1 connections
            if( _persistent_conn ) {
                   if (hotline.equals(HttpsData.HTTP_1_0)) {
                          result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_CONNECTION).append(": ").append(HTTP_KEYWORD_KEEP_ALIVE).append(HTTP_CRLF).toString();

               // check if we are using a proxy server
               if (hdb._using_proxy) {
                 result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_PROXY_CONNECTION).append(": ").append(HTTP_KEYWORD_KEEP_ALIVE).append(HTTP_CRLF).toString();
                       result_str = new StringBuffer(result_str).append("ml-connection").append(": ").append(HTTP_KEYWORD_CLOSE).append(HTTP_CRLF).toString();
               }

                   }
            } else {
               if (hotline.equals(HttpsData.HTTP_1_1)) {
               result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_CONNECTION).append(": ").append(HTTP_KEYWORD_CLOSE).append(HTTP_CRLF).toString();
               if (hdb._using_proxy) {
               result_str = new StringBuffer(result_str).append(HTTP_KEYWORD_PROXY_CONNECTION).append(": ").append(HTTP_KEYWORD_CLOSE).append(HTTP_CRLF).toString();
                     result_str = new StringBuffer(result_str).append("ml-connection").append(": ").append(HTTP_KEYWORD_CLOSE).append(HTTP_CRLF).toString();
              }
           }
          }

      return(result_str);
    }

    /**
     * sends the header of a POST request
     * @return boolean status, returns true if successful or false otherwise
     **/
    private boolean sendPOSTHeader(int length)  throws IOException
          {
            boolean rcode = true;
      String result_str = "";

            HttpsData hdb = (HttpsData)_data;

      // without a persistent connection, reconnect so the cookie is sent on a new connection
      if (!_persistent_conn)
      {
        if (_conn_cookie != null)
        {
          if (_conn_cookie._isCookieSet) {
      if (!super.close() || !super.reopen()) {
        rcode = false;
      }
          Dbg.println("POST HEADER: RECONNECT SUCCESSFUL? " + rcode);
      }
        }
      }

            // send the request line
          result_str = new StringBuffer("POST ").append(hdb.generateURL())
                                .append( " HTTP/")
                                .append(hdb._http_version)
                                .append(HTTP_CRLF)
                                .toString();

      result_str = new StringBuffer(result_str)
                .append( HTTP_KEYWORD_CONTENT_TYPE)
                .append( ": application/octet-stream")
                .append( HTTP_CRLF)
                .toString();

      result_str = new StringBuffer(result_str).append(SendCommReqHeader(hdb)).toString();

            // declares the content of the payload
          if( _http_packet_type	==  HttpsData.HTTP_CHUNKED ) {
          result_str = new StringBuffer(result_str).append("Transfer-Encoding").append(": ").append( HTTP_KEYWORD_CHUNKED).append(HTTP_CRLF).toString();
            } else if( _http_packet_type == HttpsData.HTTP_FIXED_LENGTH ) {
          result_str = new StringBuffer(result_str).append( HTTP_KEYWORD_CONTENT_LENGTH ).append( ": ").append( length ).append( HTTP_CRLF ).toString();
            } else {
          rcode = false;
            }

          // an empty line ends the header
          result_str = new StringBuffer(result_str).append(HTTP_CRLF).toString();

      if( rcode ) {
        Dbg.println("POST HEADER: " + result_str);
          socketSend( result_str.getBytes() );
          flush();
        }

            return(rcode);
    }

  /**
   * Holds the single session cookie echoed back on later requests.
   */
  protected static class HttpCookie {
    protected boolean _isCookieSet;                 //!< whether the cookie data has been set
    protected String _cookie_name;                  //!< the name of the cookie, e.g. JSESSIONID
    protected String _cookie_value;                 //!< the value of the cookie

    protected HttpCookie()
    {
      _isCookieSet = false;
      _cookie_name = "";
      _cookie_value = "";
    }

    /**
     * Accepts only a cookie named JSESSIONID with a non-empty value. For "JSESSIONID=abc; Path=/",
     * the value is "abc". "JSESSIONID=" and "JSESSIONID=;x" are rejected.
     */
    protected boolean ParseCookie(String cookie_line)
    {
      // find where the equal sign is located
      int nEqualsOffset = cookie_line.indexOf('=');

      if(nEqualsOffset == -1) return false;

      // check the name of the cookie received
      boolean b = cookie_line.regionMatches(0,"JSESSIONID",0,nEqualsOffset);
      if(!b) return false;

      // find the next ';' to find the end of the cookie value
      int nSemicolonOffset = cookie_line.indexOf(';');
      if(nSemicolonOffset == -1) {
        if((cookie_line.length()-nEqualsOffset)<=1) return false;
        _cookie_value = cookie_line.substring(nEqualsOffset+1);
      } else {
        if((nSemicolonOffset-nEqualsOffset)<=1) return false;
        _cookie_value = cookie_line.substring(nEqualsOffset + 1,nSemicolonOffset);
      }
      _cookie_name = cookie_line.substring(0,nEqualsOffset);
      _isCookieSet = true;

      return true;
    }
  }
}
}
