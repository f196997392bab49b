/*
 * Holds the SMS day limit and the number of SMS sent; only the limit can be changed after
 * construction.
 */
package torronex.Device.MSL;

/**
 * The SMS counters of an MSL: SMS allowed per day and SMS sent.
 */
public class SMSPara
{
	int smsDayCount = 0;
	int smsSendCount = 0;

	public SMSPara(int smsDayCount, int smsSendCount)
	{
		this.smsDayCount = smsDayCount;
		this.smsSendCount = smsSendCount;
	}

	public int getSmsDayCount()
	{
		return smsDayCount;
	}

	public void setSmsDayCount(int smsDayCount)
	{
		this.smsDayCount = smsDayCount;
	}

	public int getSmsSendCount()
	{
		return smsSendCount;
	}
}
