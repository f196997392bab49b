/*
 * Writes the two limit values of one tank to the device. getSequence reads that tank's TankValue
 * from the device and scales both limits by ten, truncating them to int. It writes the tank number
 * less one at offset 7 and the two values at offsets 8 and 12, in a request sized 13.
 * deviceReceive notifies CHANGE_TANK on a 0xE5 reply or logs an error naming the tank, and then
 * calls stopIt.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.TankValue;

public class MSL2TankWriter extends MSL2BasicWriter {
    int tankNr = 0;
    public MSL2TankWriter(MSL2Device device, int tankNr) {
        super(device, "MSLTankWriter_" + device.getName());
        this.tankNr = tankNr;
    }

    @Override
	public byte[] getSequence() {
        char[] writeSequence;
        MSL2Request para;
        
        writeSequence = new char[]{
                0x53, 
                deviceAddress,
                0x2D};
        para = new MSL2Request(writeSequence, 13);
        // tank numbers start at 1 here, at 0 on the device
        para.setByte(7, tankNr - 1);
        TankValue tv = device.getTankValue(tankNr);
        // Scaling keeps one decimal place and the cast truncates toward zero: 12.37 becomes 123,
        // and -1.25 becomes -12.
        int l1 = (int)(tv.getLimes1()*10);
        int l2 = (int)(tv.getLimes2()*10);

        para.setInt(8, l1);
        para.setInt(12, l2);

        return para.getData();

    }

    @Override
	public void deviceReceive(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            try {
                if (uInt(data[0]) == 0xE5) {
                    received = true;
                    device.dataChanged(this, MSL2Device.CHANGE_TANK);
                    write("OK\r\n");

                } else {
                    writeError(this, 0, "set Tank " + tankNr + " failed");
                }
            }
            catch (Exception ex) {
                writeError(this, 0, "set Tank " + tankNr + " failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "set Tank " + tankNr + " failed");
        }
        stopIt();
    }

}
