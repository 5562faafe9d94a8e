package com.zalmerix.tls.psk.interfaceimpl;

import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.psk.PSKManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * The default PSK store, empty until keys are loaded. loadFromStream reads UTF-8 text, one key
 * a line:
 * <pre>
 * alias:identity:key[:hint]
 * </pre>
 * where key is the pre-shared key in hex and the optional hint is the identity hint the server
 * sends for it. Blank lines and lines starting with '#' are skipped. Alias, identity and hint
 * are used as their UTF-8 bytes. When two keys match a lookup, the one loaded first is used.
 */
public class DefaultPSKManagerImpl
    implements PSKManager
{
    private final ArrayList aliases = new ArrayList();
    private final ArrayList keys = new ArrayList();

    public synchronized boolean isPSKEnabled()
    {
        return !keys.isEmpty();
    }

    /**
     * Reads all lines first, so a stream with a bad line adds no key at all.
     */
    public void loadFromStream(InputStream in)
        throws KeyManagementException
    {
        ArrayList newAliases = new ArrayList();
        ArrayList newKeys = new ArrayList();
        try
        {
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null)
            {
                lineNo++;
                line = line.trim();
                if ((line.length() == 0) || line.startsWith("#"))
                {
                    continue;
                }
                String[] fields = line.split(":", 4);
                if ((fields.length < 3) || (fields[0].trim().length() == 0)
                    || (fields[1].trim().length() == 0))
                {
                    throw new KeyManagementException(
                        "PSK line " + lineNo + ": expected alias:identity:key[:hint]");
                }
                byte[] key;
                try
                {
                    key = HexFormat.of().parseHex(fields[2].trim());
                }
                catch (IllegalArgumentException e)
                {
                    throw new KeyManagementException(
                        "PSK line " + lineNo + ": key is not hex: " + e.getMessage());
                }
                if (key.length == 0)
                {
                    throw new KeyManagementException("PSK line " + lineNo + ": empty key");
                }
                byte[] hint = null;
                if ((fields.length == 4) && (fields[3].trim().length() > 0))
                {
                    hint = utf8(fields[3].trim());
                }
                newAliases.add(utf8(fields[0].trim()));
                newKeys.add(new PSK(utf8(fields[1].trim()), hint, key));
            }
        }
        catch (IOException e)
        {
            throw new KeyManagementException("Cannot read PSK identities: " + e.toString());
        }
        synchronized (this)
        {
            aliases.addAll(newAliases);
            keys.addAll(newKeys);
        }
    }

    public synchronized PSK getPSK(byte[] identity)
    {
        for (int i = 0; (identity != null) && (i < keys.size()); i++)
        {
            PSK psk = (PSK)keys.get(i);
            if (Arrays.equals(psk.getIdentifier(), identity))
            {
                return psk;
            }
        }
        return null;
    }

    public synchronized PSK getPSKByAlias(byte[] alias)
    {
        for (int i = 0; (alias != null) && (i < aliases.size()); i++)
        {
            if (Arrays.equals((byte[])aliases.get(i), alias))
            {
                return (PSK)keys.get(i);
            }
        }
        return null;
    }

    public synchronized PSK getPSKByHint(byte[] hint)
    {
        for (int i = 0; (hint != null) && (hint.length > 0) && (i < keys.size()); i++)
        {
            PSK psk = (PSK)keys.get(i);
            if (Arrays.equals(psk.getHint(), hint))
            {
                return psk;
            }
        }
        return null;
    }

    private static byte[] utf8(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
