/*
 * Writes the two limit values of one tank to the device and reports the reply. It notifies 0x21 on
 * a 0xE5 first byte and calls stopIt on every path through deviceReceive.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.TankValue;

public class MSLTankWriter extends MSLBasicWriter
{
    int tankNr = 0; // tank number, 1-based
    
    public MSLTankWriter(MSLDevice device, int tankNr)
    {
        super(device, "MSLTankWriter_" + device.getName());
        this.tankNr = tankNr;
    }
    
    @Override
    public byte[] getSequence()
    {
        char[] writeSequence =
        {
            // Write tank limits
            'S', deviceAddress, '-', // 0x2D
        };
        
        // Thirteen extra bytes are reserved. The tank number goes in as a zero-based index, so
        // tankNr 1 is sent as 0.
        MSLRequest para = new MSLRequest(writeSequence, 13);
        para.setByte(7, tankNr - 1);
        
        TankValue tv = device.getTankValue(tankNr);
        
        // Limits are scaled by ten and truncated toward zero by the int cast, so 12.34 becomes 123
        // and -1.25 becomes -12.
        int val = (int) (tv.getLimes1() * 10.0);
        para.setInt(8, val);
        
        val = (int) (tv.getLimes2() * 10.0);// sent in tenths
        para.setInt(12, val);
        
        return para.getData();
    }
    
    @Override
    public void deviceReceive(byte[] data)
    {
        if (data == null || data.length <= 0 )
        {
            writeError(this, 0, "set Tank " + tankNr + " failed");
            stopIt();
            return;
        }
        try
        {
            if (uInt(data[0]) == 0xE5)
            {
                received = true;
                device.dataChanged(this, 0x21);
                write("OK\r\n");
            }
            else
            {
                writeError(this, 0, "set Tank " + tankNr + " failed");
            }
        }
        catch (Exception ex)
        {
            writeError(this, 0, "set Tank " + tankNr + " failed");
            ex.printStackTrace();
        }
        device.getPort().setTimeOutListener(null);
        stopIt();
    }
}
