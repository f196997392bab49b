/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the value
 * of one channel in a data set.
 */
package frontoffice.Database.Communication;

import java.io.Serializable;

public class ChannelData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int channelNr;
	private double value;
	private double correctedValue;
	private int type;
	private int correctedType;

	ChannelData(int channelNr) {
		this.channelNr = channelNr;
	}

	int getChannelNr() { return channelNr; }
	public void setValue(double value) { this.value = value; }
	public void setCorrectedValue(double correctedValue) { this.correctedValue = correctedValue; }
	public void setType(int type) { this.type = type; }
	public void setCorrectedType(int correctedType) { this.correctedType = correctedType; }
}
