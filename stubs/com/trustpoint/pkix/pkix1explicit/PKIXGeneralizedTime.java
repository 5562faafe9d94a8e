// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): a GeneralizedTime
// of an OCSP response, read by BouncyCastle (bcpkix). Written from the callers in the engine.
package com.trustpoint.pkix.pkix1explicit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** An ASN.1 GeneralizedTime; getValue() gives it as a UTC calendar. */
public class PKIXGeneralizedTime {

    private final Date time;

    public PKIXGeneralizedTime(Date time) {
        this.time = time;
    }

    public Calendar getValue() {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTime(time);
        return c;
    }

    public String toString() {
        return time.toString();
    }
}
