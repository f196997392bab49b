/*
 * Writes the channel configuration's period into the single register 1700 and handles the reply.
 * deviceReceive sets received for any reply longer than 3 bytes, stores a Modbus exception code in
 * lastError, and sets dataOK and calls dataChanged only when the CRC checks out.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ChannelConfigPeriodWriter extends MSL3BasicWriter
{

    public MSL3ChannelConfigPeriodWriter(MSL3Device device)
    {
        super(device, "MSL3ChannelConfigPeriodWriter" + device.getName());

    }

    @Override
    public ModbusRequest getSequence()
    {
        // One register is written, so the period is handed to setValue as a single register value.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 1700, 1);
        para.setValue(0, device.getChannelConfig().getPeriod());
        return para;
    }

    @Override
    public void deviceReceive(byte[] data)
    {
        // A null reply or one of 3 bytes or fewer is reported as a checksum failure without being
        // parsed.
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
        // Detached on every path, including after an exception, once a reply has been handled.
        device.getPort().setTimeOutListener(null);
    }
}
