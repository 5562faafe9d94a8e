package com.zalmerix.tls.protocol.alert;

import com.zalmerix.tls.record.Record;

/**
 * Represents an SSL alert.
 */
public final class Alert implements Record {
	/*
	 * Alert level constants.
	 */
    public static final int LEVEL_WARNING = 1;
    /**
     * A fatal alert received from the peer makes the processor invalidate the session.
     */
    public static final int LEVEL_FATAL   = 2;

    private int level;
    private int description;

    /**
     * @param level       The level of the alert.
     * @param description The description of the alert.
     */
    public Alert(int level, int description) {
	    this.level       = level;
	    this.description = description;
    }
	
	public int getLevel(){
		return level;
	}

	public int getDescription(){
		return description;
	}

    public int getContentType() {
	    // alert content type
	    return 21;
    }
	
    public int getLength(){
		return 2;
    }
	
    /**
     * Each value is cast to its low byte, so values above 255 wrap; the two bytes match getLength.
     */
    public byte[] toBytes(){
		return new byte[] {(byte)level, (byte)description};
    }
}
