/*
 * Writes the hysteresis on/off values of the digital alerts into 40 registers starting at register
 * 704. getSequence stores two registers per digital input, and deviceReceive accepts the reply
 * only when it is not a Modbus error and its CRC matches. In that case it sets dataOK and calls
 * dataChanged with 99999.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalAlertHystWriter extends MSL3BasicWriter
{

    public MSL3DigitalAlertHystWriter(MSL3Device device)
    {
        super(device, "MSL3DigitlAlertTextWriter_" + device.getName());

    }

    @Override
    public ModbusRequest getSequence()
    {
        // 40 registers give room for 20 inputs at two registers each. The base address is 400 +
        // 304 = 704.
        int regCount = 40;
        int offset = 304;
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 400 + offset, regCount);
        DigitalAlert digitalAlert = device.getDigitalAlert();
        // two registers per digital input: hysteresis on, hysteresis off
        for (int i = 0; i < device.getDigitalCount(); i++)
        {
            // Input i uses registers 2i (on) and 2i + 1 (off). For example, input 3 writes
            // registers 710 and 711. getHystOn and getHystOff must hold at least getDigitalCount
            // entries.
            para.setValue(i * 2, digitalAlert.getHystOn()[i]);
            para.setValue(i * 2 + 1, digitalAlert.getHystOff()[i]);
        }
        return para;
    }

    @Override
    public void deviceReceive(byte[] data)
    {
        // A null reply or one of 3 bytes or fewer is reported as a checksum failure, and no fields
        // are changed.
        if (data != null && data.length > 3)
        {
            received = true;
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if(para.isError())
                {
                	lastError = para.getErrorCode();
                	writeErrorModbus(this, para.getErrorCode());
                }
                else
                {
                	if (para.checkCRC())
                	{
                		dataOK = true;
                		device.dataChanged(this, 99999);
                		write("OK\r\n");
                	}
                	else
                	{
                		writeError(this, 0, "CheckSum failed\r\n");
                	}
                }
            }
            catch (Exception ex)
            {
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        }
        else
        {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        // Cleared after every outcome, including an exception while parsing the reply.
        device.getPort().setTimeOutListener(null);
    }
}
