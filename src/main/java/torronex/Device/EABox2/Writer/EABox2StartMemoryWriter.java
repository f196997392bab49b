/*
 * Writes a single start/stop flag into register 0x0145 and evaluates the reply. The flag is 1 by
 * default and 0 when the writer was built with stopReading set; the choice is fixed at
 * construction and read each time getSequence runs. deviceReceive marks the reply as received,
 * stores device error codes in lastError, and on a good CRC sets dataOK, notifies the device and
 * writes "OK". The port's timeout listener is set to null after every outcome.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2StartMemoryWriter extends EABox2BasicWriter
{
    /**
     * False makes getSequence write 1, true makes it write 0.
     */
    boolean stopReading = false;
    
    /**
     * Leaves stopReading false, so this writer always sends 1.
     */
    public EABox2StartMemoryWriter(EABox2Device device)
    {
        super(device, "EABox2StartMemoryWriter_" + device.getName());
    }
    
    public EABox2StartMemoryWriter(EABox2Device device, boolean stopReading)
    {
        super(device, "EABox2StartMemoryWriter_" + device.getName());
        this.stopReading = stopReading;
    }

        
    @Override    
    public ModbusRequest getSequence()
    {        
        // One register at 0x0145, filled at offset 0.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0145, 1);
        if (stopReading)
        {
            para.setValue(0, 0);
        }
        else
        {
            para.setValue(0, 1);
        }
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {            
        
        // Short or null replies skip parsing and count as a checksum failure; received stays
        // false.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // An error reply keeps its code whatever its CRC, because this test comes first.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    device.dataChanged(this, 99999);
                    // "OK" is written only after a good CRC.
                    write("OK");
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Parsing exceptions are reported as an init failure.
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
