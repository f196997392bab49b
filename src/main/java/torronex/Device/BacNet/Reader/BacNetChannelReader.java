/*
 * Reads every object of one BACnet remote device and turns each into a channel on its
 * BacNetRemoteDevice. The thread broadcasts Who-Is and waits for replies. It picks the discovered
 * device whose instance number matches and reads its object list. It then fetches names, units and
 * present values in one batch request built by addPropertyReferences. Each value that parses as a
 * number is written as a line to the owning BacNetDevice and stored as a channel; at the end the
 * device is told CHANGE_CHANNEL, or CHANGE_ERROR if discovery or the batch read throws.
 */
package torronex.Device.BacNet.Reader;

import com.serotonin.bacnet4j.LocalDevice;
import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.event.DeviceEventAdapter;
import com.serotonin.bacnet4j.service.unconfirmed.WhoIsRequest;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.util.PropertyReferences;
import com.serotonin.bacnet4j.util.PropertyValues;
import com.serotonin.bacnet4j.util.RequestUtils;

import torronex.Debug;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;

import java.util.List;

public class BacNetChannelReader extends Thread {
  BacNetDevice device = null;
  BacNetRemoteDevice bacNetRemoteDevice = null;
  /**
   * Becomes true once any object's present value has been parsed and stored; run never sets it
   * back to false.
   */
  boolean dataOK = false;

  public BacNetChannelReader(BacNetRemoteDevice bacNetRemoteDevice){
    this.bacNetRemoteDevice = bacNetRemoteDevice;
    this.device = bacNetRemoteDevice.getBacNetDevice();
  }

  public void run(){
    try {
      LocalDevice localDevice = device.getLocalDevice();
      localDevice.getEventHandler().addListener(new Listener());

      localDevice.sendGlobalBroadcast(new WhoIsRequest());
      // The one-second pause gives I-Am replies time to arrive, so that getRemoteDevices below
      // holds the responders.
      this.sleep(1000);

      for (RemoteDevice d : localDevice.getRemoteDevices()) {
        if (d.getInstanceNumber()==bacNetRemoteDevice.getInstanceNumber()){
          RequestUtils.getExtendedDeviceInformation(localDevice, d);

          // The object list is read back as a generic value and cast to a sequence of identifiers;
          // if the read yields null, getValues throws and the outer catch reports CHANGE_ERROR.
          @SuppressWarnings("unchecked")
          List<ObjectIdentifier> oids = ((SequenceOf<ObjectIdentifier>) (Object)RequestUtils.sendReadPropertyAllowNull(localDevice,d,d.getObjectIdentifier(), PropertyIdentifier.objectList)).getValues();

          PropertyReferences refs = new PropertyReferences();
          for (ObjectIdentifier oid : oids ){
            addPropertyReferences(refs, oid);
          }
          PropertyValues pvs = RequestUtils.readProperties(localDevice, d, refs, null);

          int index = 0;
          String name = null;
          // One timestamp is taken before the loop, so every channel from this pass carries the
          // same time.
          long time = System.currentTimeMillis();
          double value = 0;
          String unit = null;
          for (ObjectIdentifier oid : oids ){
            try{
              name = oid.toString();
              ObjectType type = oid.getObjectType();
              // Loops report their unit under outputUnits and multi-state objects get an empty
              // unit, matching the properties requested in addPropertyReferences.
              if (ObjectType.loop.equals(type))
                unit = pvs.get(oid, PropertyIdentifier.outputUnits).toString();
              else if (ObjectType.multiStateInput.equals(type) ||
                      ObjectType.multiStateOutput.equals(type) ||
                      ObjectType.multiStateValue.equals(type))
                unit = "";
              else
                unit = pvs.get(oid, PropertyIdentifier.units).toString();
              // Commas are turned into dots before parsing, so "21,5" becomes 21.5; text that is
              // not a number throws, and only this object is skipped.
              value = Double.parseDouble(pvs.get(oid, PropertyIdentifier.presentValue).toString().replace(',','.'));
              if (!dataOK){
               dataOK = true;
              }

              device.write(this,oid+" ="+value+" "+unit+"\r\n");
              bacNetRemoteDevice.addBacNetChannel(name,time,value,index,unit);
              // index advances only after a successful add, so channel indices stay contiguous
              // over the objects that were kept.
              index++;
            }catch(Exception e){
              System.out.println("e:"+e.getMessage()+" "+oid);
            }
          }
        }
        System.out.println(d);
      }
      this.sleep(2000);
      device.write(this,"OK\r\n");
      device.dataChanged(this, BacNetDevice.CHANGE_CHANNEL);
    } catch (Exception e) {
      e.printStackTrace();
      device.dataChanged(this, BacNetDevice.CHANGE_ERROR);
    }
  }

  /**
   * Every object gets objectName requested; only the listed types also get their unit or
   * state-text properties and presentValue, and any other type, such as the device object itself,
   * returns before presentValue is added.
   */
  @SuppressWarnings("incomplete-switch")
  private void addPropertyReferences(PropertyReferences refs, ObjectIdentifier oid) {
    refs.add(oid, PropertyIdentifier.objectName);

    ObjectType type = oid.getObjectType();

    if (ObjectType.accumulator.equals(type))
      refs.add(oid, PropertyIdentifier.units);
    else if (ObjectType.analogInput.equals(type) ||
            ObjectType.analogOutput.equals(type) ||
            ObjectType.analogValue.equals(type) ||
            ObjectType.pulseConverter.equals(type))
      refs.add(oid, PropertyIdentifier.units);
    else if (ObjectType.binaryInput.equals(type) ||
            ObjectType.binaryOutput.equals(type) ||
            ObjectType.binaryValue.equals(type)) {
      refs.add(oid, PropertyIdentifier.inactiveText);
      refs.add(oid, PropertyIdentifier.activeText);
    }
    else if (ObjectType.lifeSafetyPoint.equals(type))
      refs.add(oid, PropertyIdentifier.units);

    else if (ObjectType.loop.equals(type))
      refs.add(oid, PropertyIdentifier.outputUnits);
    else if (ObjectType.multiStateInput.equals(type) ||
            ObjectType.multiStateOutput.equals(type) ||
            ObjectType.multiStateValue.equals(type))
      refs.add(oid, PropertyIdentifier.stateText);
    else
      return;
    refs.add(oid, PropertyIdentifier.presentValue);

  }

  class Listener extends DeviceEventAdapter {
    @Override
    public void iAmReceived(RemoteDevice d) {
      Debug.p("IAm received" + d);
    }
  }

  public boolean isDataOK() {
    return dataOK;
  }

  public void setDataOK(boolean dataOK) {
    this.dataOK = dataOK;
  }

}
