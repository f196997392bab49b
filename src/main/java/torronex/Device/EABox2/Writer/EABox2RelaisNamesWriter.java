package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;

/**
 * Writes one group of four relay names per request, chosen by startIndex, and evaluates the reply.
 * Each name takes 15 registers (0x0F), so a request covers 60 registers starting at 0x0146 +
 * startIndex * 60. getSequence copies names 4*startIndex to 4*startIndex + 3 from the device's
 * RelaisValue to register offsets 0, 15, 30 and 45. deviceReceive records device errors, sets
 * dataOK and notifies the device on a good CRC, and always clears the port's timeout listener.
 */
public class EABox2RelaisNamesWriter extends EABox2BasicWriter
{
    /**
     * Group number fixed at construction; group n covers names 4n to 4n+3.
     */
    int startIndex = 0;
    
    public EABox2RelaisNamesWriter(EABox2Device device, int startIndex)
    {
        super(device, "EABox2RelaisNamesWriter_" + device.getName());
        this.startIndex = startIndex;
    }

    
    @Override    
    public ModbusRequest getSequence()
    {
        // Example: startIndex 1 gives start register 0x0146 + 60 = 0x0182 and the names at indices
        // 4 to 7.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0146 + startIndex * 60, 60);
        RelaisValue r = device.getRelaisValue();
        int ind = 0;
        int start = startIndex * 4;
        // The name array needs at least end entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int end = start + 4;
        for (int i=start; i<end; i++)
        {
            // 0x0F is passed along with each name, matching the 15-register stride that ind
            // advances by.
            para.setValue(ind, r.getRelaisName()[i], 0x0F);
            ind += 15;
        }
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {    
        
        // Null or short replies skip parsing and count as a checksum failure.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // Error replies keep their code in lastError before the CRC is checked.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // Success sets dataOK and notifies the device; no "OK" line is written.
                    device.dataChanged(this, 99999);
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Reached on every path.
        device.getPort().setTimeOutListener(null);        
    }            
}
