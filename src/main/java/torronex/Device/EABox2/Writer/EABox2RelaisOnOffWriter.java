/*
 * Writes the relay on/off states into 13 registers starting at 0x01FA: each state goes into its
 * own register at offset i, and offset 12 receives a bitmask of all states. getSequence reads the
 * states from the device's RelaisValue when called and builds the mask in the same loop that
 * writes the single registers. The layout assumes at most twelve states, since offset 12 is
 * overwritten by the mask. deviceReceive stores device errors, sets dataOK and notifies the device
 * on a good CRC, and always clears the timeout listener.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;

public class EABox2RelaisOnOffWriter extends EABox2BasicWriter
{
       
    public EABox2RelaisOnOffWriter(EABox2Device device)
    {
        super(device, "EABox2RelaisOnOffWriter_" + device.getName());
    }

        
    @Override    
    public ModbusRequest getSequence()
    {        
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x01FA, 13);
        RelaisValue r = device.getRelaisValue();
        byte[] b = new byte[32];
        int ind = 0;
        // Collects one bit per state; bit i ends up holding onOff[i].
        int relais1_12 = 0;
        boolean[] onOff = r.getOnOff();    
        // Runs from the last state down so that each shift moves earlier states up; states true,
        // false, true give 1, then 10, then 101 = 5.
        for (int i=onOff.length-1; i>=0; i--)
        {
            relais1_12 <<= 1;
            if (onOff[i]) relais1_12++;
            para.setValue(i, onOff[i]);
        }
        // The mask is written after the loop, so it wins over any state written at offset 12.
        para.setValue(12, relais1_12);
        
        return para;
    }
    
       
    @Override
    public void deviceReceive(byte[] data) 
    {        
        // Null or short replies are reported as a checksum failure and never parsed.
        if ((data != null) && (data.length > 3))
        {            
            received = true; 
            try
            {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                // An error reply stores its code before the CRC is checked.
                if (para.isError())
                {
                    lastError = para.getErrorCode(); 
                    writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
                }
                else if (para.checkCRC()) 
                {                
                    dataOK = true; 
                    // On success only dataOK and the device notification happen.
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
        // Runs after every outcome.
        device.getPort().setTimeOutListener(null);        

    }            
}
