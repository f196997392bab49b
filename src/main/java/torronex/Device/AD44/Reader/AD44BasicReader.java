/*
 * Sends one Modbus request per attempt for an AD44 reader and waits for the subclass to mark the
 * reply as good. startReading gets the request from getSequence, keeps its bytes in seq, sends
 * them through the device and polls dataOK, which the subclass's deviceReceive sets after a valid
 * reply. A Modbus error code that a subclass stores in lastError ends the retries. isEcho lets
 * subclasses tell a returned copy of their own request from a real answer.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.Reader.EABox2EndFinder;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class AD44BasicReader extends BasicReader {
  protected AD44Device device = null;
  protected ModbusPara para = null;
  protected int length = 0;
  protected char deviceAddress = 0;
  public final static int READ_OK = 229;
  /**
   * Bytes of the request last sent by startReading; isEcho compares replies against them, so this
   * is null until the first send.
   */
  byte[] seq = null;
  protected boolean dataOK = false;
  protected int lastError = 0;

  boolean wasEcho = false;

  public AD44BasicReader(AD44Device _Device, String _name) {
    super(_Device, _name);
    device = _Device;
    this.deviceAddress = (char)device.getDeviceAddress();
    setEndFinder(getEndFinder());
    setTryCount(2);
  }
  
  
  public EndFinder getEndFinder() {
    return new EABox2EndFinder(this, device.getStartTimeOut(), device.getMaxTimeOut(), device.getDataTimeOut());
  }
  public void startReading(){
    ModbusRequest para = null;
    // dataOK and lastError are set only by subclasses and are not cleared here, so their values
    // carry over to a later call on the same instance.
    int count = 0;
    try{
      // The loop continues while no good reply came, no error code is stored and the reader is
      // active. count++ is tested after each pass, so if getTryCount() returns 2, as set in the
      // constructor, up to four requests go out: the checks with 0, 1 and 2 pass and the check
      // with 3 fails.
      do{
        received = false; 
        para = this.getSequence();
        seq = para.getData();
        write("Send sequence [" + para.getStartingAddress() + "/" + para.getQuantity() + "]. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
        try{
          device.send(seq, getEndFinder());
        }catch (TimeOutException t) {
          t.printStackTrace();
          if(active) writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
        }
        // After the send, polls dataOK with up to ten sleep(50) calls before treating the attempt
        // as failed.
        int x = 0;
      
          
//Warte gewissse Zeit ab bis Daten da sind:
          while(x++ < 10  && ! dataOK && active)
            sleep(50);

          if(! dataOK && active){
//Wenn immer noch kein OK Status da ist, dann ist wohl keine korrekte Antwort gekommen
        //probiere es im nächsten Durchlauf noch einmal
            sleep(1000);
          }
      }while ( ! dataOK && count++ <= getTryCount() && lastError == 0 && active);
    }catch (Exception ex){
      write("Error:" + ex.getMessage() + "\r\n");
      ex.printStackTrace();
    }finally{
      // Runs after an exception too, so a failed read is still signalled to the device.
      if(! dataOK)
        device.dataChanged(this, 9999);//Siganlisiere mit UpdateID = 9999, dass der Befehl nicht erfolgreich war
      else
        write("OK\r\n");
    }
    
  }
  /**
   * Creates or overwrites fileName with bytes; failures are only printed, so the caller gets no
   * signal.
   */
  public void writeFile(String fileName, byte[] bytes){
  
    try{
      FileOutputStream file = new FileOutputStream(fileName);
      file.write(bytes);
      file.close();
    }catch (Exception e) {
      e.printStackTrace();
    }
  
  }
  
  
  abstract public ModbusRequest getSequence();

  /**
   * True only when the reply equals the last sent frame byte for byte; a null reply, no frame sent
   * yet or any length difference gives false. The result is also stored in wasEcho.
   */
  public boolean isEcho(byte[] response){
    boolean ret = true;
    if(response == null || seq == null)
      ret = false;
    else if(response.length == seq.length ){
        for(int i= 0;i < response.length;  i++){
            if(response[i] != seq[i]){
              ret = false;
              break;
            }
          }
      }else
        ret = false;
    setWasEcho(ret);
    return ret;
  }

  public boolean isWasEcho() {
    return wasEcho;
  }

  public void setWasEcho(boolean wasEcho) {
    this.wasEcho = wasEcho;
  }
}
