/*
 * Reads the Modbus device address from holding register 339 and stores it on the device. The reply
 * passes the echo, Modbus error and CRC checks before the value is applied. An echoed reply also
 * triggers a call to stopIt in addition to the error report.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * Read the DeviceAddress
 * 
 */
public class SequencerDeviceAddressReader extends SequencerBasicReader
{
    public SequencerDeviceAddressReader(SequencerDevice device)
    {
        super(device,"SequencerDeviceAddressReader_"+device.getName());
    }   
    
    public ModbusRequest getSequence()
    {
        ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 339, 1);  
        return para;
    }

    public void deviceReceive(byte[] data) 
    {
        device.getPort().setTimeOutListener(null);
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
                	// The register value is turned into text and parsed back to an int; if parsing
                	// throws, address 0 is stored and dataOK is still set.
                	String nr=""+para.getRegister(0);
                        int deviceAdddress=0;
                        try
                        {
                             deviceAdddress = Integer.parseInt(nr);
                        }
                        catch(NumberFormatException ex1)
                        {
                        	ex1.printStackTrace();
                        }
                            // This changes the device's address, but this reader's deviceAddress
                            // field keeps the value read in its constructor.
                            device.setDeviceAddress(deviceAdddress);
                        device.dataChanged(this, 39);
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
        // The timeout listener is cleared both before and after the reply is handled.
        device.getPort().setTimeOutListener(null);
    }

}
