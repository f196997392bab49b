/*
 * Reads the current values of the four analog input channels from input registers 1000 to 1003 and
 * writes them into the device's analog value array. The request comes from getSequence and is sent
 * and retried by startReading. deviceReceive validates the reply in the same echo, Modbus error
 * and CRC order as the other readers.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * sets AnalogValue
 */
public class SequencerAnalogValueReader extends SequencerBasicReader
{
    public SequencerAnalogValueReader(SequencerDevice device)
    {
        super(device,"SequencerAnalogValueReader_"+device.getName());
    }    
    
    public ModbusRequest getSequence()
    {
        // These are input registers, not holding registers; the akku value follows at 1004.
        ModbusReadInputRegister para=new ModbusReadInputRegister(device, 1000, 4);  
        return para;
    }
    public void deviceReceive(byte[] data) 
    {
        device.getPort().setTimeOutListener(null);
        
        if (data != null && data.length > 3)
        {
            try
            {
                ModbusResponseRegister para=new ModbusResponseRegister(device,data);
                if (this.isEcho(data))
                {
                    writeError(this, 0, "Error echo!");
                }
                else if (para.isError())
                {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                }
                else if (para.checkCRC())
                {
                    // Register offset n goes to index n of the array returned by getAnalogValue;
                    // an array shorter than four entries throws, which is caught and reported as
                    // init failed.
                    device.getAnalogValue()[0] = para.getRegister(0);
                    device.getAnalogValue()[1] = para.getRegister(1);
                    device.getAnalogValue()[2] = para.getRegister(2);
                    device.getAnalogValue()[3] = para.getRegister(3);
                    // Reported with the start address 1000 as code.
                    device.dataChanged(this, 1000);
                    dataOK = true; // data ok
                }
                else
                    writeError(this, 0, "CheckSum failed");
            }
            catch (Exception ex)
            {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        }
        else
        {
            writeError(this, 0, "CheckSum failed");
        }

        received = true;   
    }

}
