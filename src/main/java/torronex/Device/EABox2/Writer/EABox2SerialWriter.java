/*
 * Writes the device's serial number into registers starting at 0x00D0 and evaluates the reply. The
 * serial value goes straight into the request constructor, with no separate setValue step.
 * deviceReceive marks the reply as received, stores device error codes in lastError, and on a good
 * CRC sets dataOK, notifies the device and writes "OK". The port's timeout listener is cleared as
 * the last step on every path.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2SerialWriter extends EABox2BasicWriter
{
    
    public EABox2SerialWriter(EABox2Device device)
    {
        super(device, "EABox2SerialWriter_" + device.getName());
    }

        
    @Override    
    public ModbusRequest getSequence()
    {        
        // How many registers this fills depends on that constructor, since the serial value takes
        // the place of the count argument.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x00D0, device.getSerialNr());
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {                    
        // Null replies and replies of three bytes or fewer are reported as a checksum failure
        // without parsing.
        if ((data != null) && (data.length > 3))
        {
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // Error replies record their code before the CRC is tested.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    device.dataChanged(this, 99999);
                    // Only success writes "OK"; failures go through writeError.
                    write("OK");
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Any exception while parsing ends up here with received already true.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Runs after every outcome.
        device.getPort().setTimeOutListener(null);        
    }            
}
