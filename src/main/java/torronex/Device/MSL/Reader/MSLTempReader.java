/*
 * Reads eight temperature values from an MSL device with two fixed requests, four values each, and
 * stores them through device.setTemperature. startReading sends the first request while pos still
 * holds its initial 0, then sets pos to 4 and sends the second. deviceReceive therefore copies the
 * first reply into temperature[0..3] and the second into temperature[4..7]. received is reset
 * before each send, so only the second reply decides what is stored and reported.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Modem;

public class  MSLTempReader extends MSLBasicReader {
    int[] temperature = new int[8];
    int pos = 0;
    
    public MSLTempReader(MSLDevice device) {
        super(device, "MSLTempReader_"+device.getName());
        
    }
    
    public void startReading() {
        byte[] readSeq = null;
        long maxWait = 8000;  //maximal 8sec
        
        try {
            // A Modem port or a baud rate below 9600 gets a 4000 ms timeout for the first request;
            // before the second request, only a Modem port sets it again.
            if ( (device.getPort() instanceof Modem)||
                    (device.getBaud() < 9600)) {
                device.getPort().setTimeOut(4000);   //read out 4sec
            }
            
            received = false;
            write("Send first sequence. Wait...(max " + maxWait/1000 + "sec )\r\n");
            
            readSeq = getFirstSequence();
            device.send(readSeq, getEndFinder());
            
            if(device.getPort() instanceof Modem) {
                device.getPort().setTimeOut(4000);   //read out 4sec
            }
            received = false;
            // pos must change before the second send, because deviceReceive uses it as the copy
            // target.
            pos=4;
            write("Send second sequence. Wait...(max " + maxWait/1000 + "sec )\r\n");
            
            sleep(100);
            
            readSeq = getSecSequence();
            device.send(readSeq, getEndFinder());
            // Only the second reply's flag is tested here, since received was cleared before the
            // second send.
            if(received) device.setTemperature(temperature);
        }
        catch(Exception e) {
            write("Error:" + e.getMessage()+"\r\n");
        }
        finally {
            // Success reports CHANGE_TEMP; any other result, including an exception, reports
            // change code 9999.
            if(received) {
                device.dataChanged(this, MSLDevice.CHANGE_TEMP);
                write("OK\r\n");
            }
            else {
                device.dataChanged(this, 9999);
            }
        }
    }
    
    public byte[] getFirstSequence(){
        char[] readSequence = {'S', 0x15, 0x12};
        
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }
    
    public byte[] getSecSequence(){
        char[] readSequence = {'S', 0x16, 0x12};
        
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }
    
    /**
     * Returns null because startReading sends getFirstSequence and getSecSequence directly.
     */
    @Override
    public  byte[]  getSequence(){
        return null;
    }
    
    
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        
        if(data != null && data.length > 5) {
            try {
                MSLPara para = new MSLPara(data, device);
                if(!para.checkCRC_FW()) {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
                else {
                    if(para.isError()) {
                        writeError(this, 0, para.getErrorText());
                        stopIt();
                    }
                    else {
                        // Four values are copied starting at pos: indices 0 to 3 for the first
                        // reply and 4 to 7 for the second.
                        System.arraycopy(readTemperature(para), 0, temperature, pos, 4);
                        received = true;
                        
                        if(pos == 0)
                        write("FIRST OK\r\n");
                    }
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                stopIt();
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
            stopIt();
        }
    }
    
    /**
     * Reads four values at offsets 7, 11, 15 and 19 (7 + i*4) with getIntLoHiTemp. The array has
     * eight slots, but only the first four are filled, and only those are copied.
     */
    public int[] readTemperature(MSLPara para){
        int[] temperature = new int[8];
        
        for(int i=0; i<4; i++) {
            temperature[i] = para.getIntLoHiTemp(7 + i*4);
        }
        
        return temperature;
    }
    
    
    
}
