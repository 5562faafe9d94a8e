/*
 * Holds one alert as a severity byte and a type byte, presented as a record message of content
 * type 21 whose body is exactly those two bytes. The text dump depends on a verbose level set
 * after construction, which starts at 0. dump() captures dump(PrintStream) into a string. Level 0
 * prints nothing, level 1 prints a header, and level 2 or more adds the severity, the numeric type
 * and AlertEvent's text for that type.
 */
package com.zalmerix.tls.record.alert;

import com.zalmerix.tls.interfaceimpl.AlertEvent;
import com.zalmerix.tls.record.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class Alert implements Message {

	private int severity;

	private int type;
	private int verboseLevel;
	public static final int WARNING = 1;
	public static final int FATAL = 2;

	public Alert(final int severity, final int type) {
		this.severity = severity;
		this.type = type;
		this.verboseLevel = 0;
	}

	public int getSeverity() {
		return severity;
	}

	public int getAlertType() {
		return type;
	}

	public int getMessageType() {
		// alert record content type
		return 21;
	}

	public int getMessageLength() {
		return 2;
	}

	public byte[] toByteArray() {
		// Each int is cast to its low byte, so a value of 256 is written as 0.
		return new byte[] { (byte) severity, (byte) type };
	}

	public void setVerboseLevel(final int verboseLevel) {
		this.verboseLevel = verboseLevel;
	}

	public int getVerboseLevel() {
		return this.verboseLevel;
	}

	public String dump() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		dump(ps);
		ps.flush();
		return baos.toString();
	}

	public void dump(final PrintStream ps) {
		if (verboseLevel >= 1) {
			ps.println("  ALERT");
		}

		if (verboseLevel >= 2) {
			ps.println("    Severity Level: "
				+ ((severity < 2) ? "WARNING" : "FATAL"));
			ps.println("    Alert Type: " + type);
			ps.println("      " + AlertEvent.getAlertString(type));
		}
	}
}
