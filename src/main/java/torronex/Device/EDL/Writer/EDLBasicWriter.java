/*
 * Shared base for EDL writers: subclasses build the request in getSequence and judge the reply in
 * deviceReceive, while startWriting sends it with an EDLWriteEndFinder built lazily from the
 * device's timeouts. The address is read once in the constructor.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.EndFinder;
import torronex.TimeOutException;

public abstract class EDLBasicWriter extends BasicWriter
{
  protected EDLDevice device = null;
  protected int count = 0;
  protected EDLPara para = null;
  protected int length = 0;
  protected int tryCount =  0;
  protected char deviceAddress = 0;
  public static final int WRITE_OK = 229;
  
  public EDLBasicWriter(EDLDevice device, String name)
  {
    super(device, name);
    this.device = device;
    this.deviceAddress = device.getDeviceAddressAsChar();
    setEndFinder(getEndFinder());
  }
  
  

  @Override
  public void startWriting() 
  {
    int count = 0;
    boolean ok = false;
    
    try
    {
      // At most three attempts, and only a TimeOutException leads to a retry, because any other
      // exception leaves through the outer catch.
      while(!ok && count++ < 3)
      {
	try
	{
	  write("Send sequence. Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000L + "sec)\r\n");
	
	  device.send(this.getSequence(), this.getEndFinder());
	  ok = true;
	} 
	catch (TimeOutException t)
	{
	  t.printStackTrace();
	}
      }
    } 
    catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
      return;
    } 
    finally
    {
      // Runs even after the early return, so a failed or unanswered send reports change code 9999
      // unless a subclass set received.
      if(!received)
      {
	device.dataChanged(this, 9999);
      }
    }
  }

  public abstract byte[] getSequence();
 
  @Override
  public EndFinder getEndFinder() 
  {
    if(endFinder == null)
    {
      endFinder = new EDLWriteEndFinder(this,
	  device.getStartTimeOut(), device.getMaxTimeOut(), device.getDataTimeOut());
    }
    return endFinder;
  }
  
  
}
