/*
 * Reads M-Bus meters behind an MSL2 unit in transparent mode. It first switches the unit to
 * transparent with the configured baud, bits and parity. Once that is acknowledged, it walks each
 * primary address the device lists and merges the frames each meter returns. It then switches
 * transparent off. deviceReceive is the callback for each answer: currentPos tells it whether to
 * expect an E5 acknowledge or an M-Bus frame. It reports back through the received and readAllOk
 * flags that the loops in startReading test, and the finally block passes the outcome to
 * device.dataChanged.
 */
package torronex.Device.MSL2.Reader;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.Writer.MSL2WriteEndFinder;
import torronex.TimeOutException;

import java.util.ArrayList;

public class MSL2MBusDirectAllReader extends MSL2BasicReader{
    
    static int PARA_COUNT = 32;
    
    /**
     * 0 while switching transparent on, 1 while reading meters and 2 while switching it off.
     * deviceReceive parses an M-Bus frame only at 1 and otherwise checks for the E5 acknowledge
     * byte.
     */
    int currentPos = 0;
    /**
     * Primary address being polled. getSequence puts it into the request, and deviceReceive uses
     * it to parse the answer and to find the stored entry to merge into.
     */
    int currentMBusAddress = 0;
    
    MSL2Device device = null;
    
    /**
     * Set by deviceReceive when a frame holds a row already stored for the current address, which
     * ends the repeated requests for that address.
     */
    boolean readAllOk = false;
    
        
    public MSL2MBusDirectAllReader(MSL2Device device){
        super(device,"MSL2MBusDirectAllReader" + device.getName());
        this.device = device;
    }
    
    @Override
    public void startReading(){
        byte[] readSeq = null;
        boolean ok = false;
        
                    
        try{

            // This end finder serves only the transparent on and off commands; meter requests use
            // getEndFinder() instead.
            MSL2WriteEndFinder endfinder = new MSL2WriteEndFinder(this);            
            endfinder.setStartTimeOut(2000);
            endfinder.setMaxTimeOut(5000);//max milliseconds
            
            //setTranparent
            
            device.mBusData().clear();
            // received is set only by deviceReceive, so it must be false before a send for the
            // loop below to see a fresh answer.
            received = false;
            write("Set transparent. Wait...(max " + endfinder.getMaxTimeOut()/1000+"sec )  \r\n");
            readSeq = getSequenceTranz();
            
            int count = 0;
                        
            // Sends the transparent command up to four times, with count running 0 to 3, and stops
            // early once deviceReceive has seen E5. A TimeOutException here is not caught locally,
            // so it jumps to the outer catch and skips both the meter reads and the off command.
            do{
               device.send(readSeq, endfinder);
               sleep(500);

            }while(count++ < 3 && received == false);

                      
            
            // From here on deviceReceive treats answers as M-Bus frames.
            currentPos = 1;
            
            //get MBus
            
       
            if(received == true){
                // readCount, count and readAllOk start at zero again for each address in the list.
                int readCount = 0;
                count = 0;
                readAllOk = false;
            
                // Frames for all addresses collect in device.mBusData(), which was emptied above,
                // so it ends with one merged entry per address that answered.
                ArrayList<Integer> primaryList = device.primaryAddresses();
                for(Integer p: primaryList){                    
                    currentMBusAddress = p.intValue();
                    readCount = 0;
                    count = 0;
                    readAllOk = false;
                    
                    // received is reset once per address, not per request. After the first answer
                    // it stays true, so later requests to this address go out once each and the
                    // address is left only through readCount or readAllOk.
                    received = false;
                    // Keeps requesting the same address to collect further frames. It stops on no
                    // answer, at the fifth request for this address, or once a frame repeats a
                    // stored row.
                    do{
                        
                        readCount++;
                        
                        // Up to three sends while no answer has come. count is reset per address,
                        // not per request, so this budget is shared by all requests to one
                        // address. Example: if the first answer arrives on the second send, count
                        // ends at 2 and each later request goes out once.
                        do{
                            write("Send readsequence. Wait...(max " + endfinder.getMaxTimeOut()/1000+"sec ) Address: " + p + " \r\n");
                            readSeq = getSequence();
                            // A timeout on a meter request is only printed, so a silent meter
                            // leaves received false and the run moves on instead of aborting.
                            try{
                                device.send(readSeq, getEndFinder());
                            }catch(TimeOutException t){
                                t.printStackTrace();
                            }
                            
                            
                        }while(count++ < 2 && received == false);

                        // Example: a meter that answers every time and never repeats a row gets
                        // five requests; one that repeats a row in its second answer gets two.
                        if(received == false || readCount >= 5 || readAllOk){
                            Debug.p(""+received + " readCount:"+readCount +" readAllOk:"+readAllOk );
                            break;
                        }
                        
                        
                    }while(true);
                    
                }
                // Only the last address in the list decides ok. An empty list leaves received true
                // from the transparent step, so ok is then true.
                ok = received;
            }
            
            
            
            //undo transparent
            currentPos = 2;            
            // The E5 for switching transparent off is checked by deviceReceive at currentPos 2. A
            // timeout on this send goes to the catch.
            received = false;          
            write("Send undo transparent. Wait...(max " + endfinder.getMaxTimeOut()/1000+"sec )  \r\n");
            readSeq = getSequenceNotTranz();
            device.send(readSeq, endfinder);
            
            
        }catch(Exception e){
            e.printStackTrace();
            write("Error:"+e.getMessage() + "\r\n");
        }finally{
            
            // ok reports new M-Bus data. Otherwise 9999 is passed, and "OK" is written only if
            // received is still true from the last acknowledged step.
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
    
    
    
    /**
     * Builds the MSL2 command that switches the unit to transparent: 'S', the MSL2 address, 'T',
     * two characters from the baud rate via BitTool.getChars, then the data bits and parity
     * characters, framed by MSL2Request.
     */
    public byte[] getSequenceTranz() {
        char[] c = BitTool.getChars(device.getTranzConfig().getBaud());
        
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
    
    /**
     * Same 'S', address, 'T' command with zeros in the four setting places; startReading sends it
     * to leave transparent mode.
     */
    public byte[] getSequenceNotTranz(){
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
    
    /**
     * toogle is static; it flips the FCB bit on every request, as MSL2MBusDirectReader does, so a
     * meter with several telegrams sends the next one.
     */
    private static int toogle = 1;
    @Override
    public byte[] getSequence() {
        char[] readSequence = null;
        // With toogle starting at 1, the first call in the process yields -1 and sends '[' (0x5B),
        // the next call '{' (0x7B). These are the M-Bus REQ_UD2 control bytes with the frame count
        // bit clear and set.
        toogle *= -1;
                
        if(toogle == 1){
            readSequence = new char[]{'{',(char)currentMBusAddress};
        }else{
            readSequence = new char[]{'[',(char)currentMBusAddress};
        }
        
        return getShortRequest(readSequence);
    }
 
    @Override
    public void deviceReceive(byte[] data){
        
        // The port's timeout listener is cleared first, for empty answers as well as full ones.
        device.getPort().setTimeOutListener(null);
        
        if (data != null && data.length > 0) {
            try {
   
                Debug.p("currentPos:" + currentPos);
                // At currentPos 1 an answer is parsed as an M-Bus frame for currentMBusAddress and
                // sets received without any E5 check. A parsing exception falls to the catch and
                // leaves received unchanged.
                if(currentPos == 1){
                    MBusParser parser = new MBusParser(this.currentMBusAddress, data);                    
                    MBusData mbusData  = new MBusData(parser.getMBusHeader(),parser.values(),parser.getData());
                    
                    mbusData.setPrimaryAddress(this.currentMBusAddress);
                    
                    MBusData mData = null;
                                        
                    // Looks for an entry already stored for this primary address; the first match
                    // wins.
                    for(MBusData m: device.mBusData()){
                        if(m.getPrimaryAddress() == this.currentMBusAddress){
                            mData =  m;
                            break;
                        }                            
                    }
                    
                    if(mData != null){
                        // Rows are merged in frame order. The first row already held ends the
                        // merge and sets readAllOk, so rows after it in that frame are not added.
                        // contains relies on DataRow's equals.
                        for(DataRow r: mbusData.mBusDataList()){
                            Debug.p("DataRow:" + r);
                            if(mData.mBusDataList().contains(r) == false){
                                mData.mBusDataList().add(r);
                            }else{
                                readAllOk = true;
                                break;
                            }
                        
                        }
                    
                    }
                    else{
                        Debug.p("add mbusdata");
                        // For the first frame from this address, the parsed entry itself is
                        // stored, tagged with the address by setPrimaryAddress above.
                        device.mBusData().add(mbusData);
                    }
  
                    received = true;
                    
                    return;
                }
                
                // Outside the reading phase, only a first byte of E5 sets received; any other byte
                // is logged and leaves it false.
                if (uInt(data[0]) == 0xE5) {
                    received = true;
                }else{
                    this.writeError(this, 0,"NO E5");
                }

            } catch (Exception ex) {
                writeError(this, 0,"init failed");
                ex.printStackTrace();
            }

        }else{
                writeError(this, 0,"no data received");
        }       
        
        
    }
    
    
    /**
     * Frames the sequence as an M-Bus short frame: start byte 0x10, the sequence bytes, one
     * checksum byte and stop byte 0x16. A two-char sequence therefore gives five bytes.
     */
    public byte[] getShortRequest(char[] sequence) {
        byte[] r = BitTool.toBytes(sequence);
        byte[] data = new byte[sequence.length + 3];
        data[0] = 0x10;
        System.arraycopy(r, 0, data, 1, r.length);
        // The checksum is computed before the last two bytes are written, and getCRCShort skips
        // those positions anyway.
        byte[] crc = getCRCShort(data);
        System.arraycopy(crc, 0, data, data.length - 2, 1);
        byte[] e = new byte[1];
        e[0] = 0x16;
        System.arraycopy(e, 0, data, data.length - 1, 1);
        return data;
    }

    /**
     * Sums the bytes from position 1 up to the checksum slot into one byte, wrapping modulo 256.
     * Example: control 0x5B and address 0xFE sum to 0x159, stored as 0x59. An array shorter than
     * four bytes yields 0.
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
