package com.bea.utils.misc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/** Writes licence files for the tests; their signatures are well formed but verify with no key. */
public final class LicenceFiles {

    private LicenceFiles() {
    }

    /** A DER DSA signature (SEQUENCE of two INTEGERs) made of arbitrary values. */
    public static String unverifiableSignature() {
        byte[] sig = new byte[46];
        sig[0] = 0x30;
        sig[1] = 44;
        sig[2] = 2;
        sig[3] = 20;
        sig[4] = 0x11;
        sig[24] = 2;
        sig[25] = 20;
        sig[26] = 0x22;
        return Base64.getEncoder().encodeToString(sig);
    }

    public static File write(File dir, String text) throws IOException {
        File f = new File(dir, "license.bea");
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** One group with one never-expiring entry for the component. */
    public static String group(String product, String release, String component) {
        return "/* written by a test,\n   not signed by anyone */\n"
                + "group product=\"" + product + "\" release=\"" + release + "\" {\n"
                + "  component=\"" + component + "\" type=\"SDK\" expiration=\"never\" ip=\"any\"\n"
                + "    units=\"unlimited\" licensee=\"A /* B\" serial=\"1\" signature=\""
                + unverifiableSignature() + "\";\n}\n";
    }
}
