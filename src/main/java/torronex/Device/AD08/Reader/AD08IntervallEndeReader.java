/*
 * Reads two holding registers from address 305 of an AD08 device and stores them as the interval
 * end time. After clearing the port's timeout listener, deviceReceive rejects short replies,
 * echoes, exception replies and checksum failures in turn. It then decodes the time, notifies the
 * device with 305 and writes OK. received is set on every path.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08IntervallEndeReader extends AD08BasicReader
{

    public AD08IntervallEndeReader( AD08Device device )
    {
        super(device, "AD08IntervallEndeReader_" + device.getName() );
    }

    public ModbusRequest getSequence()
    {
        // Two registers starting at 305, decoded from index 0 by getRegisterTime.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister( device, 305,2 );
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
                    // Logged only, with no stopIt call, unlike the address and identifier readers.
                    writeError( this, 0, "Error echo!\r\n");

                }
                else if( para.isError() )
                {
                    lastError = para.getErrorCode();
                    writeError( this, 0, "Error: "+para.getErrorCode()+"\r\n");
                }
                else if( para.checkCRC() )
                {
                    device.setIntervallEnde( para.getRegisterTime( 0 ) );
                    device.dataChanged(this, 305 );
                    dataOK = true;
                    // Among these readers, only this success branch writes an OK message in
                    // addition to error messages.
                    write("OK");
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
    }
}
