/*
 * Writes lower limits, upper limits and delay values for eight analog inputs in one request of
 * 0x28 (40) registers starting at 0x0104, then evaluates the reply. All values come from the
 * device's AnalogValue when getSequence runs. The minimums sit at even offsets 0 to 14, the
 * maximums at even offsets 16 to 30, and the delays one register apart at offsets 32 to 39.
 * deviceReceive stores device error codes, sets dataOK and notifies the device on a good CRC, and
 * clears the port's timeout listener at the end.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2MinMax1Writer extends EABox2BasicWriter
{
       
    public EABox2MinMax1Writer(EABox2Device device)
    {
        super(device, "EABox2MinMax1Writer" + device.getName());
    }
    
        
    @Override
    public ModbusRequest getSequence()
    {
        AnalogValue analogInput = device.getAnalogValue();
        // 40 registers: 16 for the minimums, 16 for the maximums, 8 for the delays.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0104, 0x28);
        // The three arrays need at least eight entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int index=0; index < 8; index++)
        {
            // Limits are spaced two registers apart; index 5 puts its minimum at offset 10 and its
            // maximum at 10 + 0x10 = 26.
            para.setValue(2 * index, analogInput.getLimesMin1()[index]);
            para.setValue(2 * index + 0x10, analogInput.getLimesMax1()[index]);
            // Delays use a one-register stride from 0x20, so index 5 goes to offset 37 and index 7
            // fills the last offset, 39.
            para.setValue(index + 0x20, analogInput.getDelaySec()[index]);                       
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
                // An error reply records its code before any CRC check.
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
        // Reached after every branch.
        device.getPort().setTimeOutListener(null);        
    }            
}
