package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * A handshake procedure that handles the server's finished message and its
 * request for a client certificate.
 */
final class ServerMessageHandler2 extends HandshakeState
{
    /**
     * Creates an instance of a <tt>ServerMessageHandler2</tt>.
     *
     * @param context The handshake context.
     */
    public ServerMessageHandler2(HandshakeContext context)
    {
        super(context);
    }

    /**
     * This method will receive a handshake message that may either finish
     * the handshake or request the client's certificate.
     *
     * @param message The message to validate and act upon.
     * @throws IOException An error occurred sending a message.
     * @throws TLSAlertException A TLS alert is to be sent to the client.
     */
    void processMessage(HandshakeMessage message) throws IOException, TLSAlertException
    {
        switch (message.getType())
        {
            case 6: // Server finished message.
                if(connectionContext.isCloseRequested())
                    System.out.println("SERVER FINISHED");
                byte[] data = ((KeyExchangeMessage) message).getPayload();
                if (data.length != 16 && data.length != 0)
                    connectionContext.throwProtocolError(Resources.getMessage("34"));
                if (data.length == 16)
                    connectionContext.getHandshakeParams().setBytes(data);
                connectionContext.completeHandshake();
                connectionContext.setState(new ServerHelloState(connectionContext));
                break;
            case 7: // Request client certificate.
                if(connectionContext.isCloseRequested())
                    System.out.println("REQUEST CERTIFICATE");
                ServerRandomMessage srvrRand = (ServerRandomMessage)message;
                byte[] random = srvrRand.getIv();
                int certId = srvrRand.getCipherType();
                if(certId != 1 || (random.length < 16 || random.length > 32))
                {
                    connectionContext.throwProtocolError(Resources.getMessage("34"));
                }
                try
                {
                    X509Certificate[] certs = connectionContext.getPeerInfo().getCertificates("RSA", 0);
                    ServerCertificateCheck check = new ServerCertificateCheck(certId, random, connectionContext, certs[0]);
                    connectionContext.sendMessage(check);
                    connectionContext.flushOutput();
                }catch(Exception e) {
                    sendAlertAndFlush(2, 1);
                }
                break;
            default:
                connectionContext.throwProtocolError(Resources.getMessage("137"));
                break;
        }
        
    }
}
