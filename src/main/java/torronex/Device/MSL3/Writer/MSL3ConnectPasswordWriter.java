/*
 * Sends the device's connect password to registers from 1015, or two zero registers when no
 * password is set, and then checks the reply. getSequence builds the request, and deviceReceive
 * sets dataOK after an error-free reply with a valid CRC and passes 1015 to dataChanged.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ConnectPasswordWriter extends MSL3BasicWriter
{

    public MSL3ConnectPasswordWriter(MSL3Device device)
    {
        super(device, "MSL3ConnectPasswordWriter_" + device.getName());

    }

    @Override
    public ModbusRequest getSequence()
    {

        ModbusWriteMultipleRegisters para = null;
        // Both a null password and an empty password take the zero-register branch.
        if (device.getConnectPassword() != null && device.getConnectPassword().length() > 0)
        {
            // This constructor takes the password string directly, so the number of registers
            // depends on how the request class encodes that string.
            para = new ModbusWriteMultipleRegisters(device, 1015, device.getConnectPassword());
        }
        else
        {
            // With no password, two registers at 1015 are set to 0.
            para = new ModbusWriteMultipleRegisters(device, 1015, 2);
            para.setValue(0, 0);
            para.setValue(1, 0);
        }
    	return para;
    }

    @Override
    public void deviceReceive(byte[] data)
    {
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
                		// Unlike most of the other writers, which pass 99999, this writer passes
                		// 1015, the same value as its starting register.
                		device.dataChanged(this, 1015);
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
        device.getPort().setTimeOutListener(null);
    }
}
