/*
 * Reads seven holding registers from address 317 of an AD08 device and passes them to the device's
 * LP configuration in one setConfig call. deviceReceive clears the timeout listener and screens
 * the reply for length, echo, exception code and checksum before it decodes. Failures are logged
 * through writeError, and only a successful decode sets dataOK and notifies the device with 317.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08LPConfigReader extends AD08BasicReader
{
    public AD08LPConfigReader( AD08Device device )
    {
        super(device, "AD08LPConfigReader_" + device.getName() );
    }

    public ModbusRequest getSequence()
    {
        // Seven registers from 317; the decode below reads indices 0, 1, 3 and 5 within this
        // block.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister( device, 317,7 );
        return para;
    }

    @Override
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
                    writeError( this, 0, "Error echo!\r\n");

                }
                else if( para.isError() )
                {
                    lastError = para.getErrorCode();
                    writeError( this, 0, "Error: "+para.getErrorCode()+"\r\n");
                }
                else if( para.checkCRC() )
                {
                    // The values at 1 and 3 go into locals first, then are passed with register 0
                    // and the long at index 5 as setConfig's four arguments.
                    long first = para.getRegisterULong(1);
                    long last = para.getRegisterULong(3);
                    device.getLPConfig().setConfig( para.getRegister(0), first, last, para.getRegisterULong(5));
                    device.dataChanged(this, 317 );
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
        // Set after every outcome, including caught exceptions.
        received = true;
    }
}
