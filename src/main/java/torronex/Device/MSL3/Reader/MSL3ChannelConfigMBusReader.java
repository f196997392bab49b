/*
 * Reads up to 122 holding registers from 1750 as M-Bus type values grouped in threes and stores
 * the resulting list with setTypeValuesMBus on the device's channel config. If the list length is
 * not a multiple of three, the raw reply bytes and the device name are printed for debugging, but
 * the list is stored anyway.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3ChannelConfigMBusReader extends MSL3BasicReader
{
    public MSL3ChannelConfigMBusReader(MSL3Device device)
    {
        super(device, "MSL3ChannelConfigMBusReader" + device.getName());

    }


    @Override
    public ModbusRequest getSequence()
    {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 1750, 122);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data)
    {
        if (!active)
        {
            return;
        }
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
                    //Values come in groups of three; stop at two zeros in a row or a zero starting a group
                    ArrayList<Integer> vals=new ArrayList<Integer>();
                    int tv=0;
                    // Starts at -1 so the first register is never treated as the second of two
                    // zeros.
                    int lastTv=-1;
                    for(int i=0;i<122;i++)
                    {
                        tv=para.getRegister(i);
                        // Example: registers 4, 0, 3, 5, 0, 0 keep 4, 0, 3, 5, 0 and stop at the
                        // second zero, giving five values; a zero at index 0, 3, 6 and so on stops
                        // at once.
                        if ((tv== 0 && lastTv==0) || ((i%3==0) && tv==0))
                        {
                            break;
                        }
                        vals.add(tv);
                        lastTv=tv;
                    }
                    while(vals.size()>2 && vals.size()%3!=0 &&
                    vals.get(vals.size()-1)==0 &&
                    vals.get(vals.size()-2)==0)
                    {
                        vals.remove(vals.size()-1);
                        vals.remove(vals.size()-1);
                    }

                    // The five values of the example above are not a multiple of three, so the
                    // dump is printed; with no stop at all 122 values are read, which also leaves
                    // a remainder of 2.
                    if(vals.size()%3!=0)
                    {
                        BitTool.show(para.getBytes());
                        Debug.p(">>>>>>>>><<Device:"+device.getName());
                    }
                    device.getChannelConfig().setTypeValuesMBus(vals);
                    device.dataChanged(this, 1750);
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
        device.getPort().setTimeOutListener(null);
    }
}
