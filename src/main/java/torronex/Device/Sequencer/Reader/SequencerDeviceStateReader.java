/*
 * Reads the device state from holding register 341 and stores it on the device as a DeviceState
 * object. The reply is checked for being an echo, for carrying a Modbus error and for failing the
 * CRC, in that order. An echo also calls stopIt, and only a valid reply sets dataOK to end
 * startReading's retry loop.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * Read the DeviceState
 * 
 */
public class SequencerDeviceStateReader   extends SequencerBasicReader
{
    public SequencerDeviceStateReader(SequencerDevice device)
    {
        super(device,"SequencerDeviceStateReader_"+device.getName());
    }   
    
    public ModbusRequest getSequence()
    {
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 341, 1);  
        return para;
    }

    public void deviceReceive(byte[] data) 
    {
        // There is no active check, and the timeout listener is cleared only after the reply is
        // handled.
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
                    // The diag reader reads the same register at offset 21 of its block from 320.
                    DeviceState d = new DeviceState(para.getRegister(0));
                    device.setDeviceState(d);
                    // Reported with the register address 341 as code.
                    device.dataChanged(this, 341);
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
        device.getPort().setTimeOutListener(null);

    }

}
