/*
 * Builds a Modbus write request that puts the M-Bus channel type values beyond index 61 into a
 * fixed block of 61 registers starting at 1811, and handles the device's reply. getSequence
 * supplies the request that the inherited writer sends. deviceReceive parses the reply and sets
 * dataOK only when the reply is not a Modbus error and its CRC matches.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3ChannelConfigMBusWriter2 extends MSL3BasicWriter
{
    public MSL3ChannelConfigMBusWriter2(MSL3Device device)
    {
        super(device, "MSL3ChannelConfigMBusWriter_" + device.getName());

    }

    @Override
    public ModbusRequest getSequence()
    {
        ArrayList<Integer> typeValues = device.getChannelConfig().getTypeValuesMBus();
        ArrayList<Integer> myTypeValues = new ArrayList<>();
        // The block always holds 61 registers from 1811, however many type values the channel
        // config holds.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 1811, 61);
        // only the type values after the first 61 entries, remaining registers are zero-filled
        if(typeValues.size() > 61)
        {
            // Example: with 70 type values, entries 61..69 are collected and become registers 0..8
            // of the request.
            for (int p = 61; p < typeValues.size(); p++)
            {
                myTypeValues.add(typeValues.get(p));
            }
        }
        int i = 0;
        for(Integer typeValue : myTypeValues)
        {
            para.setValue(i, typeValue.intValue());
            i++;
        }
        // Every register not filled by a copied value is set to 0. With 70 values, registers 9..60
        // are zero; with 61 or fewer values, all 61 are zero.
        for(; i<61; i++)
            para.setValue(i, 0);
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
                if (para.isError())
                {
                    // The Modbus exception code is kept in lastError so it stays visible after
                    // this call returns.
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
        // Runs after every branch, including the exception path, so the port's timeout listener is
        // always detached once a reply has been handled.
        device.getPort().setTimeOutListener(null);
    }
}
