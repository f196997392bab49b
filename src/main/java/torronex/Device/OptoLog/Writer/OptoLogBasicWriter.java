/*
 * Shared base for the OptoLog writers. The constructor caches the device's address and installs
 * the end finder, and startWriting sends the subclass's getSequence frame through the device.
 * Subclasses flag success by setting received in deviceReceive. A write that ends without received
 * set is reported to the device with code 9999.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class OptoLogBasicWriter extends BasicWriter{

  protected OptoLogDevice device = null;
  protected int count = 0;
  protected OptoLogPara para = null;
  protected int length = 0;
  protected int tryCount = 0;
  protected char deviceAddress = 0;

  public final static int WRITE_OK = 0xe5;

  public OptoLogBasicWriter(OptoLogDevice device,String name) {
    super(device,name);
    this.device = device;
    // Copied once at construction, so a later address change on the device does not reach a writer
    // that already exists.
    deviceAddress = device.getDeviceAddressAsChar();
    setEndFinder(getEndFinder());
  }

  public void startWriting(){
    try {
      // Shows whole seconds by integer division, so a 5500 ms limit shows as max 5sec.
      write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
      this.device.send(getSequence(), getEndFinder());
    }catch(Exception q){
      write("Error:" + q.getMessage() + "\r\n");
      q.printStackTrace();
    }
    finally {
      if (!received){device.dataChanged(this,9999);}
    }
  }


  public void writeFile(String fileName,byte[] data){
    try{
      FileOutputStream file = new FileOutputStream(fileName);
      file.write(data);
      file.close();
    }catch(Exception ex){ex.printStackTrace();}
  }

  public abstract byte[] getSequence();


  public EndFinder getEndFinder(){
    if (endFinder == null){
      endFinder = new OptoLogWriteEndFinder(this);
    }
    return endFinder;
  }

}
