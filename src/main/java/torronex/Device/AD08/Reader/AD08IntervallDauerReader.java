/*
 * Reads two holding registers from address 249 of an AD08 device and stores them as one unsigned
 * long interval duration. getSequence builds the request. deviceReceive clears the port's timeout
 * listener, then tests the reply for an echo, an exception code and the checksum before decoding.
 * The change notification uses 249, the same number as the start register.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08IntervallDauerReader extends AD08BasicReader
{
    public AD08IntervallDauerReader( AD08Device device )
    {
        super(device, "AD08IntervallDauerReader_" + device.getName() );
    }

    public ModbusRequest getSequence()
    {
        // Two registers starting at 249, read back together by getRegisterULong at index 0.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister( device, 249,2 );
        return para;
    }

    public void deviceReceive( byte[] data )
    {
        device.getPort().setTimeOutListener(null);
        if( data != null && data.length > 3 )
        {
            try
            {
                ModbusResponseRegister para  = new ModbusResponseRegister( device, data );
                if( isEcho( data ))
                {
                    // An echo is only logged here; this reader does not call stopIt.
                    writeError( this, 0, "Error echo!\r\n");
                }
                else if( para.isError() )
                {
                    lastError = para.getErrorCode();
                    writeError( this, 0, "Error: "+para.getErrorCode()+"\r\n");
                }
                else if( para.checkCRC() )
                {
                    device.setIntervallDauer( para.getRegisterULong( 0 ) );
                    device.dataChanged(this, 249 );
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
        // Set whether decoding succeeded, failed or threw; dataOK is the success flag.
        received = true;
    }
}
