/*
 * Reads five holding registers from 342 and wraps them, in register order, in a DeviceInfo object
 * that replaces the device's current one. A reply is ignored if the reader is no longer active.
 * Otherwise it goes through the echo, Modbus error and CRC checks, and an echo also calls stopIt.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.DeviceInfo;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * Read the DeviceInfo, like number of Channels.
 * 
 */
public class SequencerDeviceInfoReader  extends SequencerBasicReader
{
    public SequencerDeviceInfoReader(SequencerDevice device)
    {
        super(device,"SequencerDeviceInfoReader_"+device.getName());
    }   
    
    public ModbusRequest getSequence()
    {
        // Five holding registers from 342 are passed to DeviceInfo in register order.
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 342,5);  
        return para;
    }

    public void deviceReceive(byte[] data) 
    {
        // An ignored late reply leaves received unset and the timeout listener in place.
        if(!active)
            return;
        
        if (data != null && data.length > 3)
        {
            try
            {
                ModbusResponseRegister para=new ModbusResponseRegister(device,data);
                if (this.isEcho(data))
                {
                    writeError(this, 0, "Error echo!");
                    stopIt();
                }
                else if (para.isError())
                {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                    
                }
                else if(para.checkCRC())
                {
                    // The diag reader reads the same five registers at offsets 22 to 26, since 320
                    // + 22 = 342.
                    DeviceInfo d = new DeviceInfo(para.getRegister(0), para.getRegister(1), para.getRegister(2), para.getRegister(3), para.getRegister(4));
                    device.setDeviceInfo(d);
                    device.dataChanged(this, 82);
                    dataOK=true; // data ok
                    device.getPort().setTimeOutListener(null);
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
        // Here the timeout listener is cleared only after the reply is handled, on every path that
        // gets past the active check.
        device.getPort().setTimeOutListener(null);

    }

}
