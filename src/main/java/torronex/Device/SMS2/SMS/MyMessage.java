/*
 * Plain holder of an SMS, filled through setters. Only target, description and value can be read
 * back here, and this class has no setter for value.
 */
package torronex.Device.SMS2.SMS;

import java.util.Date;

/**
 * One SMS to send: its target number, the text (description plus an optional value), a name for
 * the log and the time it was queued.
 */
public class MyMessage {

	String name = null;
	String target = null;
	String description = null;
	String value = null;
	Date sendTime = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
}
