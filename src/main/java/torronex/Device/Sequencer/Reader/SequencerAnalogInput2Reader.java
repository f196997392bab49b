/*
 * Reads the type, unit, factor, limits and alert delay of each of the four analog input channels
 * from 36 holding registers starting at 660, and stores them in the device's AnalogInput object.
 * The block begins right after the channel names at 600 to 659 and ends where the alert texts at
 * 696 begin. Replies go through the same echo, Modbus error and CRC checks as the other readers
 * before anything is written.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * Reads all Parameters of the 4 analog Inputchannels of the sequencer
 * without the channelnames.
 * 
 */
public class SequencerAnalogInput2Reader extends SequencerBasicReader
{
    public SequencerAnalogInput2Reader(SequencerDevice device)
    {
        super(device,"SequencerAnalogInput2Reader_"+device.getName());
    }   
    
    public ModbusRequest getSequence()
    {
        // The 36 registers are 4 types, 16 unit registers, 4 factors, 8 limit registers and 4
        // alert delays.
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 660, 36);  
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
                     AnalogInput analogInput = device.getAnalogInput();
                     // Offsets 0 to 3 hold one type per channel.
                     analogInput.setType(0, para.getRegister(0));
                     analogInput.setType(1, para.getRegister(1));
                     analogInput.setType(2, para.getRegister(2));
                     analogInput.setType(3, para.getRegister(3));
                     // Units take 4 registers each from offset 4, so channel n's unit starts at
                     // 4+4n, for example channel 2 at offset 12.
                     analogInput.setUnit(0, para.getRegisterText(4,4));
                     analogInput.setUnit(1, para.getRegisterText(8,4));
                     analogInput.setUnit(2, para.getRegisterText(12,4));
                     analogInput.setUnit(3, para.getRegisterText(16,4));
                     // Factors sit at offsets 20 to 23, one per channel.
                     analogInput.setFactor(0, para.getRegister(20));
                     analogInput.setFactor(1, para.getRegister(21));
                     analogInput.setFactor(2, para.getRegister(22));
                     analogInput.setFactor(3, para.getRegister(23));
                     // Limits are stored as min/max pairs per channel, so channel n uses offsets
                     // 24+2n and 25+2n, for example channel 3 uses 30 and 31.
                     analogInput.setLimesMin(0, para.getRegister(24));
                     analogInput.setLimesMax(0, para.getRegister(25));
                     analogInput.setLimesMin(1, para.getRegister(26));
                     analogInput.setLimesMax(1, para.getRegister(27));
                     analogInput.setLimesMin(2, para.getRegister(28));
                     analogInput.setLimesMax(2, para.getRegister(29));
                     analogInput.setLimesMin(3, para.getRegister(30));
                     analogInput.setLimesMax(3, para.getRegister(31));
                     // Alert delays fill the last four offsets, 32 to 35.
                     analogInput.setAlertDelay(0, para.getRegister(32));
                     analogInput.setAlertDelay(1, para.getRegister(33));
                     analogInput.setAlertDelay(2, para.getRegister(34));
                     analogInput.setAlertDelay(3, para.getRegister(35));
                     // Reported with code 300, like the name and alert text readers.
                     device.dataChanged(this, 300);
                      dataOK=true; // data ok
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
