/*
 * Carries one notification from a TLS connection: the connection as event source, which side
 * raised it, and an integer event code. toString builds a localized description by joining a side
 * prefix, a separator and the text looked up in Resources for the code. All text comes from
 * message keys; none is built into the class. Only the server-side flag can change after
 * construction, through setServerSide.
 */
package com.zalmerix.tls.connection;

import com.zalmerix.tls.TLSConnection;

import java.util.EventObject;

public final class ConnectionEvent extends EventObject {

    /**
     * Codes accepted for eventType. The values have gaps, and the constructor checks none of them,
     * so any int may be passed; one that is not listed is described with the default text.
     */
    public final static int
            EVENT_0 = 0,
            EVENT_1 = 1,
            EVENT_2 = 2,
            EVENT_4 = 4,
            EVENT_6 = 6,
            EVENT_10 = 10,
            EVENT_20 = 20,
            EVENT_21 = 21,
            EVENT_22 = 22,
            EVENT_30 = 30,
            EVENT_40 = 40,
            EVENT_41 = 41,
            EVENT_42 = 42,
            EVENT_43 = 43,
            EVENT_44 = 44,
            EVENT_45 = 45,
            EVENT_46 = 46,
            EVENT_47 = 47,
            EVENT_48 = 48,
            EVENT_49 = 49,
            EVENT_50 = 50,
            EVENT_51 = 51,
            EVENT_60 = 60,
            EVENT_70 = 70,
            EVENT_71 = 71,
            EVENT_80 = 80,
            EVENT_90 = 90,
            EVENT_100 = 100;

    /**
     * The false initializer never survives construction, because the constructor always overwrites
     * serverSide.
     */
    private boolean clientSide, serverSide = false;
    private int eventType;

    public ConnectionEvent(TLSConnection source,
                           boolean clientSide,
                           int eventType) {
        // EventObject throws IllegalArgumentException for a null source, so every event has a
        // connection.
        super(source);
        this.clientSide = clientSide;
        this.eventType = eventType;
        // Derived from clientSide, so the two flags start opposite: a client event has serverSide
        // false and a server event has it true.
        this.serverSide = !clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isServerSide() {
        return serverSide;
    }

    /**
     * Changes serverSide alone and leaves clientSide untouched, so afterwards both flags may be
     * true or both false; toString reads them separately.
     */
    public void setServerSide(boolean serverSide) {
        this.serverSide = serverSide;
    }

    /**
     * The cast holds because the only constructor takes a TLSConnection as the source.
     */
    public TLSConnection getConnection() {
        return (TLSConnection) source;
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();
        if (clientSide) {
            sb.append(com.zalmerix.locale.Resources.getMessage("48"));
        } else {
            sb.append(com.zalmerix.locale.Resources.getMessage("144"));
        }
        // The separator depends on serverSide rather than clientSide, so a flag changed by
        // setServerSide alters only this part; when serverSide is false, a bare colon is used.
        if (serverSide) {
            sb.append(com.zalmerix.locale.Resources.getMessage("50"));
        } else {
            sb.append(":");
        }

        // Each listed code maps to one or two message keys. For example, EVENT_2 appends the text
        // for key 244 and then for key 73, the same text that EVENT_41 gives on its own.
        switch (eventType) {
            case EVENT_0:
                sb.append(com.zalmerix.locale.Resources.getMessage("25"));
                break;
            // EVENT_1, EVENT_2, EVENT_4 and EVENT_6 share the leading key 244 and differ only in
            // the second key.
            case EVENT_1:
                sb.append(com.zalmerix.locale.Resources.getMessage("244"));
                sb.append(com.zalmerix.locale.Resources.getMessage("245"));
                break;
            case EVENT_2:
                sb.append(com.zalmerix.locale.Resources.getMessage("244"));
                sb.append(com.zalmerix.locale.Resources.getMessage("73"));
                break;
            case EVENT_4:
                sb.append(com.zalmerix.locale.Resources.getMessage("244"));
                sb.append(com.zalmerix.locale.Resources.getMessage("3"));
                break;
            case EVENT_6:
                sb.append(com.zalmerix.locale.Resources.getMessage("244"));
                sb.append(com.zalmerix.locale.Resources.getMessage("135"));
                break;
            case EVENT_10:
                sb.append(com.zalmerix.locale.Resources.getMessage("137"));
                break;
            case EVENT_20:
                sb.append(com.zalmerix.locale.Resources.getMessage("9"));
                break;
            case EVENT_21:
                sb.append(com.zalmerix.locale.Resources.getMessage("36"));
                break;
            case EVENT_22:
                sb.append(com.zalmerix.locale.Resources.getMessage("106"));
                break;
            case EVENT_30:
                sb.append(com.zalmerix.locale.Resources.getMessage("35"));
                break;
            case EVENT_40:
                sb.append(com.zalmerix.locale.Resources.getMessage("49"));
                break;
            case EVENT_41:
                sb.append(com.zalmerix.locale.Resources.getMessage("73"));
                break;
            case EVENT_42:
                sb.append(com.zalmerix.locale.Resources.getMessage("3"));
                break;
            case EVENT_43:
                sb.append(com.zalmerix.locale.Resources.getMessage("135"));
                break;
            case EVENT_44:
                sb.append(com.zalmerix.locale.Resources.getMessage("31"));
                break;
            case EVENT_45:
                sb.append(com.zalmerix.locale.Resources.getMessage("28"));
                break;
            // EVENT_46 has no case of its own, so an event with that code reaches the default
            // branch.
            case EVENT_47:
                sb.append(com.zalmerix.locale.Resources.getMessage("52"));
                break;
            case EVENT_48:
                sb.append(com.zalmerix.locale.Resources.getMessage("127"));
                break;
            case EVENT_49:
                sb.append(com.zalmerix.locale.Resources.getMessage("0"));
                break;
            case EVENT_50:
                sb.append(com.zalmerix.locale.Resources.getMessage("34"));
                break;
            case EVENT_51:
                sb.append(com.zalmerix.locale.Resources.getMessage("37"));
                break;
            case EVENT_60:
                sb.append(com.zalmerix.locale.Resources.getMessage("46"));
                break;
            case EVENT_70:
                sb.append(com.zalmerix.locale.Resources.getMessage("102"));
                break;
            case EVENT_71:
                sb.append(com.zalmerix.locale.Resources.getMessage("57"));
                break;
            case EVENT_80:
                sb.append(com.zalmerix.locale.Resources.getMessage("59"));
                break;
            case EVENT_90:
                sb.append(com.zalmerix.locale.Resources.getMessage("138"));
                break;
            case EVENT_100:
                sb.append(com.zalmerix.locale.Resources.getMessage("77"));
                break;
            // Any code not matched above, including values never declared as constants, gets the
            // text for key 128.
            default:
                sb.append(com.zalmerix.locale.Resources.getMessage("128"));
                break;
        }

        return sb.toString();
    }
}
