/*
 * Writes the device's secondary address. The payload is 0x0C, 0x79 and the four address characters
 * from getSecAddressAsChar in reverse order. It is sent with control field 0x53 and resent with
 * 0x73 if received is still false after 500 ms. Unlike the primary-address writer, this class
 * leaves the device's stored address unchanged on success: an 0xE5 reply only sets received, which
 * leads to code 14.
 */
package torronex.Device.MBus.Writer;

import torronex.Device.MBus.MBusDevice;

public class MBusSecAddressWriter extends MBusBasicWriter {
  public MBusSecAddressWriter(MBusDevice device) {
    super(device, "MBusSecAddressWriter" +device.getName());
  }


  /*
     * Send the sequence and wait for response.
     */
    public void startWriting() {
      try {
        write("Send sequence. Wait...(max " +
            (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");

        device.send(getSequence(), getEndFinder());
	this.sleep(500);
	if(!received && !received)
	  {
	    this.sleep(500);
            write("Send sequence. Wait...(max " +
                (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");

            device.send(getSequence2(), getEndFinder());
	  }
      } catch (Exception e) {
          write("Error:" + e.getMessage() + "\r\n");
          e.printStackTrace();
      } finally {
        if(!received){
          device.dataChanged(this, 9999);
        }
        else{
         device.dataChanged(this, 14);
         write("");
        }
      }
    }


 public void deviceReceive(byte[] data) {
    device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 0) {
      try {
    	if(uInt(data[0])==WRITE_OK)
    	{
    	  received = true;
      }
      else
      {

    	writeError(this, 0, "");

        stopIt();
      }
      }
      catch (Exception ex) {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
    else {
      writeError(this, 0, "CheckSum failed");
      stopIt();
    }
  }

  /**
   * getSequence
   *
   * @return byte[]
   */
  public byte[] getSequence() {
    byte[] b = null;

    // The array needs at least four elements. A shorter one throws inside getSequence;
    // startWriting catches that, writes it as an error and then reports 9999.
    char[] address = device.getSecAddressAsChar();
    char[] sequence = new char[]
        {0x0C, 0x79, address[3], address[2], address[1], address[0]};

    b = this.getLongRequest(0x53, device.getDeviceAddressAsChar(), 0x51,
                            sequence);

   return b;


  }

  public byte[] getSequence2()
  {
    char[] address = device.getSecAddressAsChar();
    char[] sequence = new char[]
       {0x0C, 0x79, address[3], address[2], address[1], address[0]};

    byte[] b = getLongRequest(0x73, device.getDeviceAddressAsChar(), 0x51, sequence);
    return b;

  }

}
