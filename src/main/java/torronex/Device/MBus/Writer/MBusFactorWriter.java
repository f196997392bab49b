/*
 * Writes a factor value for one channel. The payload is the channel's DIF and DIFE followed by
 * factorID, sent in a long frame with CI 0x51. startWriting sends it with control field 0x53 and
 * waits 500 ms. If the received flag is still false, it waits again and resends through
 * getSequence2 with control field 0x73. An 0xE5 reply clears the device's channel data and sets
 * received, so 15 is reported; otherwise 9999 is reported.
 */
package torronex.Device.MBus.Writer;

import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBus.MBusDevice;

public class MBusFactorWriter extends MBusBasicWriter {

    MBusChannel mBusChannel = null;
    char factorID = 0;
  public MBusFactorWriter(MBusDevice device,MBusChannel mBusChannel, int factorID) {
    super(device, "MBusFactorWriter" +device.getName());
    this.mBusChannel = mBusChannel;
    // The int is narrowed to a 16-bit char here, so values above 0xFFFF lose their high bits.
    this.factorID = (char)factorID;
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
         device.dataChanged(this, 15);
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
    	  // This clears the channel returned by device.mBusChannel(), not the mBusChannel field
    	  // given to the constructor.
    	  device.mBusChannel().clear();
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
    char[] sequence = new char[] {(char)this.mBusChannel.getDif(),
                             (char)this.mBusChannel.getDife(),
                              this.factorID
    };


    b = getLongRequest(0x53,
                       device.getDeviceAddressAsChar(),
                       0x51,
                       sequence);

   return b;


  }

  /**
   * Builds the same payload as getSequence; only the control field differs.
   */
  public byte[] getSequence2()
  {
    byte[] b = null;
    char[] sequence = new char[]{
        (char) this.mBusChannel.getDif(), (char) this.mBusChannel.getDife(),
        this.factorID
    };
    b = getLongRequest(0x73, device.getDeviceAddressAsChar(), 0x51, sequence);
    return b;

  }

}
