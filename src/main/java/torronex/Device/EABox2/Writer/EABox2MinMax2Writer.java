/*
 * Writes a second set of lower and upper limits for seven analog inputs in one request of 0x1C
 * (28) registers starting at 0x0202, then evaluates the reply. The values are read from the
 * device's AnalogValue when getSequence runs. Minimums occupy offsets 0 to 13 and maximums offsets
 * 14 to 27, two registers per value. deviceReceive keeps device error codes in lastError, sets
 * dataOK and notifies the device on a good CRC, and always clears the port's timeout listener.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2MinMax2Writer extends EABox2BasicWriter
{
    public EABox2MinMax2Writer(EABox2Device device)
    {
        super(device, "EABox2MinMax2Writer" + device.getName());
    }
    
        
    @Override
    public ModbusRequest getSequence()
    {
        AnalogValue analogInput = device.getAnalogValue();
        // 28 registers = 7 minimums plus 7 maximums, two registers each.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0202, 0x1C);
        // Only seven indices are written, so both arrays need at least seven entries.
        for (int index=0; index < 7; index++)
        {
            para.setValue(2 * index, analogInput.getLimesMin2()[index]);
            // Maximums start at 0x0E = 14, right after the minimum block; index 6 writes offsets
            // 12 and 26.
            para.setValue(2 * index + 0x0E, analogInput.getLimesMax2()[index]);
        }
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {        
        // Replies that are null or three bytes or shorter are reported as a checksum failure
        // without parsing.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // Error replies store their code in lastError before the CRC is tested.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // On success only dataOK and the device notification happen; no "OK" line is
                    // written.
                    device.dataChanged(this, 99999);
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Exceptions during parsing are reported here, with received already true.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Last step on every path.
        device.getPort().setTimeOutListener(null);        
    }            
}
