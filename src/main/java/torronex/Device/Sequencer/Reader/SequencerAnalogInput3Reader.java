/*
 * Reads the alert texts of the four analog input channels from 60 holding registers starting at
 * 696, directly after the parameter block that ends at 695, and stores them in the device's
 * AnalogInput object. The reply is accepted only if it is not an echo of the request, carries no
 * Modbus error and passes the CRC check. dataOK then ends the retry loop in startReading.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * Reads the alert texts of the 4 analog Inputchannels of the sequencer
 * 
 */
public class SequencerAnalogInput3Reader extends SequencerBasicReader
{
    public SequencerAnalogInput3Reader(SequencerDevice device)
    {
        super(device,"SequencerAnalogInput3Reader_"+device.getName());
    }   
    
    public ModbusRequest getSequence()
    {
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 696, 60);  
        // Four texts of 15 registers each cover addresses 696 to 755.
        return para;
    }

    public void deviceReceive(byte[] data) 
    {
        // The timeout listener is cleared as soon as any reply arrives, before the reply is
        // validated.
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
                     // Channel n's text starts at offset 15*n, for example channel 1 at offset 15,
                     // which is address 711.
                     analogInput.setAlertText(0, para.getRegisterText(0, 15));
                     analogInput.setAlertText(1, para.getRegisterText(15, 15));
                     analogInput.setAlertText(2, para.getRegisterText(30, 15));
                     analogInput.setAlertText(3, para.getRegisterText(45, 15));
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
