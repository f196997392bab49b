/*
 * Builds a Modbus write-multiple-registers request that stores one 32-bit interval value in two
 * registers starting at 0x00F9, and evaluates the device's reply to it. getSequence picks the
 * value when it is called: the device's current interval, or Integer.MAX_VALUE when the writer was
 * built with stopReading set. deviceReceive marks the reply as received, sorts it into device
 * error, good frame or checksum failure, and on success sets dataOK, notifies the device and
 * writes "OK". The port's timeout listener is cleared as the last step on every path.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2IntervallDauerWriter extends EABox2BasicWriter
{       
    /**
     * Fixed at construction; false sends the device interval, true sends the largest int value
     * instead.
     */
    boolean stopReading = false;
    
    /**
     * Keeps stopReading false, so the request carries the device's own interval.
     */
    public EABox2IntervallDauerWriter(EABox2Device device)
    {
        super(device, "EABox2IntervallDauerWriter_" + device.getName());
    }
    
    public EABox2IntervallDauerWriter(EABox2Device device, boolean stopReading)
    {
        super(device, "EABox2IntervallDauerWriter_" + device.getName());
        this.stopReading = stopReading;
    }
                    
    @Override 
    public ModbusRequest getSequence()
    {     
        // Two registers hold the single four-byte value written at register offset 0.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x00F9, 2);
        if (stopReading)
        {
            para.setValueInt4(0, Integer.MAX_VALUE);
        }
        else
        {
            // The cast turns the device value into the int that setValueInt4 takes.
            para.setValueInt4(0, (int)device.getIntervallDauer());
        }
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {         
        // A null reply or one of three bytes or fewer is never parsed; it is reported as a
        // checksum failure and received stays false.
        if ((data != null) && (data.length > 3))
        {
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // The error test comes before the CRC test, so an error reply stores its code in
                // lastError whatever its CRC.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // Success is reported to the device together with this writer and the code
                    // 99999.
                    device.dataChanged(this, 99999);
                    write("OK");
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Any exception from parsing lands here; received is already true because it was
                // set before the try.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Runs after every branch, including short replies and exceptions.
        device.getPort().setTimeOutListener(null);        
    }            
}
