/*
 * Builds a ModbusUserRequest with the arguments 101 and 2 and fills register positions 0 and 1
 * with 0x060E, then evaluates the device's reply. The reply is parsed as a
 * write-multiple-registers response: device errors keep their code in lastError, and a good CRC
 * sets dataOK and notifies the device without writing "OK". The port's timeout listener is cleared
 * at the end of every path.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;
import torronex.Device.EABox2.EABox2Device;

public class EABox2RestartWriter extends EABox2BasicWriter
{
           
    public EABox2RestartWriter(EABox2Device device)
    {
        super(device, "EABox2SystemRestartWriter_" + device.getName());
    }

        
    @Override    
    public ModbusRequest getSequence()
    {        
        ModbusUserRequest para = new ModbusUserRequest(device, 101, 2);
        // Both positions receive the same value; a new request is built on each call.
        para.setRegister(0, 0x060E);
        para.setRegister(1, 0x060E);
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {    
        
        // Null or short replies skip parsing and produce the checksum-failure message, leaving
        // received false.
        if ((data != null) && (data.length > 3))
        {
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // The error test runs before the CRC test.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // The device is notified with this writer and the code 99999.
                    device.dataChanged(this, 99999);
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Parsing exceptions are reported here; received is already true.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed");   
        }                   
        // Reached after every branch.
        device.getPort().setTimeOutListener(null);        
    }            
}
