/*
 * Sends a Modbus diagnostic request with a chosen sub-function to an AD08 device and stores the
 * returned count in the device's diagnostic record. The sub-function given to the constructor both
 * builds the request in getSequence and picks the counter field in deviceReceive. Unlike the
 * register readers beside it, this reader makes no echo check before it tests for an exception
 * reply and the checksum.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusDiagRequest;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseDiag;

public class AD08DiagReader extends AD08BasicReader
{
	/**
	 * Fixed at construction; 11 to 14 each select a counter field, and any other value still
	 * produces a request, but its result is not stored.
	 */
	int subFunction= 0;
    public AD08DiagReader( AD08Device device , int subFunction )
    {
        super(device, "AD08DiagReader_" + device.getName() );
        this.subFunction = subFunction;
    }

    public ModbusRequest getSequence()
    {
        ModbusDiagRequest para = new ModbusDiagRequest( device, subFunction );
        return para;
    }

    public void deviceReceive( byte[] data )
    {

        device.getPort().setTimeOutListener(null);
        if( data != null && data.length > 3 )
        {
            try
            {

                ModbusResponseDiag para  = new ModbusResponseDiag( device, data );
                if( para.isError() )
                {
                    lastError = para.getErrorCode();
                    writeError( this, 0, "Error: "+para.getErrorCode()+"\r\n");
                }
                else if( para.checkCRC() )
                {
                	// Only the value at index 0 of the reply is used; for example, sub-function 12
                	// stores it as the communication error count.
                	int v = para.getCharFromIndex(0);
                	switch( subFunction )
                	{
                	case 11 : device.getAD08Diag().setMessageCount(v); break;
                	case 12 : device.getAD08Diag().setCommunictationErrorCount(v); break;
                	case 13 : device.getAD08Diag().setExeptionErrorCount(v); break;
                	case 14 : device.getAD08Diag().setSlaveMessageCount(v); break;
                	default : break;
                	}
                    // Reached for every sub-function whose reply passes the checksum, so an
                    // unmapped code also sets dataOK and signals a change.
                    dataOK = true;
                    device.dataChanged(this, 123547 );
                }
                else
                {
                    writeError( this, 0, "CheckSum failed\r\n");
                }
            }
            catch (Exception ex)
            {
                writeError( this, 0, "init failed");
                ex.printStackTrace();
            }
        }
        else
        {
            writeError( this, 0, "CheckSum failed");
        }
        // Set on every path, including caught exceptions and failed checks.
        received = true;
    }
}
