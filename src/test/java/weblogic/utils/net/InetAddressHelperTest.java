package weblogic.utils.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InetAddressHelperTest {

    @Test
    void ipv6AddressesInUrlsAreBracketed() {
        assertEquals("t3://[fe80:0:0:0:1]:7001", InetAddressHelper.convertIfIPV6URL("t3://fe80:0:0:0:1:7001"));
        assertEquals("[fe80:0:0:0:1]:7001/x", InetAddressHelper.convertIfIPV6URL("fe80:0:0:0:1:7001/x"));
        assertEquals("corbaloc:iiop:[fe80:0:0:0:1]:7001",
                InetAddressHelper.convertIfIPV6URL("corbaloc:iiop:fe80:0:0:0:1:7001"));
        assertEquals("t3://127.0.0.1:7001", InetAddressHelper.convertIfIPV6URL("t3://127.0.0.1:7001"));
        assertEquals("t3://[::1]:7001", InetAddressHelper.convertIfIPV6URL("t3://[::1]:7001"));
        assertEquals("[fe80::1]", InetAddressHelper.convertHostIfIPV6("fe80::1"));
    }
}
