/*
 * Reads 16 holding registers starting at 307 and, on a valid reply, stores the text that
 * getRegisterText returns as the device identifier, then reports change code 22. Checks run for
 * echo, Modbus error, then CRC. An echo stops the reader, while other failures leave the base
 * class retrying.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9IdentifierReader extends SV9BasicReader{

    public SV9IdentifierReader(SV9Device device)
    {
        super(device,"SV9IdentifierReader_"+device.getName());
    }

	public byte[] getSequence() {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
                device, 307, 16);

        return para.getData();
    }

    public void deviceReceive(byte[] data) {
        if ((data != null) && (data.length > 3))
        {
            try
            {
                ModbusResponseRegister para = new ModbusResponseRegister(device,
                        data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                    stopIt();
                } else if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    // The text is taken from the reply with arguments 0 and 15.
                    String id = para.getRegisterText(0,15);

                    device.setIdentifier(id);

                    device.dataChanged(this, 22);

                    dataOK = true;
                    // The listener is cleared here on success and again at the end on every path.
                    device.getPort().setTimeOutListener(null);


                }
                else {
                     writeError(this,0,"CheckSum failed");
                }
            }
            catch (Exception ex)
            {
                writeError(this,0,"init failed");
                ex.printStackTrace();
            }

        }
        else {
             // A null reply or one of 3 bytes or fewer is logged as a checksum failure.
             writeError(this,0,"CheckSum failed");
         }
         received = true;
         device.getPort().setTimeOutListener(null);
    }
}
