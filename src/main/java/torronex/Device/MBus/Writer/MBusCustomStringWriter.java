/*
 * Sends a caller-supplied character payload to the device in a long frame with control field 0x73
 * and CI 0x51, then reports the outcome. startWriting waits 500 ms after sending. When the first
 * reply byte is 0xE5, deviceReceive sets the received flag and switches the device to its changed
 * address, so the finally block reports 14 instead of 9999.
 */
package torronex.Device.MBus.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.MBus.MBusDevice;

public class MBusCustomStringWriter extends MBusBasicWriter {
  char[] customString = null;
  public MBusCustomStringWriter(MBusDevice device,char[] customString) {
    super(device, "MBusCustomStringWriter" +device.getName());
    this.customString = customString;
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
    	  // The stored address changes only on an acknowledged reply; on any other reply the old
    	  // address stays.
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
      // A null or empty reply is reported as a checksum failure and stops the writer.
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
   // The payload is sent unchanged, so the frame is customString.length plus 9 bytes long.
   b = getLongRequest(0x73, device.getDeviceAddressAsChar(),0x51,customString);
   BitTool.show(b);

   return b;
  }




}
