/*
 * Fetches a date range of records from a ZEM device in two phases. The setters copy group,
 * address, channel, type and password into fields and into an initialisation frame. startReading
 * sends that frame, and its reply gives the device a handle and a record count, which then drive a
 * loop of block requests. The action field tells deviceReceive which phase a reply belongs to. The
 * received flag, set by the receive handlers, decides after each send whether to go on.
 */
package torronex.Device.ZEM.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.ZEM.ZEMDevice;
import torronex.Tools.TimeOutListener;

import java.util.Calendar;

public class ZEMPeriodDataReader extends ZEMBasicReader implements TimeOutListener {
  long from = 0;
  int action = 0;
  DataInitRequest dataInitRequest = null;
  DataInitRequestResult dataRequestResult = null;
  int kanal = 0;
  int messdatentyp = 0;
  int gruppennummer = 0;
  int adresse = 0;
  String passwort = null;


  public ZEMPeriodDataReader(ZEMDevice device, long from) {
    super(device, "ZEMDataReader_" + device.getName());
    this.from = from;
    dataInitRequest = new DataInitRequest();
  }
  public void setKanal(int k){
    kanal = k;
    dataInitRequest.setKanal(k);
  }
  public void setMessdatentyp(int k){
    messdatentyp = k;
    dataInitRequest.setMessdatentyp(k);
  }

  /**
   * Calendar months start at 0, hence the +1. Only month and day in the default time zone are
   * sent, so the year is dropped.
   */
  public void setStartTime(long startTime){
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(startTime);
    dataInitRequest.setStartMonat(c.get(Calendar.MONTH)+1);
    dataInitRequest.setStartTag(c.get(Calendar.DAY_OF_MONTH));
  }
  public void setEndTime(long endTime){
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(endTime);
    dataInitRequest.setEndeMonat(c.get(Calendar.MONTH)+1);
    dataInitRequest.setEndeTag(c.get(Calendar.DAY_OF_MONTH));
  }
  public void setGruppennummer(int g) {
    gruppennummer = g;
    dataInitRequest.setGruppennummer(g);
  }

  public void setAdresse(int a) {
    adresse = a;
    dataInitRequest.setAdresse(a);
  }
  public void setPasswort(String p){
    passwort = p;
    dataInitRequest.setPasswort(p);
  }

  public void startReading() {
    try {
      // The stored records are cleared first, so the final CHANGE_LP notice covers only this run.
      device.zemData().clear();
      device.dataChanged(this,ZEMDevice.CHANGE_LP);
      // action is set before sending so the reply is routed to deviceReceiveInit. The code relies
      // on received being set by the time send returns.
      action = 1;
      write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)\r\n");
      device.send(getSequence(), getEndFinder());
      action = 2;
      if(received){
        // Each request asks for at most 10 records and handel advances as the offset. With 73
        // records (0x49) that makes seven blocks of 10 and a last block of 3.
        int anzahl = 10;
        int handel = 0;
        DataRequest dataRequest = null;
        while(handel < device.getAnzahlDaten()){
          if (handel + anzahl > device.getAnzahlDaten())
            anzahl = device.getAnzahlDaten() - handel;
          dataRequest = new DataRequest();
          dataRequest.setAdresse(adresse);
          dataRequest.setBefehl(0x90);
          dataRequest.setGruppennummer(gruppennummer);
          dataRequest.setAnzahlDaten(anzahl);
          dataRequest.setHandel(handel);
          dataRequest.setKanal(kanal);
          dataRequest.setMessdatentyp(messdatentyp);
           handel+=anzahl;
          // received is cleared before each send, so a block with no valid reply stops the loop
          // and leaves received false for the finally block.
          received = false;
          write("Send sequence. [" + handel + "/" + device.getAnzahlDaten() + "] Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)\r\n");
          device.send(dataRequest.getData(), getEndFinder());
          if(!received)
            break;
        }
        if(received){
          device.dataChanged(this,ZEMDevice.CHANGE_LP);
        }
      }
    }catch(Exception e){
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
      return;
    }
    finally {
      if(!received){
        device.dataChanged(this,9999);
      }
    }
  }

  public void write(String text){
    super.write(text);
    Debug.p("TEXT:" + text);
  }


  public byte[] getSequence(){
    return dataInitRequest.getData();
  }

  public void deviceReceive(byte[] data) {
    // Replies that arrive while action is still 0 are ignored.
    if(action==1)
      deviceReceiveInit(data);
    else if(action==2)
      deviceReceiveData(data);
  }
  public void deviceReceiveInit(byte[] data) {
    device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 4) {
      try {
          dataRequestResult = new DataInitRequestResult(data);
          if(dataRequestResult.checkCRC()){
            // The reply's handle and record count are stored on the device, and startReading uses
            // the count as its loop bound.
            device.setHandleUndAnzahlDaten(dataRequestResult.getHandel(), dataRequestResult.getAnzahDaten());
            received = true;

            write("OK");
          }else{
            writeError(this,0,"CheckSum failed");
            stopIt();
          }
      }
      catch (Exception ex) {
        writeError(this,0,"init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
    else {
      writeError(this,0,"CheckSum failed");
      stopIt();
    }
}
    public void deviceReceiveData(byte[] data) {
      device.getPort().setTimeOutListener(null);
      if (data != null && data.length > 4) {
        try {
            DataResult dataResult = new DataResult(data);
            if(dataResult.checkCRC()){
              Thread.dumpStack();
              // Appends dataResult.list() to the device's record list, which startReading cleared
              // at the start.
              device.zemData().addAll(dataResult.list());
              received = true;
              write("OK");
            }else{
              writeError(this, 0, "CheckSum failed");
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


public DataInitRequestResult getDataRequestResult(){
    return dataRequestResult;
  }
  /**
   * Builds and prints the two frames without sending them. Calendar month 4 is May, so the start
   * bytes are month 5, day 6, and the end day is 7. The count 0x49 matches the one in
   * DataInitRequestResult's sample.
   */
  public static void main(String[] a){
    torronex.Debug.init();
    ZEMDevice device = getDummyZEMDevice();
    ZEMPeriodDataReader v = new ZEMPeriodDataReader(device, 0);
    v.setGruppennummer(0x40);
    v.setAdresse(0x00);
    v.setMessdatentyp(0x80);
    v.setKanal(0x02);
    Calendar c = Calendar.getInstance();
    c.set(Calendar.MONTH, 4);
    c.set(Calendar.DAY_OF_MONTH, 6);
    v.setStartTime(c.getTimeInMillis());
    c.set(Calendar.DAY_OF_MONTH, 7);
    v.setEndTime(c.getTimeInMillis());
    BitTool.show(v.getSequence());

    DataRequest dataRequest = new DataRequest();
    dataRequest.setGruppennummer(0x40);
    dataRequest.setBefehl(0x90);
    dataRequest.setAdresse(0x00);
    dataRequest.setMessdatentyp(0x80);
    dataRequest.setKanal(0x02);
    dataRequest.setAnzahlDaten(0x49);
    dataRequest.setHandel(0x00);
    BitTool.show(dataRequest.getData());
  }
}
