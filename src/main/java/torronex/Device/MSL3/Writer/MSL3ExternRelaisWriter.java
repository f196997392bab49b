/*
 * Turns the device's external relay flags into a packed coil bitmap and sends it as a Modbus
 * write-multiple-coils request. Flag i sets bit i mod 8 of byte i/8, and the bytes are then sent
 * in reverse order, so the highest group comes first. An optional constructor overrides the
 * inherited deviceAddress. The reply is checked with a generic ModbusResponse.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponse;
import torronex.Device.Common.Modbus.ModbusWriteMultipleCoils;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ExternRelaisWriter
    extends MSL3BasicWriter {

  /**
   * @param device MSL3Device
   */

  public MSL3ExternRelaisWriter(MSL3Device device) {
    super(device, "SequencerExternRelaisWriter_" + device.getName());
  }

  /**
   * Same as the one-argument constructor, but also sets the inherited deviceAddress to the given
   * value.
   */
  public MSL3ExternRelaisWriter(MSL3Device device,char deviceAddress) {
    super(device, "SequencerExternRelaisWriter_" + device.getName());
    this.deviceAddress=deviceAddress;
  }

  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {

    int quantity=device.getExternRelaisFlags().length;

    byte[] status=new byte[1];

    // k is the index of the byte that receives the current flag's bit.
    int k=0;
    // Schalte die Relais
    for (int i = 0; i < quantity; i++) {
      if(device.getExternRelaisFlags()[i])
        status[k]|=(1<<(i-k*8));  // 2 = Bit 1; 4 = Bit2 .....

        // Erweitere byte array
         if((i+1)%8==0)
         {
           k++;
           byte[] buffer=new byte[k+1];
           System.arraycopy(status,0,buffer,0,status.length);
           status=buffer;
         }
     }


    // One byte per started group of eight flags. With 8 flags the loop has already grown status to
    // two bytes, and only status[0] is copied.
    byte[] d=new byte[(quantity+7)/8];
    // drehe array um
    for (int i = 0; i < d.length; i++) {
      // With 10 flags where flags 0 and 9 are set, status is {1, 2} and d becomes {2, 1}.
      d[i]=status[d.length-i-1];
    }


    ModbusWriteMultipleCoils para=new ModbusWriteMultipleCoils(device,0x6C,quantity,d);

    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {

    if (data != null && data.length > 3) {
      received = true;
      try {
        ModbusResponse para = new ModbusResponse(device, data);

        // Unlike the register writers, an error reply here is reported but not stored in
        // lastError.
        if (para.isError()) {
          writeErrorModbus(this, para.getErrorCode());
        }
        else if (para.checkCRC()) {
          dataOK = true;
          write("OK\r\n");
          device.dataChanged(this, 99999);
        }
        else {
          writeError(this, 0, "set relay failed\r\n");
        }
      }
      catch (Exception ex) {
        writeError(this, 0, "set relay failed\r\n");
        ex.printStackTrace();
      }
    }
    else {
      writeError(this, 0, "set relay failed\r\n");
    }

    // Cleared after every outcome.
    device.getPort().setTimeOutListener(null);
  }

}
