/*
 * Holds four diagnosis counters as plain int fields with getters and setters. Every counter starts
 * at 0, and the class neither parses nor checks values, so the code that reads the diagnosis
 * replies must fill them in.
 */
package torronex.Device.EABox2;

/**
 * Diagnosis counters of an EA-Box 2 (Modbus function 08, sub-functions 11 to 14).
 */
public class EABox2Diag
{
	int messageCount = 0;
	int communictationErrorCount = 0;
	int exeptionErrorCount = 0;
	int slaveMessageCount = 0;

	public int getMessageCount() { return messageCount; }
	public void setMessageCount(int messageCount) { this.messageCount = messageCount; }
	public int getCommunictationErrorCount() { return communictationErrorCount; }
	public void setCommunictationErrorCount(int count) { this.communictationErrorCount = count; }
	public int getExeptionErrorCount() { return exeptionErrorCount; }
	public void setExeptionErrorCount(int count) { this.exeptionErrorCount = count; }
	public int getSlaveMessageCount() { return slaveMessageCount; }
	public void setSlaveMessageCount(int count) { this.slaveMessageCount = count; }
}
