/*
 * Changes the device's primary address to the value from getChangedAddress. The payload is 0x01,
 * 0x7A and the new address, sent to the current address with control field 0x53. It is resent with
 * 0x73 if no acknowledgement is flagged after 500 ms. An 0xE5 reply sets received and switches the
 * device to the new address, so later frames target that address; startWriting then reports 14.
 */
package torronex.Device.MBus.Writer;

import torronex.Device.MBus.MBusDevice;

public class MBusPrimaryAddressWriter extends MBusBasicWriter {
  public MBusPrimaryAddressWriter(MBusDevice device) {
    super(device, "MBusPrimaryAddressWriter" +device.getName());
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
    	  // Only an acknowledged write updates the stored address; on any other reply the device
    	  // keeps its old address.
    	  device.setDeviceAddress(device.getChangedAddress());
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
   int i = device.getChangedAddress();
   char address = (char) i;
   // The frame carries three payload bytes, so L is 6 and the whole frame is 12 bytes.
   char[] sequence = new char[]{0x01, 0x7A, address};

   b = getLongRequest(0x53, device.getDeviceAddressAsChar(),0x51,sequence);

   return b;


  }


  public byte[] getSequence2()
  {
   byte[] b = null;
   int i = device.getChangedAddress();
   char address = (char) i;
   char[] sequence = new char[]{0x01, 0x7A, address};

   b = getLongRequest(0x73, device.getDeviceAddressAsChar(),0x51,sequence);

   return b;

  }

}
