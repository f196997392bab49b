package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class OptoLogDateWriter extends OptoLogBasicWriter{

  public OptoLogDateWriter(OptoLogDevice device){
    super(device,"OptoLogDateWriter_" + device.getName());
  }

  public byte[] getSequence(){
    char yy = 0;
    char yyyy = 0;
    char mo = 0;
    char dd = 0;
    char hh = 0;
    char mm = 0;
    char ss = 0;
    char dst = 0;
    Calendar c = null;
    c =Toolbox.getGMTCalendar();
    c.setTimeInMillis(device.getTime());
    dd = (char)c.get(Calendar.DATE);
    mo = (char)(c.get(Calendar.MONTH)+1);
    // century and year within the century are sent separately
    yyyy = (char)(c.get(Calendar.YEAR)/100);
    yy = (char)(c.get(Calendar.YEAR) - (yyyy*100));
    hh = (char)c.get(Calendar.HOUR_OF_DAY);
    mm = (char)c.get(Calendar.MINUTE);
    ss = (char)c.get(Calendar.SECOND);
    char[] writeSequence = new char[]{'S',deviceAddress,'\u0002',dd,mo,yyyy,yy,hh,mm,ss,dst};
    OptoLogRequest para = new OptoLogRequest(writeSequence);
    return para.getData();
  }


  public void deviceReceive(byte[] data){
    if (data != null && data.length > 0){
      try{
        if (uInt(data[0]) == WRITE_OK){
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_DATE_WRITE);
          write("OK\r\n");
        }else{
          writeError(this,0,"set time failed");
        }

      }catch(Exception ex){
        writeError(this,0,"set time failed");
        ex.printStackTrace();
      }
    }else{
      writeError(this,0,"set time failed");
    }
    stopIt();
  }
}
