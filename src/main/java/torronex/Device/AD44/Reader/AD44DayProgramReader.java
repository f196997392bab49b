package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.DayProgram;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44DayProgramReader extends AD44BasicReader{
  int day = 0;
  /**
   * _day is 1-based and selects a block of 64 registers.
   */
  public AD44DayProgramReader(AD44Device _Device,int _day) {
    super(_Device, "AD44DayProgramReader_" + _Device.getName() );
    this.day = _day;
  }


  public ModbusRequest getSequence(){
      // Day 1 starts at 0x055B, day 2 at 0x055B + 64 = 0x059B.
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x055B + (day-1)* 64,64);

      return para;
  }

    public void deviceReceive(byte[] data){
      // Answers that arrive after the reader was stopped are dropped, and received is left
      // unchanged.
      if( ! active)
        return;

        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!");
              stopIt();
            }else  if(para.isError()){
              lastError = para.getErrorCode();
              writeErrorModbus(this, para.getErrorCode());
            }else if(para.checkCRC()){
              
              byte[] b = null;
              // Erzeuge für jeden Tag ein eigenes Program
              DayProgram dayProgram  = null;
              b = para.getRegisterBytes(0,64);
              // Hole mir den Tag aus der DeviceListe
              dayProgram =  device.getDayProgram(day);
              // An existing program for this day is reused and re-initialised, so the device list
              // keeps one entry per day.
              if(dayProgram == null){
                // Wenn kein Tag da ist, dann lege einen Neuen an
                dayProgram = new DayProgram(device, day, b);
  //Füge DAy Zu Device List hinzu
                device.dayPrograms().add(dayProgram);
              }else{//Tag war schon mal da, dann setze die neuen daten
                dayProgram.init(b);
              }
                // Update ID 1371 marks a loaded day program.
                device.dataChanged(this, 1371);
                dataOK = true;
                device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
              }else{
                writeError(this, 0, "CheckSum failed");
              }
            }catch( Exception ex){
              writeError(this, 0, "init failed");
              ex.printStackTrace();
            }
          }else{
            writeError(this, 0, "CheckSum failed");
          }
        received = true;
        device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
    }
}
