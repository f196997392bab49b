/*
 * Packs seven day programs into one 112-byte block and writes it as 56 registers starting at 2040.
 * getSequence asks the device for days 0..6 and copies 16 bytes per day into the block.
 * deviceReceive sets dataOK and calls dataChanged only for a non-error reply with a valid CRC.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DayProgram;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DayProgramWriter extends MSL3BasicWriter
{

    public MSL3DayProgramWriter(MSL3Device device)
    {
        super(device, "MSL3DayProgramWriter_" + device.getName());

    }

    @Override
    public ModbusRequest getSequence()
    {
        // 56 registers of 2 bytes each hold exactly the 112-byte buffer, which is 7 days × 16
        // bytes.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 2040, 56);
        byte[] b = new byte[112];
        byte[] d = null;
        DayProgram dayProgram = null;
        // 7 days with 16 bytes each, missing days are written as zeros
        for(int i=0; i<7; i++)
        {
            dayProgram = device.getDayProgram(i);
            // A missing day takes 16 zero bytes at offset i × 16. For example, if day 3 is null,
            // bytes 48..63 of the block are zero.
            if(dayProgram == null)
            {
                d = new byte[16];
                for(int x=0; x<d.length; x++)
                    d[x] = 0;
                System.arraycopy(d, 0, b, i*16, 16);
            }
            else
                System.arraycopy(dayProgram.getData(), 0, b, i*16, 16);
        }
        // The whole byte buffer is written starting at register index 0, filling all 56 registers.
        para.setValue(0, b);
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
            // A short or null reply is reported as a checksum failure, and the listener below is
            // still cleared.
            writeError(this, 0, "CheckSum failed");
        }
        device.getPort().setTimeOutListener(null);
    }
}
