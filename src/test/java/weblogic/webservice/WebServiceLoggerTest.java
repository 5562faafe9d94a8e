package weblogic.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class WebServiceLoggerTest {

    @Test
    void messagesGoToStandardErrorWhenLoggingIsSet() {
        // read once, when the class loads: this test is its first user
        System.setProperty("weblogic.webservice.client.logging", "true");
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            assertEquals("", WebServiceLogger.logWebServiceStartup());
            assertEquals("", WebServiceLogger.logZeroLengthHttpResponse());
        } finally {
            System.setErr(err);
            System.clearProperty("weblogic.webservice.client.logging");
        }
        String eol = System.lineSeparator();
        assertEquals("The WebService subsystem has sucessfully started." + eol
                + "The HTTP response had a Content-Length of 0." + eol, out.toString());
    }
}
