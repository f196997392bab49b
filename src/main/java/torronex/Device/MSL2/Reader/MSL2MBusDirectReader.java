/*
 * Reads one M-Bus meter, at the device's own primary address, through an MSL2 unit in transparent
 * mode. startReading switches transparent on and sends REQ_UD2 short frames until deviceReceive
 * reports an answer. It then switches transparent off, and currentPos tells deviceReceive whether
 * to expect an E5 acknowledge or a meter frame. Each parsed frame is appended to
 * device.mBusData(), which is emptied at the start, and the finally block reports the result
 * through device.dataChanged.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.Writer.MSL2WriteEndFinder;
import torronex.TimeOutException;

public class MSL2MBusDirectReader extends MSL2BasicReader{
    
    static int PARA_COUNT = 32;
    
    /**
     * 0 while switching on, 1 while reading the meter and 2 while switching off; only at 1 is an
     * answer parsed as M-Bus data.
     */
    int currentPos = 0;
    
    MSL2Device device = null;
    
        
    public MSL2MBusDirectReader(MSL2Device device){
        super(device,"MSLMBusReader_" + device.getName());
        this.device = device;
    }
    
    @Override
    public void startReading(){
        byte[] readSeq = null;
        boolean ok = false;
        
                    
        try{

            MSL2WriteEndFinder endfinder = new MSL2WriteEndFinder(this);            
            endfinder.setStartTimeOut(2000);
            endfinder.setMaxTimeOut(5000);//max milliseconds
            
            //setTranparent
            
            device.mBusData().clear();
            // received is set only by deviceReceive, so it is cleared before each phase to detect
            // that phase's answer.
            received = false;
            write("Set transparent. Wait...(max " + endfinder.getMaxTimeOut()/1000+"sec )  \r\n");
            readSeq = getSequenceTranz();
            int count = 0;
                        
            // Up to four attempts, with count running 0 to 3, each followed by 500 ms. A timeout
            // is printed and the command is sent again, so the loop ends on the first acknowledge
            // or after the fourth send.
            do{
               try{
                  device.send(readSeq, endfinder);
               }catch(TimeOutException t){
                    t.printStackTrace();
               }
               sleep(500);

            }while(count++ < 3 && received == false);

                      
            
            currentPos = 1;
            
            //get MBus
            
       
            if(received == true){
                // Up to four read requests until a frame is parsed. Each getSequence call flips
                // the frame count bit, so a retry goes out with the other control byte.
                received = false;
                count = 0;

                do{
                    write("Send readsequence. Wait...(max " + endfinder.getMaxTimeOut()/1000+"sec )  \r\n");
                    readSeq = getSequence();
                    try{
                        device.send(readSeq, getEndFinder());
                    }catch(TimeOutException t){
                        t.printStackTrace();
                    }

                }while(count++ < 3 && received == false);

                // ok is true only when a frame was parsed. A run whose transparent step got no E5
                // skips reading but still switches transparent off below.
                ok = received;
            }
            
            
            
            //undo transparent
            currentPos = 2;            
            received = false;          
            write("Send undo transparent. Wait...(max " + endfinder.getMaxTimeOut()/1000+"sec )  \r\n");                        
            readSeq = getSequenceNotTranz();
            // Unlike the sends above, this one has no local catch, so a timeout lands in the outer
            // catch, which writes the error text.
            device.send(readSeq, endfinder);
            
            
        }catch(Exception e){
            write("Error:"+e.getMessage() + "\r\n");
        }finally{
            
            // Without new data 9999 is reported; "OK" is still written if received is true from
            // the last acknowledged step.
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
     * Builds the MSL2 transparent-on command: 'S', the MSL2 address, 'T', two baud characters from
     * BitTool.getChars, the data bits and the parity character, framed by MSL2Request.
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
     * Same command with zeros in the four setting places; startReading sends it to leave
     * transparent mode.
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
     * Static, so the alternation continues across all readers of this class. Starting at 1, the
     * first request uses '[' (0x5B) and the next '{' (0x7B), the M-Bus REQ_UD2 control bytes with
     * the frame count bit clear and set.
     */
    private static int toogle = 1;
    @Override
    public byte[] getSequence() {
        toogle *= -1;
        
        char[] readSequence = null;
                
        if(toogle == 1){
            readSequence = new char[]{'{',(char)device.getPrimaryAddress()};
        }else{
            readSequence = new char[]{'[',(char)device.getPrimaryAddress()};
        }
        
        return getShortRequest(readSequence);
    }
 
    @Override
    public void deviceReceive(byte[] data){
        
        device.getPort().setTimeOutListener(null);
        
        if (data != null && data.length > 0) {
            try {
            
                // Every parsed frame is added with no check for an existing entry, so two answers
                // in one run would give two entries.
                if(currentPos == 1){
                    MBusParser parser = new MBusParser(device.getPrimaryAddress(), data);                    
                    MBusData mbusData  = new MBusData(parser.getMBusHeader(),parser.values(),parser.getData());
                    
                    device.mBusData().add(mbusData);
                    
                    received = true;
                }
                else if (uInt(data[0]) == 0xE5) {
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
     * Frames the two-char sequence as an M-Bus short frame: 0x10, control byte, address, checksum,
     * 0x16, five bytes in all.
     */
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
     * Adds the bytes from position 1 up to the checksum slot into one byte, wrapping modulo 256.
     * Example: control 0x7B and address 0x05 give 0x80.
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
