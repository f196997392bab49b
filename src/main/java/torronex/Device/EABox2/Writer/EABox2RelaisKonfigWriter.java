/*
 * Writes the device's relay configuration value into the single register 0x0208 and evaluates the
 * reply. getSequence reads the value from the device's RelaisValue each time it is called, so the
 * request reflects the state at that moment. deviceReceive marks the reply as received, records
 * device error codes in lastError, and on a good CRC sets dataOK and notifies the device without
 * writing "OK". The port's timeout listener is set to null after every outcome.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;

public class EABox2RelaisKonfigWriter extends EABox2BasicWriter
{
       
    public EABox2RelaisKonfigWriter(EABox2Device device)
    {
        super(device, "EABox2RelaisKonfigWriter_" + device.getName());
    }
    
    @Override    
    public ModbusRequest getSequence()
    {
        // A single register at 0x0208, filled at offset 0.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0208, 1);
        RelaisValue r = device.getRelaisValue();
        para.setValue(0, r.getRelaisKonfig());
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data)
    {        
        // Null or short replies are never parsed; they produce the checksum-failure message and
        // leave received false.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // The error test runs first, so an error reply keeps its code whatever its CRC.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // The device is told about the change with this writer and the code 99999.
                    device.dataChanged(this, 99999);
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Any exception while parsing is reported as an init failure after received was
                // set.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Runs after every branch, including the short-reply case.
        device.getPort().setTimeOutListener(null);        
    }            
}
