/*
 * Reads the names of a range of analog input channels, 15 holding registers per name from register
 * 1200, and stores them with setChannelName on the device's AnalogInput. getSequence and
 * deviceReceive both derive their layout from startIndex and endIndex, so the name at reply offset
 * i*15 belongs to channel startIndex+i.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.AnalogInput;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AnalogInputChannelNameReader extends MSL3BasicReader
{
    int startIndex = 0;
    int endIndex = 0;

    public MSL3AnalogInputChannelNameReader(MSL3Device device, int from, int to)
    {
        super(device, "MSL3AnalogInputChannelNameReader_" + device.getName());
        startIndex = from;
        endIndex = to;
    }

    @Override
    public ModbusRequest getSequence()
    {
        int beginAt = startIndex * 15;
        // Example: from 3 to 5 reads 45 registers from 1200+45=1245, and from 0 to 11 reads 180
        // registers from 1200. An endIndex below startIndex gives a zero or negative quantity.
        int quantity = (endIndex - startIndex + 1) * 15;
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 1200 + beginAt, quantity);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data)
    {
        // An inactive reader ignores the reply without clearing the timeout listener or setting
        // received.
        if (!active)
        {
            return;
        }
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
                    //15 words per text
                    int anzAnalogParas = endIndex - startIndex + 1;
                    for (int i = 0; i < anzAnalogParas; i++)
                    {
                        // Indices past getAnalogCount are skipped, leaving those names unchanged.
                        if (startIndex + i < device.getAnalogCount())
                        {
                            analogInput.setChannelName(startIndex + i, para.getRegisterText(i * 15, 15));
                        }
                    }
                    // Passes 1200, the base register of the name block, as the change code.
                    device.dataChanged(this, 1200);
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
