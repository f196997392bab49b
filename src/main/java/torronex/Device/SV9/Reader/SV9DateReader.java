/*
 * Reads two holding registers starting at 300 and, on a valid reply, stores them as the device
 * time through getRegisterTime and reports change code 11. The reply is checked in order for echo,
 * Modbus error, then CRC, and only the last case sets dataOK.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9DateReader extends SV9BasicReader{

    public SV9DateReader(SV9Device device)
    {
        super(device,"SV9Reader_"+device.getName());
    }

	public byte[] getSequence() {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
                device, 300, 2);

		return para.getData();
    }

	 public void deviceReceive(byte[] data) {
        // The port's timeout listener is detached first, before any checks on the reply.
        device.getPort().setTimeOutListener(null);
         // A null reply or one of 3 bytes or fewer is reported as a checksum failure without being
         // parsed.
         if ((data != null) && (data.length > 3))
         {
             try
             {
                ModbusResponseRegister para = new ModbusResponseRegister(
                                                device, data);
                // A reply equal to the sent request is rejected before its error flag or CRC is
                // used.
                if (isEcho(data))
                {
                    writeError(this,0,"Error echo!");
                }
                else
                if (para.isError())
                {
                    writeErrorModbus(this, para.getErrorCode());
                }
                else
                if (para.checkCRC())
                {
                    device.setTime(para.getRegisterTime(0));

                    device.dataChanged(this, 11);

                    // Ends the retry loop in SV9BasicReader.startReading.
                    dataOK = true;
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
             writeError(this,0,"CheckSum failed");
         }
        // Set on every path, so it signals that a reply was handled, not that it was valid.
        received = true;
    }
}
