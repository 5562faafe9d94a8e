/*
 * Carries the answer a handler gives back: one of the ACTION_ codes plus an alert severity and
 * alert type. All three are fixed by the constructor, since no setters exist.
 */
package com.zalmerix.tls.event;

public class EventAction {
    // Class Fields
    public static final int ACTION_ACK   = 0;
    public static final int ACTION_NACK  = 1;
    public static final int ACTION_ALERT = 2;

    // Instance Fields
    private int    action;
    private int    alertSeverity;
    private int    alertType;

    // Constructor
    public EventAction(int action, int alertSeverity, int alertType) {
        this.action        = action;
        this.alertSeverity = alertSeverity;
        this.alertType     = alertType;
    }

    // Accessor Methods
    public int getAction() {
        return this.action;
    }

    public int getAlertSeverity() {
        return this.alertSeverity;
    }

    public int getAlertType() {
        return this.alertType;
    }
}
