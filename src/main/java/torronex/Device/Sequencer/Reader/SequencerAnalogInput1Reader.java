/*
 * Reads the names of the four analog input channels from 60 holding registers starting at 600 and
 * stores them in the device's AnalogInput object. startReading sends the request and repeats it
 * until deviceReceive sets dataOK. The reply is checked first for being an echo of the request,
 * then for a Modbus error code, then for a valid CRC, and only then applied.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * Reads the Parameter (names) of the 4 analog Inputchannels of the sequencer
 * without NetData Objekt
 * 
 */
public class SequencerAnalogInput1Reader extends SequencerBasicReader
{
    public SequencerAnalogInput1Reader(SequencerDevice device)
    {
        super(device,"SequencerAnalog1InputReader_"+device.getName());
    }   
    
    public ModbusRequest getSequence()
    {
        // Four names of 15 registers each fill exactly the 60 registers requested.
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 600, 60);  
        return para;
    }

    public void deviceReceive(byte[] data) 
    {
        // There is no active check here, so a reply arriving after the reader was stopped is still
        // applied.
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
                     // Channel n's name starts at register offset 15*n, for example channel 3 at
                     // offset 45, which is address 645.
                     analogInput.setChannelName(0, para.getRegisterText(0,15));
                     analogInput.setChannelName(1, para.getRegisterText(15,15));
                     analogInput.setChannelName(2, para.getRegisterText(30,15));
                     analogInput.setChannelName(3, para.getRegisterText(45,15));
                     // Code 300 is shared by all three analog-input parameter readers.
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
