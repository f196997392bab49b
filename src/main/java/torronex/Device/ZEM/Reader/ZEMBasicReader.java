/*
 * Base for the ZEM readers. A subclass supplies the request bytes through getSequence,
 * startReading sends them with the inherited end finder, and a timeout reruns the whole read once
 * before stopping. The inherited received flag decides whether listeners get the 9999 change code.
 */
package torronex.Device.ZEM.Reader;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.ZEM.ZEMDevice;
import torronex.Tools.TimeOutListener;

import java.io.FileOutputStream;

abstract public class ZEMBasicReader  extends BasicReader  implements TimeOutListener {
  protected ZEMDevice device = null;
  protected int count = 0;
  protected int length = 0;
  protected int tryCount = 0;
  protected char deviceAddress = 0;
  public static final int READ_OK = 0xE5;
  public ZEMBasicReader(ZEMDevice device, String name) {
    super(device, name);
    this.device = device;
    this.deviceAddress = device.getDeviceAddressAsChar();
  }

  public void startReading() {
    try {
      write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)\r\n");
      device.send(getSequence(), getEndFinder());
    }catch(Exception e){
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
      return;
    }
    finally {
       // This runs even after the catch returns, so both an exception and an unanswered send
       // report 9999.
       if(!received){
        device.dataChanged(this, 9999);
      }
    }
  }

  public void onPortTimeOut() {
    this.writeError(this,0,"timeout");
    tryCount++;
    // tryCount starts at 0, so the first timeout retries after a one-second pause and the second
    // timeout stops the reader.
    if (tryCount < 2) {
      //  Retry reading
      try {
        sleep(1000);
      }
      catch (InterruptedException e) {}
      run();
    }
    else {
      stopIt();
    }
  }

  public void writeFile(String fileName,byte[]d){
    try {
        FileOutputStream file = new FileOutputStream(fileName);
        file.write(d);
        file.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  abstract public byte[] getSequence();



  public static ZEMDevice getDummyZEMDevice(){
    ZEMDevice device = null;
    // Returns the first registered device named "ZEM", or null when there is none.
    for(BasicDevice d:BasicDevice.list()){
      if(d.getName().equals("ZEM")){
        device = (ZEMDevice)d;
        break;
      }
    }
    return device;
  }
}
