/*
 * Reads one M-Bus record from the meter at the device's primary address by wrapping the read in a
 * transparent-mode session. startReading sends three frames in order: switch transparent mode on,
 * the read request, switch it off. currentPos tells deviceReceive which answer it is handling:
 * position 1 parses a data record, and any other position expects a single 0xE5 acknowledge. The
 * parsed record replaces the entry with the same RechenwerksNr in mBusData or is appended. The
 * final dataChanged call uses CHANGE_MBUS only when the read succeeded.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;
import torronex.TimeOutException;

public class MSLMBusDirectReader extends MSLBasicReader {

    static int PARA_COUNT = 32;
    int currentPos = 0;
    MSLDevice device = null;

    public MSLMBusDirectReader(MSLDevice device) {
        super(device,"MSLMBusDirectReader_" + device.getName());
        this.device = device;
    }

    public void startReading() {

        boolean ok = false;
        try {
            byte[] readSeq = null;
            device.mBusData().clear();
            received = false;
            readSeq = getSequenceTranz();
            MSLWriteEndFinder endfinder = new MSLWriteEndFinder(this);
            write("Set transparent. Wait...(max " + endfinder.getMaxTimeOut() / 1000 + "sec )  \r\n");
            device.send(readSeq, endfinder);
            // currentPos is moved only after send returns, so the reply to the first frame is
            // still checked as an E5 acknowledge.
            currentPos = 1;
            // The read is skipped when transparent mode was not acknowledged, but the switch-off
            // frame below is still sent.
            if (received) {
                received = false;
                write("Send readsequence. Wait...(max " + endfinder.getMaxTimeOut() / 1000 + "sec )  \r\n");
                readSeq = getSequence();
                try{
	                Thread.sleep(500);
                    device.send(readSeq, getEndFinder());
                }catch(TimeOutException t){
                	t.printStackTrace();
                }
                ok = received;
            }
            currentPos = 2;

            // From here received tracks only the switch-off acknowledge, which lets the finally
            // block write OK even when no record was read.
            received = false;
            write("Send undo transparent. Wait...(max " + endfinder.getMaxTimeOut() / 1000 + "sec )  \r\n");
            readSeq = getSequenceNotTranz();
            device.send(readSeq, endfinder);
        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
        } finally {
            if (ok) {
                device.dataChanged(this, MSLDevice.CHANGE_MBUS);
                write("OK\r\n");
            } else if (received) {
                device.dataChanged(this, 9999);
                write("OK\r\n");
            } else {
                device.dataChanged(this, 9999);
            }
        }
    }

    // M-Bus long frame switching the device into transparent mode
    public byte[] getSequenceTranz() {
        char[] sequence = {(char) 0x68, (char) 0x05, (char) 0x05, (char) 0x68, (char) 0x53, (char) 0x00,
            (char) 0x10, (char) 0x02, (char) 0x03, (char) 0x68, (char) 0x16};
        return BitTool.toBytes(sequence);
    }

    // M-Bus long frame switching transparent mode off again
    public byte[] getSequenceNotTranz() {
        char[] sequence = {(char) 0x68, (char) 0x05, (char) 0x05, (char) 0x68, (char) 0x53, (char) 0x00,
            (char) 0x10, (char) 0x00, (char) 0x03, (char) 0x66, (char) 0x16};
        return BitTool.toBytes(sequence);
    }
    /**
     * The field is static, so every instance shares the alternation. Starting at 1, the first call
     * turns it to -1 and sends 0x5b, and the next call sends 0x7b.
     */
    static private int toogle = 1;

    // alternates the FCB bit of the request between calls
    public byte[] getSequence() {
        toogle *= -1;

        char[] readSequence = null;
        if (toogle == 1) {
            readSequence = new char[2];
            readSequence[0] = 0x7b;
            readSequence[1] = (char) device.getPrimaryAddress();
        } else {
            readSequence = new char[2];
            readSequence[0] = 0x5b;
            readSequence[1] = (char) device.getPrimaryAddress();
        }
        return getShortRequest(readSequence);
    }

    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 0) {
            try {
                if (currentPos == 1) {
                    MBusParser parser = new MBusParser(device.getPrimaryAddress(), data);
                    MBusData mbusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
                    int index = 0;
                    // index counts up while scanning; -1 marks that an entry with the same
                    // RechenwerksNr was replaced, so the append below is skipped.
                    for (MBusData d : device.mBusData()) {
                        if (d.getRechenwerksNr() == mbusData.getRechenwerksNr()) {
                            device.mBusData().set(index, mbusData);
                            index = -1;
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        device.mBusData().add(mbusData);
                    }
                    received = true;
                    return;
                } else {
                    // Outside the read phase, a reply counts only if its first byte, read through
                    // uInt, equals 0xE5.
                    if (uInt(data[0]) == 0xe5) {
                        received = true;
                    } else {
                        writeError(this, 0, "NO E5");
                    }
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "no data received");
        }
    }

    // short frame: start 0x10, payload, checksum, stop 0x16
    public byte[] getShortRequest(char[] sequence) {
        byte[] bytes = BitTool.toBytes(sequence);
        // Two payload chars give a five-byte frame: start, two payload bytes, checksum and stop.
        byte[] data = new byte[sequence.length + 3];
        data[0] = (byte) 0x10;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        // The checksum is taken before the last two bytes are written, and getCRCShort leaves
        // those slots out anyway.
        byte[] crc = getCRCShort(data);
        System.arraycopy(crc, 0, data, data.length - 2, 1);
        byte[] endByte = new byte[1];
        endByte[0] = (byte) 0x16;
        System.arraycopy(endByte, 0, data, data.length - 1, 1);
        return data;
    }

    public synchronized byte[] getCRCShort(byte[] data) {
        byte[] checksum = new byte[1];
        checksum[0] = 0;
        // Adds the bytes after the start byte up to the checksum slot, wrapping at 8 bits; for
        // payload 0x5b and address 5 the sum is 0x60.
        for (int i = 1; i < data.length - 2; i++) {
            checksum[0] += data[i];
        }
        return checksum;
    }
}
