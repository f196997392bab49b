/*
 * Reads one holding register at address 198 from an AD08 device and stores its value as the
 * device's address. getSequence builds the read request, and deviceReceive decodes the reply. It
 * rejects echoes, exception replies and bad checksums, in that order, and only on success updates
 * the device and sets dataOK.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08DeviceAddressReader extends AD08BasicReader
{

    public AD08DeviceAddressReader( AD08Device device )
    {
        super(device, "AD08DeviceAddressReader_" + device.getName() );
    }

    public ModbusRequest getSequence()
    {
        // Requests one register starting at 198, so the decoded reply carries a single value at
        // index 0.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister( device, 198,1 );
        return para;
    }

    public void deviceReceive( byte[] data )
    {
        device.getPort().setTimeOutListener(null);
        // A null reply, or one of three bytes or fewer, skips decoding and is reported as a
        // checksum failure.
        if( data != null && data.length > 3 )
        {
            try
            {

                ModbusResponseRegister para  = new ModbusResponseRegister( device, data );
                // An echo also calls stopIt, whereas an exception reply or a checksum failure only
                // logs an error.
                if( isEcho( data ))
                {
                    writeError( this, 0, "Error echo!\r\n");
                    stopIt();
                }
                else if( para.isError() )
                {
                    lastError = para.getErrorCode();
                    writeError( this, 0, "Error: "+para.getErrorCode()+"\r\n");
                }
                else if( para.checkCRC() )
                {
                    // The register value is turned into decimal text and parsed back; if parsing
                    // throws, the address stays 0 and is still written to the device.
                    String nr = "" + para.getRegister( 0 );
                    int deviceAdddress = 0;
                    try
                    {
                        deviceAdddress = Integer.parseInt( nr );
                    }
                    catch( NumberFormatException ex1 )
                    {
                        ex1.printStackTrace();
                    }
                    device.setDeviceAddress( deviceAdddress );
                    device.dataChanged(this, 37 );
                    dataOK = true;
                }
                else
                {
                    writeError( this, 0, "CheckSum failed\r\n");
                }
            }
            catch (Exception ex)
            {
                writeError( this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        }
        else
        {
            writeError( this, 0, "CheckSum failed\r\n");
        }
        // Set after every outcome, including caught exceptions, while dataOK marks only a
        // successful decode.
        received = true;
        device.getPort().setTimeOutListener(null);
    }
}
