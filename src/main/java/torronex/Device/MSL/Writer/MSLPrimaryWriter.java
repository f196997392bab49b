/*
 * Changes a device's primary address in three serial steps: switch transparent mode on, send the
 * new address, then switch transparent mode off again. run drives the steps with retries. Each
 * step sets state and clears received before calling device.send, and deviceReceive handles each
 * reply, setting received when the first byte is 0xE5 and using state to pick its error text. The
 * off step runs even when the earlier steps fail. The device gets 0x22 whenever the try block
 * completes, plus 9999 when the last reply tried was not acknowledged.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;
import torronex.TimeOutException;

public class MSLPrimaryWriter extends MSLBasicWriter
{
    int primaryAddress  = 0; // primary address to write
    int state           = 0; // 0 = set transparent, 1 = set primary address, 2 = set not transparent
    /**
     * Second byte of the address-write frame; it is 0xFE unless the two-argument constructor
     * supplies another value.
     */
    int address         = 0xFE;

    public MSLPrimaryWriter(MSLDevice device)
    {
        super(device, "MSLPrimaryWriter_" + device.getName());
        address = 0xFE;
        // The address to write is read from the device once, here, and getSequence uses that copy.
        primaryAddress = device.getPrimaryAddress();
    }

    public MSLPrimaryWriter(MSLDevice device, int address)
    {
        super(device, "MSLPrimaryWriter_" + device.getName());
        this.address    = address;
        primaryAddress  = device.getPrimaryAddress();
    }

    @Override
    public void run()
    {
        try
        {
            int count = 0;
            boolean ok = false;
            if ( active )
            {
                count = 0;
                // The do-while with count++ < 5 sends at least once and stops early on an
                // acknowledgement. Without one it runs six times, since the check passes for count
                // 0 to 4 and fails at 5.
                do
                {
                    runSetTransparent();
                }
                while ( count++ < 5 && received == false );
                
                if ( received )
                {
                    count = 0;
                    do
                    {
                      runSetAddress();
                    }
                    while ( count++ < 5 && received == false );
                    // The address result is saved here because the undo-transparent loop below
                    // reuses received and overwrites it.
                    ok = received;
                }
                else
                {
                    write("Error Set Transparent\r\n");
                }                
                
                count = 0;
                do
                {// always set not transparent
                    runSetNotTransparent();
                }
                while ( count++ < 5 && received == false );
            }  
            
            if ( !ok )
            {
                write("Set primary address failed\r\n");
            }
            device.dataChanged(this, 0x22);// notified whether it worked or not
        }
        catch (Exception e)
        {
            write("Error:" + e.getMessage() +  "\r\n" );
            e.printStackTrace();
        }
        finally
        {            
            // Clearing the listener and checking received here covers the exception path too.
            // Because received holds the outcome of the last step tried, a failed undo step leads
            // to 9999 even after the address was written.
            device.getPort().setTimeOutListener(null);                    
            if ( !received )
            {
                device.dataChanged(this, 9999);
            }
        }
    }

    public void runSetTransparent()
    {
        // state tells deviceReceive which step a reply belongs to, and received is cleared so an
        // acknowledgement from an earlier step cannot end this step's retry loop.
        state = 0;
        received = false;
        write("Set transparent: ." + " Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");                
        try
        {
            // A TimeOutException is only printed, which leaves received false so the caller's loop
            // retries.
            device.send(getSequenceTranz(), this.getEndFinder());
        }
        catch (TimeOutException e)
        {
            e.printStackTrace();
        }    
    }
    
    public void runSetAddress()
    {
        state = 1;
        received = false;
        write("Set primary address: " + primaryAddress + ". Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");                
        try
        {
            device.send(getSequence(), this.getEndFinder());
        }
        catch (TimeOutException e)
        {
            e.printStackTrace();
        }    
    }    
    
    public void runSetNotTransparent()
    {
        state = 2;
        received = false;
        write("Set undo transparent: ." + " Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");                
        try
        {
            device.send(getSequenceNotTranz(), this.getEndFinder());
        }
        catch (TimeOutException e)
        {
            e.printStackTrace();
        }    
    }    
    
    /**
     * Both transparent frames are complete fixed byte sequences, with checksum and end marker
     * included, passed straight to BitTool.toBytes instead of being assembled through MSLRequest.
     */
    public byte[] getSequenceTranz()
    {
        char[] writeSequence =
        {
            // Transparent on command
            'h', 5, 5, 'h', 'S', 0x00, 0x10,
            0x02, 0x03, 'h', 0x16 // checksum 'h', end 0x16
        };
        
        return BitTool.toBytes(writeSequence);
    }
    
    
    public byte[] getSequenceNotTranz()
    {
        char[] writeSequence =
        {
            // Transparent off command
            'h', 5, 5, 'h', 'S', 0x00, 0x10,
            0x00, 0x03, 'f', 0x16 // checksum 'f', end 0x16
        };
        
        return BitTool.toBytes(writeSequence);
    }
    
    @Override
    public byte[] getSequence()
    {
        char[] writeSequence =
        {
            // Write primary address
            'S', (char) address, 'Q', 0x01, 'z', //
        };
        
        // The request is built with room for one extra byte, which setByte fills with the primary
        // address taken at construction.
        MSLRequest para = new MSLRequest(writeSequence, 1);
        para.setByte(9, primaryAddress);// set primary address
        return para.getData();
    }

    /**
     * A null or empty reply reports the address-step message whatever the current state, and
     * returns without clearing the port's timeout listener.
     */
    @Override
    public void deviceReceive(byte[] data)
    {
        if (data == null || data.length <= 0 )
        {
            writeError(this, 0, "set primary address: " + primaryAddress + " failed");
            return;
        }

        try
        {
            if (uInt(data[0]) == 0xE5)
            {
                received = true;
                write("OK\r\n");
            }
            else
            { 
                // Non-acknowledging replies pick their error text from state: 0 is transparent on,
                // 1 is the address write, anything else is undo transparent.
                if ( state == 0 )
                {
                    writeError(this, state, "set transparent  failed");
                }
                else if ( state == 1 )
                {
                    writeError(this, state, "set primary address: " + primaryAddress + " failed");                
                }  
                else
                {
                    writeError(this, state, "undo transparent  failed");
                }                
            }
        }
        catch (Exception ex)
        {
            writeError(this, state, "Error " + ex.getMessage());            
            ex.printStackTrace();
        }
        device.getPort().setTimeOutListener(null);
    }
       
}
