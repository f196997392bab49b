/*
 * Writes a summand and a multiplier for each of eight analog inputs in one request of 0x20 (32)
 * registers starting at 0x00D5, then evaluates the reply. The values come from the device's
 * AnalogValue when getSequence runs; summands sit at even offsets 0 to 14 and multipliers at even
 * offsets 16 to 30. deviceReceive stores device error codes in lastError, and on a good CRC sets
 * dataOK, notifies the device and writes "OK". The port's timeout listener is cleared at the end
 * of every path.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2SumMultiWriter extends EABox2BasicWriter
{
    public EABox2SumMultiWriter(EABox2Device device)
    {
        super(device, "EABox2SumMultiWriter" + device.getName());
    }
    
        
    @Override
    public ModbusRequest getSequence()
    {
        AnalogValue analogInput = device.getAnalogValue();
        // 32 registers = 8 summands plus 8 multipliers, two registers each.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x00D5, 0x20);
        // Both arrays need at least eight entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int index=0; index < 8; index++)
        {
            // Index 7 writes its summand at offset 14 (register 0x00E3) and its multiplier at 14 +
            // 0x10 = 30 (register 0x00F3).
            para.setValue(2 * index, analogInput.getSummand()[index]);
            para.setValue(2 * index + 0x10, analogInput.getMultiplikator()[index]);                       
        }
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {        
        // Null or short replies are never parsed and produce the checksum-failure message.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // Error replies record their code before the CRC check.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    device.dataChanged(this, 99999);
                    // Only this branch writes "OK".
                    write("OK");
                }                
                else  
                {       
                    writeError(this, 0, "CheckSum failed" + "\r\n");                                        
                }            
            }
            catch(Exception ex)
            {
                // Any parsing exception is reported here, with received already true.
                writeError(this, 0, "init failed" + "\r\n");                
                ex.printStackTrace();
            }
        }        
        else
        {
            writeError(this, 0, "CheckSum failed" + "\r\n");   
        }                   
        // Runs after every branch.
        device.getPort().setTimeOutListener(null);        
    }    
    
}
