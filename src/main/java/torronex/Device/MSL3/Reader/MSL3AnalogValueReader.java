/*
 * Polls the current values of the analog inputs as 12 input registers from address 1000 and writes
 * them into the device's analog value array, also handing each one to addAnalogValue. A successful
 * reply sets dataOK and signals change code 1000.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AnalogValueReader extends MSL3BasicReader
{


    public MSL3AnalogValueReader(MSL3Device device)
    {
        super(device,"MSL3AnalogValueReader_" + device.getName());

    }


    @Override
    public ModbusRequest getSequence()
    {
        ModbusReadInputRegister para=new ModbusReadInputRegister(device,1000,12);
        return para;
    }



    @Override
    public void deviceReceive(byte[] data)
    {
        if (!active) return;
        device.getPort().setTimeOutListener(null);
        // A null reply or one of 3 bytes or fewer is reported as a checksum failure without
        // parsing.
        if(data!=null && data.length>3)
        {
            try
            {
                ModbusResponseRegister para=new ModbusResponseRegister(device,data);
                // The echo test comes first: a reply identical to the request bytes in seq is
                // rejected before its error flag or CRC is examined.
                if(isEcho(data))
                {
                    writeError(this,0,"Error echo!");
                }else if(para.isError())
                {
                    lastError=para.getErrorCode();
                    writeErrorModbus(this,para.getErrorCode());
                } else if(para.checkCRC())
                {
                    // The loop is bounded by the array length and also by getAnalogCount, so only
                    // configured channels are updated; register i maps to channel i.
                    for(int i=0;i<device.getAnalogValue().length;i++)
                    {
                        if (i<device.getAnalogCount())
                        {
                            device.getAnalogValue()[i] = para.getRegister(i);
                            device.addAnalogValue(i,device.getAnalogValue()[i]);
                        }
                    }
                    device.dataChanged(this,1000);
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
        received=true;
    }


}
