package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Holds the identity information for one side or the other in a TLS handshake.
 * Authentication can be performed based on the contents of this message.
 */
final class CertificateMessage2 extends HandshakeMessage
{
    /**
     * The array of certificates that equate to the identity of the sender of
     * this certificate message.
     */
    private X509Certificate[] certificates;

    /**
     * Creates an instance of a <tt>CertificateMessage2</tt>.
     *
     * @param data The array of certificates to send to the peer.
     */
    CertificateMessage2(X509Certificate[] data)
    {
        certificates = data;
    }

    /**
     * Creates an instance of <tt>CertificateMessage2</tt> from an <tt>InputStream</tt>.
     *
     * @param strm The stream to read the certificate message from.
     * @throws IOException
     */
    CertificateMessage2(InputStream strm) throws IOException
    {
        Vector certVector = new Vector();
        int contentLength = EncodingUtil.readUint24(strm);
        if(contentLength > TLSConfig.getMaxRecordSize())
            throw new IOException(Resources.getMessage("275") + " " + TLSConfig.getMaxRecordSize());
        int bytesRead = 0;
        while(bytesRead < contentLength)
        {
            byte[] byteData = EncodingUtil.readVector24(strm, (contentLength - (bytesRead + 3)));
            if (byteData == null)
                throw new IOException(Resources.getMessage("276") + " " + TLSConfig.getMaxRecordSize());
            bytesRead += byteData.length + 3; // 3 is the vector 24 length;
            try
            {
                certVector.addElement(new X509V3CertImpl(byteData));
            }catch(CertificateException e)
            {
                throw new IOException(e.getMessage());
            }
        }
        certificates = new X509Certificate[certVector.size()];
        certVector.copyInto(certificates);
    }

    /**
     * Writes the certificate list; an empty list when there are no certificates.
     */
    void build()
    {
        if(certificates == null)
        {
            initBufferWithHeader(3);
            buffer.write(0);
            buffer.write(0);
            buffer.write(0);
            return;
        }
        int bytes = (1024 * certificates.length);
        initBufferWithHeader(bytes);
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream(bytes);
            for(int index = 0; index < certificates.length; index++)
            {
                EncodingUtil.writeVector24(certificates[index].getEncoded(), output);
            }
            EncodingUtil.writeVector24(output.toByteArray(), buffer);
        }catch(IOException e) {}
        catch(CertificateException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the handshake message type.
     *
     * @return The message type which is <tt>11</tt>.
     */
    int getType()
    {
        return 11;
    }
    
    /**
     * Returns the certificates carried by this message.
     *
     * @return The certificates of identity.
     */
    public X509Certificate[] getCertificates()
    {
        return this.certificates;
    }
}
