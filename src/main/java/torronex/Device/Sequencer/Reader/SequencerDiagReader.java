/*
 * Reads 30 holding registers from 320 in one request and spreads them over the device's
 * identifier, serial number, version, state and info. It covers the same registers as the separate
 * device state reader (341) and device info reader (342 to 346), so one reply replaces both
 * objects. Replies arriving after the reader was stopped are ignored.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.DeviceInfo;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * With one ModbusCommand the identifier, serial number, version, device state
 * and device info are read.
 * 
 */
public class SequencerDiagReader extends SequencerBasicReader
{
    public SequencerDiagReader(SequencerDevice device)
    {
        super(device,"SequencerDiagReader_"+device.getName());
    }    
    
    public ModbusRequest getSequence()
    {
        // Covers addresses 320 to 349.
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 320,30);  
        return para;
    }
    public void deviceReceive(byte[] data) 
    {
        if(!active)
            return;
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 3)
        {
            try
            {
                ModbusResponseRegister para = new ModbusResponseRegister(device, data);

                // The Modbus error check runs before the echo check here, the reverse of the other
                // readers, so an error reply always sets lastError.
                if(para.isError())
                {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                    
                }
                else if(this.isEcho(data))
                {
                    writeError(this, 0, "Error echo!");
                    stopIt();
                }
                else if (para.checkCRC())
                {
                    // The identifier uses offsets 0 to 14 and the serial number 15 to 18; offset
                    // 19 is not read here.
                    device.setIdentifier(para.getRegisterText(0,15));
                    device.setSerialNr(para.getRegisterText(15,4));
                    // The version is at offset 20 and the state at offset 21, which is address
                    // 341.
                    device.setVersion(para.getRegister(20));
                    device.setDeviceState(new DeviceState(para.getRegister(21)));
                     // DeviceInfo
                    DeviceInfo deviceInfo= new DeviceInfo( para.getRegister(22),
                                        para.getRegister(23),para.getRegister(24),
                                        para.getRegister(25),para.getRegister(26));                    
                    device.setDeviceInfo(deviceInfo);
                    // dataOK is set before dataChanged is called.
                    dataOK = true; // data ok
                    device.dataChanged(this,11180);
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
