package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.util.Calendar;
import java.util.TimeZone;

/** Base class for time type objects like <b>UTCTime</b>,<b>GeneralizedTime</b>
 *
 *
 */

public abstract class Asn1Time extends PrimitiveValue {

    /** A GMT calendar for converting to and from ASN.1 encoding.
     * GMT is used as the time zone since it worldwide standard time.
     * The default Java calendarTimeZone won't work for this.
     */
    protected Calendar calendar;

    /**
     * Default constructor.
     */
    public Asn1Time() {
        // java.util.Calendar defaults to local calendarTimeZone
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Getter for the java.util.Calendar instance set from the parsed
     * ASN.1 string of the instance.
     * @return calendar set up by this string
     */
    public Calendar getCalendar() {
        // Null once a parse has failed; callers must check for it.
        return calendar;
    }

    /**
     * java.lang.Object.equals() implementation. Uses {@link #sameTimeAs}
     * @see #sameTimeAs
     * @see Object#equals
     * @param obj object to compare agains
     * @return object or native value which is the same
     */
    public boolean equals(Object obj) {
        // Comparison is by instant only, so a UTCTime and a GeneralizedTime for the same second
        // are equal.
        if (obj instanceof Asn1Time) {
            return sameTimeAs((Asn1Time) obj);
        }
        return false;
    }

    /**
     * Compares two Asn1Time objects to determine if they are at the same
     * exact second in GMT time. Should sameTimeAs() return true ,the
     * following statement will be true: </p>
     * <code>    (asn1TimeA.getCalendar().getTime().equals(
     *           asn1TimeB.getCalendar().getTime()))</code>
     * @param aTime object to compare
     * @return true if both objects are exactly the same
     */
    public boolean sameTimeAs(Asn1Time aTime) {
        // Two instances whose parses both failed, so both calendars are null, compare as equal.
        if (calendar == null) {
            if (aTime.calendar == null) {
                return true;
            }
        } else {
            if (aTime.calendar == null) {
                return false;
            }
            // Compares the full instant including milliseconds; the parser sets milliseconds to 0.
            return calendar.getTime().equals(aTime.calendar.getTime());
        }
        return false;
    }

    /**
     * Encode to an Asn1Visitor.
     * @param out encoder to write to.
     * @throws EncodeException encoding exception.
     */
    public void encode(Asn1Visitor out) throws EncodeException {
        out.visit(this);
    }

    /**
     * Decode from a DERreader.
     * @param in reader to decoder from.
     * @throws Asn1Exception decoding exception.
     */
    public void decode(DERReader in) throws Asn1Exception {
        in.visit(this);
    }

    /**
     * Converts a digit in ASCII to an integer value.
     * @param digitbyte raw digit byte
     * @return integer value
     */
    private static int digitValue(byte digitbyte) throws Asn1Exception {
        // Only single digit characters are accepted; anything else raises Asn1Exception.
        if (Character.isDigit((char) digitbyte)) {
            return digitbyte - '0';
        } else {
            throw new Asn1Exception(Resources.getMessage("10"));
        }
    }

    /** Parse the Asn1Time from a byte array. Exceptions are captured without being
       reported on. If the String parsed from was invalid the calendar is set
       to Null.
       @param aBytes byte array representing the time
       @param twoDigitDates true for two-digit years (UTCTime)
     */
    protected void parseTime(byte[] aBytes, boolean twoDigitDates) {
        //[yy]yymmddHHMM[SS][Z|(+|-)HHMM];

        try {
            boolean badTime = false;
            // Minimum lengths are yymmddHHMM plus one byte (11) and yyyymmddHHMM plus one byte
            // (13); seconds are optional.
            if (twoDigitDates && aBytes.length < 11) {
                badTime = true;
            } else if (!twoDigitDates && aBytes.length < 13) {
                badTime = true;
            }
            if (badTime) {
                throw new Asn1Exception(Resources.getMessage("10"));
            }

            // Slots are year, month (1 to 12), day, hour, minute and second. The seconds slot
            // stays 0 when the input has no seconds.
            int dat[] = new int[6];

            int pntr = 0;
            int end = pntr + aBytes.length;

            if (!twoDigitDates) {
                // need to read the "full" length of year
                dat[0] = (digitValue(aBytes[pntr++])) * 1000;
                dat[0] += (digitValue(aBytes[pntr++])) * 100;
            }
            dat[0] += (digitValue(aBytes[pntr++])) * 10;
            dat[0] += (digitValue(aBytes[pntr++]));
            // Two-digit window: "49" gives 2049 and "50" gives 1950, which the 1970 lower bound
            // below then rejects.
            if (twoDigitDates) {
                // 50-99 are 19xx, 00-49 are 20xx
                dat[0] += (dat[0] >= 50 ? 1900 : 2000);
            }

            dat[1] = (digitValue(aBytes[pntr++])) * 10;
            dat[1] += (digitValue(aBytes[pntr++]));

            dat[2] = (digitValue(aBytes[pntr++])) * 10;
            dat[2] += (digitValue(aBytes[pntr++]));

            dat[3] = (digitValue(aBytes[pntr++])) * 10;
            dat[3] += (digitValue(aBytes[pntr++]));

            dat[4] = (digitValue(aBytes[pntr++])) * 10;
            dat[4] += (digitValue(aBytes[pntr++]));

            // A 'Z' straight after the minutes must be the last byte; a 'Z' with bytes after it
            // fails the end check below.
            if ((char) aBytes[pntr] == 'Z') {
                if (++pntr != end) {
                    badTime = true;
                }
            } else {
                dat[5] = (digitValue(aBytes[pntr++])) * 10;
                dat[5] += (digitValue(aBytes[pntr++]));
            }

            /*
             year, month, dayOfMonth,
             hourOfDay, minute, second
             */
            if (dat[0] < 1970 || dat[0] > 2105) {
                // Years outside 1970 to 2105 are rejected even if the digits are well formed.
                badTime = true;
            }

            // skip fractional seconds, zone offsets and 'Z'
            loop:
            while (!badTime && pntr < end) {
                // Reading past the end throws ArrayIndexOutOfBoundsException, which the catch
                // below turns into a null calendar.
                switch (aBytes[pntr++]) {
                case '.':
                    // Exactly three fraction digits are required; they are checked as digits but
                    // their value is dropped.
                    for (int i = 0; i < 3; i++) {
                        digitValue(aBytes[pntr++]);
                    }
                    break;
                case '+':
                case '-':
                    // The four offset digits are skipped without being read and are not applied to
                    // the calendar.
                    pntr += 4;
                    break;
                case 'Z':
                    break;
                default:
                    badTime = true;
                    break loop;
                }
            }

            // Requires that every byte was consumed. Month and day are not range checked before
            // being handed to Calendar.
            if (!badTime && pntr == end) {
                calendar.set(Calendar.YEAR, dat[0]);
                // Calendar months are zero-based, so "12" is stored as 11.
                calendar.set(Calendar.MONTH, dat[1] - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dat[2]);
                calendar.set(Calendar.HOUR_OF_DAY, dat[3]);
                calendar.set(Calendar.MINUTE, dat[4]);
                calendar.set(Calendar.SECOND, dat[5]);
                calendar.set(Calendar.MILLISECOND, 0);
            } else {
                throw new Asn1Exception(Resources.getMessage("10"));
            }
        } catch (Exception e) {
            // Any failure, including index errors, leaves calendar null for good; the exception is
            // not rethrown.
            calendar = null;
        }
    }

}
