/*
 * Sends the eight meter counts held by the device as 32-bit values in one write of sixteen
 * registers from 0x0104, then evaluates the reply. Each count takes two registers, so count i
 * lands at register offset 2*i. deviceReceive marks the reply as received, stores device error
 * codes in lastError, and on a good CRC sets dataOK and notifies the device without writing "OK".
 * The port's timeout listener is cleared at the end of every path.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2MeterCountWriter extends EABox2BasicWriter
{
       
    public EABox2MeterCountWriter(EABox2Device device)
    {
        super(device, "EABox2MeterCountWriter_" + device.getName());
    }
    
    @Override    
    public ModbusRequest getSequence()
    {        
        // 8 counts times 2 registers gives 16; offsets 0, 2, ..., 14 fill the block exactly.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0104, 16);
        for (int i=0; i < 8; i++)
        {
            // Example: i = 3 writes count 3 at offsets 6 and 7, that is register 0x0104 + 6 =
            // 0x010A; each count is cast to int first.
            para.setValueInt4(2*i, (int)device.getMeterCount().getValue(i));
        }
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {        
        // Short or null replies are not parsed and count as a checksum failure; received stays
        // false.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // Error replies are handled before the CRC check and keep their code in lastError.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // Success is only recorded and passed to the device; nothing is written to the
                    // output.
                    device.dataChanged(this, 99999);
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Parsing exceptions end here with received already true.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Clears the listener after every outcome.
        device.getPort().setTimeOutListener(null);        
    }            
}
