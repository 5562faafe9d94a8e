package com.zalmerix.security.asn1;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * UTF8String holds a string of Unicode characters, encoded in UTF-8.
 */
public final class UTF8String extends ASN1SimpleString
{
    public UTF8String()
    {
        super();
    }

    public UTF8String(byte[] value) throws ASN1ParsingException
    {
        super(value);
    }

    /**
     * Returns the universal tag for a UTF8String, 0x0C.
     */
    public byte typeTag()
    {
        return ASN1Tag.UTF8_STRING;
    }

    /**
     * Decodes UTF-8 bytes; a malformed sequence gives null.
     */
    protected String convert(byte[] value)
    {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(value)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    protected byte[] convert(String value)
    {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }
}
