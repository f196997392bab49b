package torronex.Device.ModBus.Reader;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.ModBus.ModBusDevice;
import torronex.EndFinder;
import torronex.TimeOutException;

/**
 * Basisver der Anzuge-Sequenz und EndFinder abgelegt
 * 
 *
 */
public abstract class ModBusBasicReader extends BasicReader{
	protected ModBusDevice device=null;
	protected ModbusPara para=null;
	protected int length=0;
	protected char deviceAddress= 0;
	public static final int READ_OK=229;
	byte[] seq=null;
	protected boolean dataOK=false;
	protected int lastError=0;
	boolean wasEcho=false;

	protected long sleepDataNotOK=1000L;

	public ModBusBasicReader(ModBusDevice device,String name) {
		super(device,name);
		this.device=device;
		this.deviceAddress=(char)device.getDeviceAddress();
		// The end finder is built from device timeouts, so the device must be assigned first, as
		// line 32 does.
		this.setEndFinder(getEndFinder());
		this.setTryCount(2);
		this.sleepDataNotOK=1000L;

	}




	/**
	 * holt EndFinder
	 * @return
	 */
	public EndFinder getEndFinder(){
		// The end finder is created once and reused for every try, so later changes to the device
		// timeouts are not picked up.
		if (endFinder==null){
			Debug.p("device.getStartTimeOut(): "+device.getStartTimeOut());
			endFinder=new ModBusEndFinder(this,device.isModbusTCP(),device.getStartTimeOut(),device.getDataTimeOut(),device.getMaxTimeOut());
		}
		return endFinder;
	}


	/**
	 * Einlesen starten
	 */
	public void startReading(){
		try{
			int count=0;
			// Sends at most getTryCount() times (2 from the constructor). It stops early on
			// dataOK, on a recorded Modbus error code (lastError != 0), or when deactivated.
			do{
				received=false;
				ModbusRequest request=getSequence();
				seq=request.getData();

				write("Send sequence ["+request.getStartingAddress()+"/"+request.getQuantity()+"]. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000) +"sec)\r\n");
				// A timeout is reported but not rethrown, so the polling below and the next try
				// still run.
				try{
					device.send(seq,getEndFinder());
				}catch (TimeOutException t){
					System.err.println("Reader:"+this.getName());
					t.printStackTrace();
					if (active)this.writeError(this,0, "Error:"+t.getMessage()+"\r\n");
				}

				//mit Mehxerem Abfragen warten
				int x=0;
				// Polls up to 10 x 50 ms = 500 ms for deviceReceive to set dataOK. One further 1 s
				// wait follows, so about 1.5 s per try after send returns.
				while (x++ <10 && !dataOK && active){
					this.sleep(50);
				}
				//noch einmal 1sec warten
				if (dataOK == false && active){
					sleep(1000);
				}
				//wenn Daten OK dann sind wir fertig
				if (dataOK)return;

				count++;
				//bei einem Lesefehler
				//bei Modbus der ErrorCode ==0
				//wieder erholrn oder bei Timeout.
			}while (count<this.getTryCount() && lastError==0 && active==true);

		}catch (Exception e){
			this.write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally{
			// Also runs after the early return on success. Code 9999 tells the device that no
			// valid data arrived.
			if (dataOK == false){
				device.dataChanged(this,9999);
			}else{
				this.write("OK\r\n");
			}
			isReady=true;
		}
	}

	/**
	 * Welche Anzfrage wird gestartet
	 * Wird in den Objekten selbst f√ºlle
	 * @return ModbusRequest
	 */
	public abstract ModbusRequest getSequence();

	/**
	 * checken ob es sich um eine Echo Messag handelt
	 * @param response
	 * @return true wenn Echo
	 */
	public boolean isEcho(byte[] response){
		// An echo is a response identical in length and every byte to the last sent sequence. Null
		// on either side counts as no echo, and the result is stored in wasEcho.
		boolean ret=true;
		if (response == null || seq==null){
			ret=false;
		}else{
			if (response.length != seq.length){
				ret=false;
			}else{
				for (int i=0;i<response.length;i++){
					if (response[i] != seq[i]){
						ret=false;
						break;
					}
				}
			}
		}
		setWasEcho(ret);
		return ret;
	}


	/**
	 * Wurde ein Echo gemldet?
	 * @return
	 */
	public boolean isWasEcho() {
		return wasEcho;
	}


	/**
	 * Echo setzen
	 * @param wasEcho
	 */
	public void setWasEcho(boolean wasEcho) {
		this.wasEcho = wasEcho;
	}


	public long getSleepDataNotOK() {
		return sleepDataNotOK;
	}


	public void setSleepDataNotOK(long sleepDataNotOK) {
		this.sleepDataNotOK = sleepDataNotOK;
	}




	/**
	 * @return the dataOK
	 */
	public boolean isDataOK() {
		return dataOK;
	}






}
