/*
 * Writes the device's LP configuration word into the single register 0x013D with a Modbus
 * write-multiple-registers request, then evaluates the reply. The value is read from the device's
 * LP config object each time getSequence runs, so the request carries whatever is stored at that
 * moment. deviceReceive separates device errors, good frames and checksum failures, sets dataOK,
 * notifies the device and writes "OK" on success, and always detaches the port's timeout listener
 * at the end.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2LPConfigWriter extends EABox2BasicWriter
{
       
    public EABox2LPConfigWriter(EABox2Device device)
    {
        super(device, "EABox2LPConfigWriter_" + device.getName());
    }

        
    @Override        
    public ModbusRequest getSequence()
    {        
        // One register at 0x013D, filled at offset 0.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x013D, 1);
        para.setValue(0, device.getLPConfig().getConfig());
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {    
        
        // Null replies and replies of at most three bytes skip parsing and go straight to the
        // checksum-failure message.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // A device error stores its code in lastError before the CRC is looked at.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    device.dataChanged(this, 99999);
                    // Only the success path writes "OK"; every failure goes through writeError.
                    write("OK");
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Parsing exceptions are reported here; received was already set to true.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Reached on every path, so no timeout listener stays attached after a reply.
        device.getPort().setTimeOutListener(null);        
    }            
}
