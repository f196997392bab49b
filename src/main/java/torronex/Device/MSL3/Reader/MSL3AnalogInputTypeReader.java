/*
 * Loads the settings of up to 12 analog inputs in one block of 109 holding registers from 1380 and
 * spreads them over the device's AnalogInput: type, unit text, factor, lower and upper limit, and
 * alert delay per channel. The reply layout is fixed, so each field is found at a constant offset
 * plus a per-channel stride.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.AnalogInput;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AnalogInputTypeReader extends MSL3BasicReader
{


    public MSL3AnalogInputTypeReader(MSL3Device device)
    {
        super(device, "MSL3AnalogInputTypeReader_" + device.getName());

    }



    @Override
    public ModbusRequest getSequence()
    {
        // The fields occupy words 0 to 107, so 109 covers them with one word to spare.
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device,1380, 109);
        return para;
    }



    @Override
    public void deviceReceive(byte[] data)
    {
        if (!active) return;
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 3)
        {
            try
            {
                ModbusResponseRegister para = new ModbusResponseRegister(device, data);
                if (isEcho(data))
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
                    //Layout: 12 types, 12 units of 4 words, 12 factors, 12 min/max pairs, 12 alert delays
                    for (int i = 0; i < 12; i++)
                    {
                        // Channels at or above getAnalogCount keep their previous settings.
                        if (i<device.getAnalogCount())
                        {
                            // Example for channel 2: type at word 2, unit at words 20 to 23,
                            // factor at 62, limits at 76 and 77, alert delay at 98.
                            analogInput.setType(i,para.getRegister(i));
                            String unit = para.getRegisterText(12 + i * 4, 4);
                            // A unit reading as U+00C2 U+00B0 C is shortened to U+00B0 C, so the
                            // stored unit has only the degree sign before C.
                            if (unit.equals("\u00c2\u00b0C")) unit = "\u00b0C";
                            analogInput.setUnit(i,unit);
                            analogInput.setFactor(i,para.getRegister(60 + i));
                            analogInput.setLimesMin(i,para.getRegister(72 + i * 2));
                            analogInput.setLimesMax(i,para.getRegister(73 + i * 2));
                            analogInput.setAlertDelay(i,para.getRegister(96 + i));
                        }
                    }
                    device.dataChanged(this, 1380);

                    dataOK = true;
                }
                else
                {
                    writeError(this, 0, "CheckSum failed");
                }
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
