/*
 * Writes the value 1 to register 390 and reports the device's reply on the writer's output.
 * startWriting clears the received flag, makes this object the device's reader and sends the
 * request from getSequence with the end finder from getEndFinder. deviceReceive then parses the
 * reply, sets received and dataOK, and notifies the device.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

public class MSL3ResetBoxWriter extends MSL3BasicWriter
 {
	public MSL3ResetBoxWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResetBoxWriter_"+device.getName());
	  }
	  

	public void startWriting()
	  {

	    try
	      {
	      // Cleared first so the finally block can tell whether deviceReceive ran before send
	      // returned or threw.
	      received = false;

	      EndFinder endFinder = getEndFinder();

	      // Integer division gives whole seconds, so a 2500 ms maximum is shown as 2sec.
	      write("Send sequence. Wait...(max "+endFinder.getMaxTimeOut()/1000L+"sec)\r\n");

	      // Set before send so the reply is routed to deviceReceive.
	      device.setReader(this);
	      device.send(getSequence().getData(),endFinder);
	      }

	     catch (Exception e)
	      {
	      write("Error:"+e.getMessage()+"\r\n");
	      e.printStackTrace();
	      }

	  finally
			{
			device.getPort().setTimeOutListener(null);

			// Without a reply the device is notified with 9999 instead of the 350 used on success.
			if (!received) device.dataChanged(this,9999);
			}

	  }


	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,390,1); // write single word

	 para.setValue(0,1);

	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  // Null replies, or replies of three bytes or fewer, skip parsing and end in the
	  // checksum-failure message.
	  if (data != null && data.length > 3)
	  {
		received = true;

		try
		{
		  ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device,data);

		  if (para.isError())
		  {
			lastError = para.getErrorCode();
			writeErrorModbus(this,para.getErrorCode());
		  }

		  else
		  {
			dataOK = true;
			device.dataChanged(this,350);

			String s = new String(data,Toolbox.getDefaultCharset());
		    // Keeps the text from the first newline on, trimmed and prefixed with CRLF, so
		    // "ab\nxyz " is written as CRLF then xyz. A newline at index 0 leaves the text whole.
		    int i = s.indexOf("\n");
			 if (i>0)
			  s = "\r\n"+s.substring(i).trim();
			 write(s+"\r\nOK\r\n");
		  }
		}
		catch (Exception ex)
		{
		  writeError(this, 0, "init failed\r\n");
		  	ex.printStackTrace();
		}
	  }

	  else
	  {
		writeError(this,0,"CheckSum failed\r\n");
	  }
	  device.getPort().setTimeOutListener(null);
	}
	  
	  
	

	public EndFinder getEndFinder()
	{
		EndFinder endFinder = new MSL3ResetBoxEndFinder(this);
		return endFinder;
	}
}
