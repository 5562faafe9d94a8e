package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * ASN1 Time zone supporting classes encapsulate the Universal, Generalized,
 * and GMT types of Time zones.
 *
**/
public abstract class ASN1Time extends ASN1Primitive 
{
    //states
    protected Calendar calendar;

    /**
     * Constructor creates ASN1Time object with a calendar for the GMT
     * timezone.
     */
    public ASN1Time() {
        // The calendar uses GMT, so the decoded fields are read as universal time and not as local
        // time.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Gets a calendar.
     *
     * @return a calendar object
    **/
    public Calendar getTime() {
        return calendar;
    }

    /**
     * Compares this time with another object.
     *
     * @param obj the object to compare with
     * @return true if the object passed in is an ASN1Time holding the same
     * time as the current object, false otherwise
    **/
    public boolean equals(Object obj)
    {
        if(obj instanceof ASN1Time)
            return equals((ASN1Time)obj);
        else
            return false;
    }

    /**
     * Compares this time with another ASN1Time object.
     *
     * @param obj the ASN1Time object to compare with
     * @return true if both objects hold the same time or both have no
     * calendar, false otherwise
    **/
    public boolean equals(ASN1Time obj)
    {
        // Two times with no calendar count as equal, so two failed decodes compare as equal.
        if(calendar==null)
            if(obj.calendar==null)
                return true;
            else
                return false;
        else if(obj.calendar==null)
            return false;
        else
            return calendar.getTime().equals(obj.calendar.getTime());
    }

    /**
     * Encodes itself to a supplied output stream as ASN.1 data.
     *
     * @param ostr an ASN.1 output stream
     **/
    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException
    {
        ostr.encodeTime(this);
    }

    /**
     * Decodes itself from the supplied input stream.
     *
     * @param istr an ASN.1 input stream
     **/
    public void decode(ASN1InputStream istr) throws ASN1ParsingException
    {
        istr.decodeTime(this);
    }

    private static int getDigit(byte digit)
    throws ASN1ParsingException
    {
        // Rejects any byte that is not a digit, so a malformed field stops parsing.
        if (!Character.isDigit((char)digit))
            throw new ASN1ParsingException(Resources.getMessage("10"));

        return digit - '0';
    }

    // utc: the year has two digits, otherwise four
    protected void convertToCalendar(byte[] buf, boolean utc)
    {
        try {
            // Minimum lengths: YYMMDDhhmm plus one more byte is 11, and YYYYMMDDhhmm plus one more
            // byte is 13. The extra byte is read when the seconds or 'Z' are checked.
            if ((utc && buf.length < 11) ||
                (!utc && buf.length < 13)) {
                throw new ASN1ParsingException(Resources.getMessage("10"));
            }

            int idx = 0;
            int[] time = new int[6];

            int length = buf.length;

            //get the year
            //a two-digit year is taken as 1950-2049
            if (!utc) {
                time[0] = getDigit(buf[idx++])*1000;
                time[0] += getDigit(buf[idx++])*100;
            }
            time[0] += getDigit(buf[idx++])*10;
            time[0] += getDigit(buf[idx++]);

            // Two-digit years from 50 to 99 become 1950 to 1999 and 00 to 49 become 2000 to 2049,
            // so "49" gives 2049.
            if (utc)
                time[0] += time[0] >= 50 ? 1900 : 2000;
            
            //get the month
            time[1] = getDigit(buf[idx++])*10;
            time[1] += getDigit(buf[idx++]);

            //get day of month
            time[2] = getDigit(buf[idx++])*10;
            time[2] += getDigit(buf[idx++]);
            
            //get hour
            time[3] = getDigit(buf[idx++])*10;
            time[3] += getDigit(buf[idx++]);

            //get minute
            time[4] = getDigit(buf[idx++])*10;
            time[4] += getDigit(buf[idx++]);

            // Seconds are optional; when 'Z' comes right after the minutes, time[5] stays 0.
            boolean error = false;
            //get the second field
            if (buf[idx] != 'Z') {
                time[5] = getDigit(buf[idx++])*10;
                time[5] += getDigit(buf[idx++]);
            } else {
                idx++;

                //if there is a 'Z' then it must be the last character of buf.
                error = idx != length;
            }

            //skip time zone offsets and fractions of a second
            while (!error && idx < length)
                switch (buf[idx++])
                {
                case '-':   // fall through
                case '+':
                    // Skips the hhmm of the offset without reading it, so the offset is ignored
                    // and the time is taken as GMT.
                    idx += 4;
                    break;

                case '.': // fraction of a second - assumed to be millis
                    // Exactly three fraction digits are needed, and they are only checked, then
                    // dropped.
                    for (int i=0; i<3; i++)
                        getDigit(buf[idx++]);
                    break;
                    
                case 'Z':
                    break;
                default:
                    error = true;
                    break;
                }

            // Running past the end of the buffer in the offset skip also fails here, because idx
            // no longer equals length.
            if (error || idx != length) {
                throw new ASN1ParsingException(Resources.getMessage("10"));
            }

            calendar.set(Calendar.YEAR, time[0]);
            // Calendar months start at 0, so the month "01" becomes 0.
            calendar.set(Calendar.MONTH, time[1] - 1);
            calendar.set(Calendar.DAY_OF_MONTH, time[2]);
            calendar.set(Calendar.HOUR_OF_DAY, time[3]);
            calendar.set(Calendar.MINUTE, time[4]);
            calendar.set(Calendar.SECOND, time[5]);
            // Milliseconds are cleared so that equals compares whole seconds.
            calendar.set(Calendar.MILLISECOND, 0);
        } catch(Exception ex) {
            //error decoding, so drop the calendar
            
            calendar = null;

        }
    }
}
