/*
 * Sends an M-Bus SND_NKE initialisation to the device's primary address through an MSL2 unit in
 * transparent mode. startReading switches transparent on and sends the '@' short frame if the unit
 * acknowledged. It then switches transparent off, and deviceReceive accepts only the E5
 * acknowledge byte for each step. A port timeout re-runs the reader after a pause through
 * onPortTimeOut. waitFor polls the received flag that deviceReceive sets.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.Writer.MSL2WriteEndFinder;

public class MSL2MBusInitReader extends MSL2BasicReader{

    static int PARA_COUNT = 32;
    
    int currentPos = 0;
    
    MSL2Device device = null;
    
    /**
     * Records whether a transparent-off command went out without an exception.
     */
    boolean undo = false;
        
    public MSL2MBusInitReader(MSL2Device device){
        super(device,"MSLMBusInitReader_" + device.getName());
        this.device = device;
    }

    @Override
    public void startReading(){
        byte[] readSeq = null;
        boolean ok = false;

        // Appears only in the status text written to the user.
        long maxWait = 15000;
        
        undo = false;
        
        MSL2WriteEndFinder endfinder = new MSL2WriteEndFinder(this);
        
        try{
        
            //setTranparent
            device.mBusData().clear();
            received = false;
            write("Set transparent. Wait...(max " + maxWait / 1000 + "sec )  \r\n");
            readSeq = getSequenceTranz();

            // Sent once with no retry; received is tested right after send returns, and without it
            // the '@' frame is skipped.
            device.send(readSeq, endfinder);

            currentPos = 1;

            //get MBus

            if (received == true) {
                received = false;
                write("Send readsequence. Wait...(max " + maxWait / 1000+ "sec )  \r\n");
                readSeq = getSequence();

                device.send(readSeq, endfinder);

                // ok means the meter acknowledged the '@' frame with E5.
                ok = received;
            }


            //undo transparent
            currentPos = 2;

            Thread.sleep(500);
            
            received = false;
            write("Send undo transparent. Wait...(max " + maxWait / 1000+ "sec )  \r\n");
            readSeq = getSequenceNotTranz();
            
            device.send(readSeq, endfinder);
            undo = true;

        }catch(Exception e){
            write("Error:"+e.getMessage() + "\r\n");
        }finally{

            // This runs after every outcome, so on the normal path transparent off is sent a
            // second time, and an error that ended the try early still gets the unit switched
            // back.
            try{
                readSeq = getSequenceNotTranz();
                device.send(readSeq, endfinder);
                undo = true;
            }catch(Exception e){
                e.printStackTrace();
            }

            // undo is false here only if the send just above threw, which gives one more attempt.
            if(undo == false){
                try {
                    write("Send undo transparent. Wait...(max " + maxWait / 1000+ "sec )  \r\n");
                    readSeq = getSequenceNotTranz();
                    device.send(readSeq, endfinder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if(ok){
                device.dataChanged(this, MSL2Device.CHANGE_MBUS);
                write("OK\r\n");
            }else if(received){
                device.dataChanged(this,9999);
                write("OK\r\n");
            }else{
                device.dataChanged(this,9999);
            }
        }
    }


    @Override
    public void onPortTimeOut() {

        device.getPort().setTimeOutListener(null);

        writeError(this, 0, "timeout");
        tryCount++;
        if (tryCount < 2) {
            try {
                sleep(8000);
            } catch (InterruptedException e) {
            }
            run();
        } else {
            stopIt();
        }
    }
    
    @Override
    public boolean waitFor(long max){
        boolean ret = true;
        
        long i = 0;
             
        
        while(received == false && i < max && active) {            
            try{ Thread.sleep(200); i+=200; } catch (InterruptedException e){}
        }
            
        if(i >= max){
            writeError(this, 0, "timeout");
            ret =  false;
        }
        
        return ret;
        
    }

    public byte[] getSequenceTranz() {
        char[] c = BitTool.getChars(device.getTranzConfig().getBaud());
        
        BitTool.show(c);
        
        char[] writeSequence = {'S',
        deviceAddress,
        'T',
        c[0],
        c[1],
        device.getTranzConfig().getBitAsChar(),
        device.getTranzConfig().getParityAsChar()};
        
        MSL2Request para = new MSL2Request(writeSequence);
        return para.getData();
    }

    public byte[] getSequenceNotTranz(){
        // Transparent-off command, with zeros in all four setting places.
        char[] writeSequence = {'S',
        deviceAddress,
        'T',
        0,
        0,
        0,
        0};
        
        MSL2Request para = new MSL2Request(writeSequence);
        return para.getData();
    }

    
    @Override
    public byte[] getSequence() {
        
        // '@' is 0x40, the M-Bus SND_NKE control byte, so the frame is 10 40 A cs 16 with cs =
        // 0x40 + A modulo 256. Address 5 gives 0x45.
        char[] readSequence = {'@', (char)device.getPrimaryAddress()};
        
        byte[] r = BitTool.toBytes(readSequence);
        // The fixed length of 5 fits this two-char sequence; getShortRequest builds the same frame
        // for any length.
        byte[] data = new byte[5];
        data[0] = 0x10;
        System.arraycopy(r, 0, data, 1, r.length);
        byte[] crc = getCRCShort(data);
        System.arraycopy(crc, 0, data, data.length - 2, 1);
        byte[] e = new byte[1];
        e[0] = 0x16;
        System.arraycopy(e, 0, data, data.length - 1, 1);
        return data;
    }

    @Override
    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        if (data != null && data.length > 0) {
            try {
                // Only a first byte of E5 counts as an acknowledge; anything else is logged and
                // leaves received as it was.
                if (uInt(data[0]) == 0xE5) {
                    received = true;
                } else {
                    this.writeError(this, 0, "NO E5");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }

        } else {
            writeError(this, 0, "no data received");
        }

    }
    public byte[] getShortRequest(char[] sequence) {
        byte[] r = BitTool.toBytes(sequence);
        byte[] data = new byte[sequence.length + 3];
        data[0] = 0x10;
        System.arraycopy(r, 0, data, 1, r.length);
        byte[] crc = getCRCShort(data);
        System.arraycopy(crc, 0, data, data.length - 2, 1);
        byte[] e = new byte[1];
        e[0] = 0x16;
        System.arraycopy(e, 0, data, data.length - 1, 1);
        return data;
    }
    
    
    /**
     * Sums bytes 1 to length-3 into one byte, so the start byte and the last two slots are left
     * out.
     */
    public synchronized byte[] getCRCShort(byte[] data) {
        byte[] b = new byte[1];
        b[0] = 0x00;

        for (int i = 1; i < data.length - 2; i++) {
            b[0] += data[i];
        }
        return b;
    }

}
