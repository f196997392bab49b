/*
 * Reads nine holding registers from address 199 of an AD08 device and stores them as the device's
 * identifier text. getSequence builds the request. deviceReceive checks the reply for an echo, an
 * exception code and the checksum, in that order, before decoding. Only a successful decode sets
 * dataOK, while received is set after every outcome.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08IdentifierReader extends AD08BasicReader
{
    public AD08IdentifierReader( AD08Device device )
    {
        super(device, "AD08IdentifierReader_" + device.getName() );
    }

    public ModbusRequest getSequence()
    {
        // Nine registers from 199, which match the nine registers decoded as text below.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister( device, 199,9 );
        return para;
    }

    public void deviceReceive( byte[] data )

    {
        // Unlike the other readers here, the timeout listener is not cleared before decoding; it
        // is cleared on success and again at the end.
        if( data != null && data.length > 3 )
        {
            try
            {

                ModbusResponseRegister para  = new ModbusResponseRegister( device, data );
                if( isEcho( data ))
                {
                    writeError( this, 0, "Error echo!\r\n");
                    // An echo stops the reader, while the other failures only log.
                    stopIt();
                }
                else if( para.isError() )
                {
                    lastError = para.getErrorCode();
                    writeError( this, 0, "Error: "+para.getErrorCode()+"\r\n");
                }
                else if( para.checkCRC() )
                {
                    // Given start 0 and count 9, which covers the full block requested.
                    String id = para.getRegisterText( 0,9 );
                    device.setIdentifier(id );
                    device.dataChanged(this, 20 );
                    dataOK = true;
                    device.getPort().setTimeOutListener(null);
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
        received = true;
        device.getPort().setTimeOutListener(null);
    }
}
