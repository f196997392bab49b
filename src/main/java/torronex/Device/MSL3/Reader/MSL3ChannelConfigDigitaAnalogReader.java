/*
 * Reads up to 40 holding registers from 1701 as the list of digital/analog type values and stores
 * it with setTypeValuesDigitalAnalog on the device's channel config, signalling change code 1700.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3ChannelConfigDigitaAnalogReader extends MSL3BasicReader
{
    public MSL3ChannelConfigDigitaAnalogReader(MSL3Device device)
    {
        super(device, "MSL3ChannelConfigDigitaAnalogReader" + device.getName());

    }


    @Override
    public ModbusRequest getSequence()
    {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 1701, 40);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data)
    {
        if (!active)
        {
            return;
        }
        // A null reply or one of 3 bytes or fewer is reported as a checksum failure.
        if (data != null && data.length > 3)
        {
            try
            {
                ModbusResponseRegister para = new ModbusResponseRegister(device, data);
                if (isEcho(data))
                {
                    writeError(this, 0, "Error echo!");
                    // An echoed request also calls stopIt, unlike the other error branches.
                    stopIt();
                }
                else if (para.isError())
                {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                }
                else if (para.checkCRC())
                {
                    //Values end at the first zero register
                    ArrayList<Integer> vals=new ArrayList<Integer>();
                    int tv=0;
                    for(int i=0;i<40;i++)
                    {
                        // Example: registers 5, 7, 0, 9 give the list [5, 7]; with no zero among
                        // the 40 registers all 40 are kept.
                        tv=para.getRegister(i);
                        if (tv== 0)
                        {
                            break;
                        }
                        vals.add(tv);
                    }
                    device.getChannelConfig().setTypeValuesDigitalAnalog(vals);
                    device.dataChanged(this, 1700);
                    dataOK = true;

                    device.getPort().setTimeOutListener(null);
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
        // The timeout listener is cleared after processing here rather than first, on every path
        // except the early return of an inactive reader.
        device.getPort().setTimeOutListener(null);
    }
}
