/*
 * Polls one Modbus input register from the device and stores it through setAkku on the device's
 * net data. startReading in MSL3BasicReader sends the request from getSequence, and the reply is
 * handed to deviceReceive, which sets dataOK on success so the base loop stops retrying.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AkkuReader extends MSL3BasicReader
{

    public MSL3AkkuReader(MSL3Device device)
    {
        super(device,"MSL3AkkuReader_" + device.getName());

    }


    @Override
    public ModbusRequest getSequence()
    {
        // Requests a single input register at address 1012, so the reply carries one value, read
        // as register 0.
        ModbusReadInputRegister para=new ModbusReadInputRegister(device,1012,1);
        return para;
    }



    @Override
    public void deviceReceive(byte[] data)
    {
        if (!active) return;
        // The reply has arrived, so the port's timeout listener is dropped before parsing.
        device.getPort().setTimeOutListener(null);
        if(data!=null && data.length>3)
        {
            try
            {
                ModbusResponseRegister para=new ModbusResponseRegister(device,data);
                if(isEcho(data))
                {
                    writeError(this,0,"Error echo!");
                }else if(para.isError())
                {
                    lastError=para.getErrorCode();
                    writeErrorModbus(this,para.getErrorCode());
                }
                else if(para.checkCRC())
                {
                    device.getNetData().setAkku(para.getRegister(0));
                    device.dataChanged(this,1004);
                    dataOK=true;
                }else
                {
                    writeError(this,0,"CheckSum failed");
                }
            }catch(Exception ex)
            {
                writeError(this,0,"init failed");
                ex.printStackTrace();
            }
        }else
        {
            writeError(this,0,"CheckSum failed");
        }
        // Set on every path, including errors, so received only signals that a reply was handled,
        // not that it was good.
        received=true;
    }


}
