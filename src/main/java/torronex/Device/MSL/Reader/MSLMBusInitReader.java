/*
 * Sends an initialisation request to the meter at the device's primary address inside a
 * transparent-mode session and checks that each step is acknowledged. startReading sends the
 * switch-on frame, the '@' request and the switch-off frame in order through one
 * MSLWriteEndFinder. deviceReceive accepts an answer only when its first byte is 0xE5. ok records
 * whether the '@' request was acknowledged, which decides between CHANGE_MBUS and code 9999 in the
 * final dataChanged call.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;

public class MSLMBusInitReader extends MSLBasicReader {

    static int PARA_COUNT = 32;
    int currentPos = 0;
    MSLDevice device = null;

    public MSLMBusInitReader(MSLDevice device) {
        super(device,"MSLMBusInitReader_" + device.getName());
        this.device = device;
    }

    public void startReading() {
        // maxWait appears only in the progress messages; the actual waiting is left to the end
        // finder.
        long maxWait = 15000;
        boolean ok = false;
        try {
            byte[] readSeq = null;
            // mBusData is cleared although this reader adds no records to it.
            device.mBusData().clear();
            received = false;
            write("Set transparent. Wait...(max " + maxWait / 1000 + "sec )  \r\n");
            readSeq = getSequenceTranz();
            MSLWriteEndFinder endfinder = new MSLWriteEndFinder(this);
            device.send(readSeq, endfinder);

            currentPos = 1;
            // Without an acknowledge of transparent mode the '@' request is skipped, yet the
            // switch-off frame below is still sent.
            if (received) {
                received = false;
                write("Send readsequence. Wait...(max " + maxWait / 1000 + "sec )  \r\n");
                readSeq = getSequence();
                device.send(readSeq, endfinder);
                ok = received;
            }
            currentPos = 2;
            Thread.sleep(500);
            // From here received reflects only the switch-off acknowledge, so the finally block
            // writes OK when that arrives even if the '@' request failed.
            received = false;
            write("Send undo transparent. Wait...(max " + maxWait / 1000 + "sec )  \r\n");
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

    public byte[] getSequence() {
        char[] readSequence = new char[2];
        readSequence[0] = '@';
        readSequence[1] = (char) device.getPrimaryAddress();
        byte[] bytes = BitTool.toBytes(readSequence);
        // Builds the same five-byte short frame that getShortRequest gives for these two chars:
        // start 0x10, '@', address, checksum and stop 0x16.
        byte[] data = new byte[5];
        data[0] = (byte) 0x10;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        // With '@' (0x40) and address 5 the checksum is 0x45.
        byte[] crc = getCRCShort(data);
        System.arraycopy(crc, 0, data, data.length - 2, 1);
        byte[] endByte = new byte[1];
        endByte[0] = (byte) 0x16;
        System.arraycopy(endByte, 0, data, data.length - 1, 1);
        return data;
    }

    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 0) {
            try {
                if (uInt(data[0]) == 0xe5) {
                    received = true;
                } else {
                    writeError(this, 0, "NO E5");
                }
            } catch (Exception ex) {
                // Exceptions here are reported but do not set received, so startReading sees the
                // step as failed.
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
        byte[] data = new byte[sequence.length + 3];
        data[0] = (byte) 0x10;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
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
        // Sums bytes 1 through length-3 with 8-bit wraparound, leaving out the start byte and the
        // checksum and stop slots.
        for (int i = 1; i < data.length - 2; i++) {
            checksum[0] += data[i];
        }
        return checksum;
    }
}
