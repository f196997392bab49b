/*
 * Decides when the bytes read so far form a whole reply, and holds the three timeouts that the
 * reading loop asks for through the getters.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.MSLPara;
import torronex.EndFinder;

/**
 * Ends a read once a complete long frame (68 L L 68 ... CS 16, or the memory dump with its
 * length in bytes 7..10) has arrived; with acceptAck also on a single 0xE5.
 */
public class MSLEndFinder extends EndFinder
{
	protected long startTimeOut = 7000L;
	protected long maxTimeOut = 12000L;
	protected long dataTimeOut = 800L;
	protected boolean acceptAck = false;

	/**
	 * This constructor takes no reader and never accepts a lone acknowledge. The boxed start
	 * timeout must not be null, because it is unboxed here.
	 */
	public MSLEndFinder(Long startTimeOut, long maxTimeOut, long dataTimeOut)
	{
		super();
		this.startTimeOut = startTimeOut.longValue();
		this.maxTimeOut = maxTimeOut;
		this.dataTimeOut = dataTimeOut;
	}

	protected MSLEndFinder(BasicReader reader, long startTimeOut, long maxTimeOut, long dataTimeOut, boolean acceptAck)
	{
		super(reader);
		this.startTimeOut = startTimeOut;
		this.maxTimeOut = maxTimeOut;
		this.dataTimeOut = dataTimeOut;
		this.acceptAck = acceptAck;
	}

	@Override
	public boolean isEnd(byte[] data)
	{
		// An empty buffer never ends the read, so waiting goes on until a timeout.
		if(data == null || data.length == 0) return false;
		// The acknowledge ends the read only when it is the whole buffer; E5 followed by more
		// bytes goes on to the frame check.
		if(acceptAck && data.length == 1 && (data[0] & 0xFF) == 0xE5) return true;
		return MSLPara.isCompleteFrame(data);
	}

	@Override
	public long getStartTimeOut()
	{
		return startTimeOut;
	}

	@Override
	public void setStartTimeOut(long startTimeOut)
	{
		this.startTimeOut = startTimeOut;
	}

	@Override
	public long getMaxTimeOut()
	{
		return maxTimeOut;
	}

	@Override
	public void setMaxTimeOut(long maxTimeOut)
	{
		this.maxTimeOut = maxTimeOut;
	}

	@Override
	public long getDataTimeOut()
	{
		return dataTimeOut;
	}

	@Override
	public void setDataTimeOut(long dataTimeOut)
	{
		this.dataTimeOut = dataTimeOut;
	}
}
