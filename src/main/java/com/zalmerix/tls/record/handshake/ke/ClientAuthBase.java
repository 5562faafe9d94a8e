package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.record.handshake.HandshakeHandler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Common part of the client authentication modes, and the factory that maps mode numbers,
 * names and certificates to them.
 */
public abstract class ClientAuthBase
    implements ClientAuth
{
    /**
     * The modes this engine implements, by their ProtocolNumbers "ClientAuth" names.
     */
    private static final String[] MODES = {
        "RSA_SIGN", "DSS_SIGN", "RSA_FIXED_DH", "DSS_FIXED_DH",
        "ECDSA_SIGN", "RSA_FIXED_ECDH", "ECDSA_FIXED_ECDH", "ECDSA_ECMQV"
    };

    protected HandshakeHandler hshkHandler;
    private final String name;
    private final String keyAlg;

    protected ClientAuthBase(String name, String keyAlg, HandshakeHandler hshkHandler)
    {
        this.name = name;
        this.keyAlg = keyAlg;
        this.hshkHandler = hshkHandler;
    }

    public String getName()
    {
        return name;
    }

    public int getNumber()
    {
        return (int)hshkHandler.getProtocolNumbers().getProtocolNumber(
            "*", "ClientAuth", name);
    }

    public String getPublicKeyAlgorithm()
    {
        return keyAlg;
    }

    /**
     * The mode whose number (in the handler's protocol numbers, which differ between the ECC
     * drafts) is the given certificate type.
     *
     * @throws KeException "Unknown client authentication type" if no implemented mode has it
     */
    public static ClientAuth getClientAuth(int type, HandshakeHandler hshkHandler)
        throws KeException
    {
        ProtocolNumbers pn = hshkHandler.getProtocolNumbers();
        for (int i = 0; i < MODES.length; i++)
        {
            try
            {
                if (pn.getProtocolNumber("*", "ClientAuth", MODES[i]) == type)
                {
                    return create(MODES[i], hshkHandler);
                }
            }
            catch (IllegalArgumentException e)
            {
                // no number for this mode in the current table
            }
        }
        throw new KeException("Unknown client authentication type: " + type);
    }

    /**
     * The mode that fits a client certificate: its key algorithm and the algorithm it is signed
     * with. An explicit mode (fixed false) signs with the certificate key; a fixed mode uses a DH
     * or EC certificate key in the key exchange, named after the signer of the certificate.
     *
     * @return the mode, or null if none fits
     */
    public static ClientAuth getClientAuth(String keyAlgorithm, String sigAlgName,
                                           boolean fixed, HandshakeHandler hshkHandler)
    {
        String key = keyAlgorithm.toUpperCase();
        String sig = (sigAlgName == null) ? "" : sigAlgName.toUpperCase();
        String signer = null;
        if (sig.indexOf("ECDSA") >= 0)
        {
            signer = "ECDSA";
        }
        else if (sig.indexOf("RSA") >= 0)
        {
            signer = "RSA";
        }
        else if (sig.indexOf("DSA") >= 0)
        {
            signer = "DSS";
        }
        boolean ecKey = key.startsWith("EC");
        boolean dhKey = key.equals("DH") || key.equals("DIFFIEHELLMAN");

        String mode = null;
        if (!fixed)
        {
            if (key.equals("RSA"))
            {
                mode = "RSA_SIGN";
            }
            else if (key.equals("DSA"))
            {
                mode = "DSS_SIGN";
            }
            else if (ecKey)
            {
                mode = "ECDSA_SIGN";
            }
        }
        else if (signer != null && (dhKey || ecKey))
        {
            mode = signer + (dhKey ? "_FIXED_DH" : "_FIXED_ECDH");
            if (mode.equals("ECDSA_FIXED_DH") || mode.equals("DSS_FIXED_ECDH"))
            {
                mode = null;
            }
        }
        return (mode == null) ? null : create(mode, hshkHandler);
    }

    /**
     * The configured client authentication modes of the handshake, in their configured order;
     * modes this engine does not implement are left out.
     *
     * @return the modes, or null if none is left
     */
    public static ClientAuth[] getSupportedAuth(HandshakeHandler hshkHandler)
        throws IOException, HandshakeWouldBlockException
    {
        int[] modes = hshkHandler.getSupportedClientAuthModes();
        ArrayList result = new ArrayList();
        for (int i = 0; (modes != null) && (i < modes.length); i++)
        {
            try
            {
                result.add(getClientAuth(modes[i], hshkHandler));
            }
            catch (KeException e)
            {
                // a reserved mode: nothing implements it
            }
        }
        if (result.isEmpty())
        {
            return null;
        }
        return (ClientAuth[])result.toArray(new ClientAuth[result.size()]);
    }

    private static ClientAuth create(String mode, HandshakeHandler hshkHandler)
    {
        if (mode.equals("RSA_SIGN"))
        {
            return new RsaSignAuth(hshkHandler);
        }
        if (mode.equals("DSS_SIGN"))
        {
            return new DssSignAuth(hshkHandler);
        }
        if (mode.equals("ECDSA_SIGN"))
        {
            return new EcdsaSignAuth(hshkHandler);
        }
        if (mode.equals("RSA_FIXED_DH"))
        {
            return new RsaFixedDhAuth(hshkHandler);
        }
        if (mode.equals("DSS_FIXED_DH"))
        {
            return new DssFixedDhAuth(hshkHandler);
        }
        if (mode.equals("RSA_FIXED_ECDH"))
        {
            return new RsaFixedEcdhAuth(hshkHandler);
        }
        if (mode.equals("ECDSA_FIXED_ECDH"))
        {
            return new EcdsaFixedEcdhAuth(hshkHandler);
        }
        return new EcdsaEcmqvAuth(hshkHandler);
    }
}
