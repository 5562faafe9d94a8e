package com.bea.utils.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessManagerTest {

    @TempDir
    File dir;

    private static Properties request(String product, String component) {
        Properties p = new Properties();
        p.put("product", product);
        p.put("release", "1.0");
        p.put("component", component);
        return p;
    }

    @Test
    void licenceIsParsedButRefusedWhenItsSignatureDoesNotVerify() throws Exception {
        File f = LicenceFiles.write(dir, LicenceFiles.group("Parser Test", "1.0", "SSL/Domestic"));

        ProcessException e = assertThrows(ProcessException.class,
                () -> ProcessManager.memCheck(request("Parser Test", "SSL/Domestic"), f));
        assertEquals("Error: license signature validation error.", e.getMessage());

        ProcessGroup group = ProcessManager.getProcessGroup("Parser Test", "1.0");
        assertEquals("SDK", group.getGroupType());
        Process entry = (Process) group.getComponent("SSL/Domestic").get(0);
        assertEquals("A /* B", entry.getProperty("licensee"));
        assertEquals("never", entry.getExpiration());
        assertTrue(ProcessManager.toDisplay().contains(" Component      : SSL/Domestic\n"));

        e = assertThrows(ProcessException.class,
                () -> ProcessManager.memCheck(request("Parser Test", "SSL/Export"), f));
        assertTrue(e.getMessage().startsWith("Error: Can not find: SSL/Export"));
    }

    @Test
    void malformedLicenceIsReportedAsTampered() throws Exception {
        String good = LicenceFiles.group("Bad Test", "1.0", "SSL/Domestic");
        String[] bad = {
            good + "/* never closed",
            good.replace("}", ""),
            good.replace("type=\"SDK\" ", ""),
            good.replace("\";\n}", "\"\n}"),
        };
        for (String text : bad) {
            ProcessManager.setNonDefaultFile(LicenceFiles.write(dir, text));
            assertEquals("Error: License file has been tampered.", ProcessManager.toDisplay(), text);
        }
    }
}
