/*
 * Parses one X.509 certificate from a stream that holds either PEM text or raw encoded bytes.
 * engineGenerateCertificate reads the first 27 bytes and compares them with the BEGIN CERTIFICATE
 * header. On a match it joins the Base64 lines up to the END marker, decodes them and passes the
 * bytes to X509V3CertImpl. Otherwise it rewinds the stream and passes it on unchanged. The
 * collection and CRL methods always throw.
 */
package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.util.SSLLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.CertificateParsingException;
import java.util.Collection;

public class X509Factory extends CertificateFactorySpi {

    public Certificate
        engineGenerateCertificate( InputStream in )
            throws CertificateException {

        try {
            InputStream cert_stream = null;
            boolean Equals = false;
            BufferedInputStream buf = new BufferedInputStream( in, BUFFER_SIZE );

            String base64_pattern = new String(BASE64_PREAMBLE);
            byte[] first_bytes = new byte[base64_pattern.length()];
            byte[] base64_bytes = base64_pattern.getBytes();

            // The mark limit of 30 covers the 27 bytes read next, so reset in the non-PEM branch
            // returns to the very first byte.
            buf.mark(30);
            // 27 is the header's length, so PEM input fills first_bytes with exactly the BEGIN
            // marker.
            buf.read(first_bytes, 0, 27);

            // Both arrays are sized from the same header, so the loop alone decides the match.
            if(first_bytes.length == base64_bytes.length)
            {
                Equals = true;
                for(int i = 0; i < first_bytes.length; i++)
                {
                    if(first_bytes[i] != base64_bytes[i])
                    {
                        Equals = false;
                        break;
                    }
                }
            }

            if(Equals)
            {
                String cert = "";
                byte[] binary;
                BufferedReader reader = new BufferedReader(new InputStreamReader( buf ));
                boolean stop = false;

                do {
                    String line = reader.readLine();

                    if (line == null) {
                        throw new CertificateParsingException("Incomplete cert");
                    }

                    int index = -1;


                    // Text before the END marker on that line is kept, then reading stops and
                    // anything after the marker stays unread.
                    if ( (index = line.indexOf("-----END")) >= 0 )
                    {
                        line = line.substring(0, index);
                        stop = true;
                    }

                    cert = cert + line;
                } while (!stop);

                // readLine already dropped line breaks, and the MIME decoder skips any other
                // characters outside the Base64 alphabet.
                binary = java.util.Base64.getMimeDecoder().decode(cert);
                cert_stream = new ByteArrayInputStream(binary);
            }

            else
            {
                buf.reset();
                cert_stream = buf;
            }

            return new X509V3CertImpl(cert_stream);

        } catch( CertificateParsingException e ) {

            // Parse and I/O failures are both logged at level 3 and then rethrown as
            // CertificateException.
            SSLLog.log( 3, this, e );
            throw new CertificateException( e.toString() );

        } catch( IOException e ) {

            SSLLog.log( 3, this, e );
            throw new CertificateException( e.toString() );

        }

    }


    public Collection
        engineGenerateCertificates( InputStream in ) throws CertificateException {

        // Only single certificates are parsed here; the message is looked up in the resource
        // bundle.
        throw new CertificateException( Resources.getMessage( "260" ) );

    }

    public CRL
        engineGenerateCRL( InputStream is ) throws CRLException {

        throw new CRLException( Resources.getMessage( "261" ) );

    }

    public Collection
    engineGenerateCRLs( InputStream is )
    throws CRLException {

        throw new CRLException( Resources.getMessage( "262" ) );

    }

    /**
     * Initial buffer size only, since BufferedInputStream enlarges its buffer to honor the mark
     * limit.
     */
    private static final int      BUFFER_SIZE = 10;
    private static final String   BASE64_PREAMBLE = "-----BEGIN CERTIFICATE-----";
}
