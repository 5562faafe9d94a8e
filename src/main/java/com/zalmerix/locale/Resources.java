package com.zalmerix.locale;

/**
 * Numbered message lookup of the library. The message catalogue is not part of this tree, so a
 * lookup answers with the message's number itself.
 */
public final class Resources
{
    private Resources()
    {
    }

    public static String getMessage(String id)
    {
        return id;
    }
}
