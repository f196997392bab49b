package torronex.Device.NTCModul;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/** NTC Modul
 */
public class NTCModulDevice extends BasicDevice{
	public static final int CHANGE_TEMPERATURE= 1;
	boolean dataValid=true;
	/**
	 * Eight channels, indexed 0 to 7, in every per-channel array.
	 */
	boolean present[]=new boolean[8];
	//interne Temperaturwerts
	int temperatur[]=new int[8];
	int count=0;
	int maxTemperatur[]=new int[8];
	int minTemperatur[]=new int[8];
	String smsTelephone=null;
	String smsText=null;
	public static final int SUBTYPE_0_10V=1;
	public static final int SUBTYPE_0_20MA=2;
	
	/**
	 * Konstruktor fr neues Device
	 * @param address DeviceAddresse
	 * @param parentDevice uebergeordnetes Device
	 */
	protected NTCModulDevice(Address address,BasicDevice parentDevice)
	{
		super(address,parentDevice);
		// init() loads limits and SMS data from the configuration before the type is set.
		init();
		this.deviceType=20;
	}
	/**
	 * Konstruktor fr Laden aus File
	 * @param file
	 * @param paraMap
	 * @throws Exception
	 */
	public NTCModulDevice(File file,HashMap<String, String> paraMap)throws Exception
	{
		super(file,paraMap);
		init();
		// The caller's map is emptied here. The null assignment only affects the local parameter.
		paraMap.clear();
		paraMap=null;
		this.deviceType=20;
	}
	
	public String getDeviceTypeName() {
		String ret = null;
		
		if (this.getSubType()==SUBTYPE_0_10V){
			ret = "0-10V Modul";
		}else if (this.getSubType()==SUBTYPE_0_20MA){
			ret = "0-20mA Modul";
		}else{
			ret = "NTC Modul";
		}
		
		return ret;
	}
	/**
	 * Anzahl Fehler die erlaubt sind, bevor das Device
	 * 5x in Folge
	 */
	public int getMaxTimeOutErrors(){
		// Up to 5 consecutive timeout errors are allowed.
		return 5;
	}
	
	public boolean needDeviceAddress(){
		return true;
	}
	public boolean isDirectable(){
		return true;
	}
	public boolean isModemable(){
		return true;
	}
	
	public boolean isTCPable(){
		return true;
	}
	
	/**
	 * Neues Device anlegen und in die Liste aufnehmen
	 * @param address DeviceAddresse
	 * @param parentDevice uebergeordnetes Device
	 * @param name Name
	 * @return Device oder null bei Fehler
	 */
	public static NTCModulDevice createDevice(Address address,BasicDevice parentDevice,String name)
	{
		NTCModulDevice d=null;
		try{
			d=new NTCModulDevice(address,parentDevice);
			d.setName(name);
			// The device is added to the list only if construction succeeded. On an exception null
			// is returned and nothing is added.
			list().add(d);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Daten-Paket auswerten und im init das Device initlisieren
	 * Daten-Paket muss OK sein (8Fach)
	 * @param data Daten aus dem Modul
	 */
	public boolean init(byte[] data)
	{
		NTCModulPara para =new NTCModulPara(data);
		// The values are updated only when the CRC matches, otherwise the previous ones are kept.
		if (para.checkCRC())
		{
			boolean[] b=para.getPresent();
			// A present array longer than 8 entries would throw here.
			System.arraycopy(b, 0, present, 0,b.length);

			// Temperatures are read from positions 1, 3, ..., 15 and the counter from 17.
			temperatur[0]=para.getCharAsInt(1);
			temperatur[1]=para.getCharAsInt(3);
			temperatur[2]=para.getCharAsInt(5);
			temperatur[3]=para.getCharAsInt(7);
			temperatur[4]=para.getCharAsInt(9);
			temperatur[5]=para.getCharAsInt(11);
			temperatur[6]=para.getCharAsInt(13);
			temperatur[7]=para.getCharAsInt(15);
			count=para.getCharAsInt(17);
			dataChanged(this,CHANGE_TEMPERATURE);
			return true;
		}
		return false;
	}

	/**
	 *  Daten Initlisieren aus der Device-Config
	 *  liest die MinMaxTemperaturen und die SMS-Daten
	 */
	public void init()
	{
		super.init();
		// Keys MaxTemperatur_0..7 and MinTemperatur_0..7 must match the ones written in save().
		for (int index=0;index<8;index++){
			maxTemperatur[index]=getParaInt("MaxTemperatur_" +index);
			minTemperatur[index]=getParaInt("MinTemperatur_" +index);
		}
		smsTelephone=getParaString("SMSTelephone");
		smsText=getParaString("SMSText");
	}

	public byte[] getData(){
		NTCModulPara para=new NTCModulPara();
		para.setAddress(getDeviceAddress());
		return para.getData();
	}
	
	/**
	 * Save
	 */
	public synchronized void save()throws Exception{
		// Deleted devices are not written. Write errors are printed and passed on to the caller.
		if(!isDeleted){
			OutputStreamWriter f=null;
			try{
				Charset charSet=Toolbox.getDefaultCharset(); 
				CharsetEncoder encoder = charSet.newEncoder();
				FileOutputStream fo=new FileOutputStream(getFile());
				f=new OutputStreamWriter(fo,encoder);
				HashMap<String, Object> map = new HashMap<String,Object>();

				//Temperaturen
				for (int i=0;i<8;i++){
					map.put("MaxTemperatur_" +i , maxTemperatur[i]);
					map.put("MinTemperatur_" +i , minTemperatur[i]);
				}
				
				map.put("SMSTelephone", smsTelephone);
				map.put("SMSText", smsText);

				//map von AVRDevice bilden
				super.save(f,map);
			}catch (Exception e){
				e.printStackTrace();
				throw e;
			}finally{
				if (f!=null)f.close();
			}
		}
	}


 

	public void ringReceived(){

	}


	/**
	 * Temperaturen werden vom AVR als int bergeben
	 * Diese TWerte sind x100 --> also 25,5 Gradtewerden in 2550 bergeben
	 * @return double[8]  TemperaturReal 0-100Grad
	 */
	public double[] getRealTemperatur()
	{
		double realTemperatur[]=new double[8];
		// 0-20mA maps raw 0..50000 to 4..20, e.g. 25000 gives 4 + 0.5 * 16 = 12.0. The int cast
		// truncates to two decimals, e.g. 12.3456 gives 12.34.
		if (getSubType()==SUBTYPE_0_20MA){
			for (int i=0;i<8;i++){
				//Umrechnung
				realTemperatur[i]=(double)4+(((double)(temperatur[i]/(double)50000))*(double)16);
				int v=(int)(realTemperatur[i]*100);
				realTemperatur[i]=(double)v/(double)100;
			}
			return realTemperatur;
		}		
		if (getSubType()==SUBTYPE_0_10V){
			for (int i=0;i<8;i++){
				//Umrechnung
				realTemperatur[i]=((double)(temperatur[i]/(double)10000))*(double)10;
				int v=(int)(realTemperatur[i]*100);
				realTemperatur[i]=(double)v/(double)100;
			}
			return realTemperatur;
		}		
		// Other subtypes use raw / 100 without truncation, e.g. 2550 gives 25.5.
		for (int i=0;i<8;i++){
			realTemperatur[i]=(double)temperatur[i]/(double)100;
		}
		return realTemperatur;
		
	}
	/**
	 * The getters return the internal arrays, so changes by the caller affect the device.
	 */
	public boolean[] getPresent() {
		return present;
	}
	public void setPresent(boolean[] present) {
		// The array is kept, not copied, and init(byte[]) later writes into it.
		this.present = present;
	}
	public int[] getTemperatur() {
		return temperatur;
	}
	public void setTemperatur(int[] temperatur) {
		this.temperatur = temperatur;
	}
	public int getCount() {
		return count;
	}
	public int[] getMaxTemperatur() {
		return maxTemperatur;
	}
	
	/**
	 * Temperaturen werden vom AVR als int bergeben
	 * Diese TWerte sind x100 --> also 25,5 Gradtewerden in 2550 bergeben
	 * @return double[8]  TemperaturReal 0-100Grad
	 */
	public double[] getRealMaxTemperatur()
	{
		double realTemperatur[]=new double[8];
		
		// Same conversion as getRealTemperatur, applied to the configured maxima.
		if (getSubType()==SUBTYPE_0_20MA){
			for (int i=0;i<8;i++){
				//Umrechnung
				realTemperatur[i]=(double)4+(((double)(maxTemperatur[i]/(double)50000))*(double)16);
				int v=(int)(realTemperatur[i]*100);
				realTemperatur[i]=(double)v/(double)100;
			}
			return realTemperatur;
		}		
		if (this.getSubType()==SUBTYPE_0_10V){
			for (int i=0;i<8;i++){
				//Umrechnung
				realTemperatur[i]=((double)(maxTemperatur[i]/(double)10000))*(double)10;
				int v=(int)(realTemperatur[i]*100);
				realTemperatur[i]=(double)v/(double)100;
			}
			return realTemperatur;
		}		
		for (int i=0;i<8;i++){
			realTemperatur[i]=(double)maxTemperatur[i]/(double)100;
		}
		return realTemperatur;
	}

	public void setMaxTemperatur(int[] maxTemperatur) {
		this.maxTemperatur = maxTemperatur;
	}
	public int[] getMinTemperatur() {
		return minTemperatur;
	}
	
	/**
	 * Temperaturen werden vom AVR als int bergeben
	 * Diese TWerte sind x100 --> also 25,5 Gradtewerden in 2550 bergeben
	 * @return double[8]  TemperaturReal 0-100Grad
	 */
	public double[] getRealMinTemperatur()
	{
		double realTemperatur[]=new double[8];
		
		// Same conversion as getRealTemperatur, applied to the configured minima.
		if (getSubType()==SUBTYPE_0_20MA){
			for (int i=0;i<8;i++){
				//Umrechnung
				realTemperatur[i]=(double)4+(((double)(minTemperatur[i]/(double)50000))*(double)16);
				int v=(int)(realTemperatur[i]*100);
				realTemperatur[i]=(double)v/(double)100;
			}
			return realTemperatur;
		}		
		if (this.getSubType()==SUBTYPE_0_10V){
			for (int i=0;i<8;i++){
				//Umrechnung
				realTemperatur[i]=((double)(minTemperatur[i]/(double)10000))*(double)10;
				int v=(int)(realTemperatur[i]*100);
				realTemperatur[i]=(double)v/(double)100;
			}
			return realTemperatur;
		}		
		for (int i=0;i<8;i++){
			realTemperatur[i]=(double)minTemperatur[i]/(double)100;
		}
		return realTemperatur;
	   }
	
	/**
	 * RealValue of devicevalue
	 * @param deviceValue
	 */
	public double getRealValue(int deviceValue)
	{
		// Single-value form of the conversion in getRealTemperatur.
		double real=0D;
		if (this.getSubType()==SUBTYPE_0_20MA){
			//Umrechnung
			real=(double)4+(((double)(deviceValue/(double)50000))*(double)16);
			int v=(int)(real*100);
			real=(double)v/(double)100;
		}else if (getSubType()==SUBTYPE_0_10V){
			//Umrechnung
			real=((double)(deviceValue/(double)10000))*(double)10;
			int v=(int)(real*100);
			real=(double)v/(double)100;
		}else{
			real=(double)deviceValue/(double)100;
		}
		return real;
	}
	
	/**
	 * @param realValue realvalue
	 */
	public int getDeviceValue(double realValue)
	{
		// Inverse of getRealValue, e.g. 12 mA gives 25000, 5 V gives 5000 and 25.5 gives 2550. The
		// cast truncates, so 0.29 * 100 = 28.999... gives 28, not 29.
		int ret=0;
		if (getSubType()==SUBTYPE_0_20MA){
			//Umrechnung
			ret=(int)(((realValue-(double)4)*(double)50000)/(double)16);
		}else if (getSubType()==SUBTYPE_0_10V){
			//Umrechnung
			ret=(int)((realValue*(double)10000)/(double)10);
		}else{
			ret=(int)(realValue*(double)100);
		}
		return ret;
	}
	
	
	public void setMinTemperatur(int[] minTemperatur) {
		this.minTemperatur = minTemperatur;
	}
	public String getSmsTelephone() {
		return smsTelephone;
	}
	public void setSmsTelephone(String smsTelephone) {
		this.smsTelephone = smsTelephone;
	}
	public String getSmsText() {
		return smsText;
	}
	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}
	public boolean isDataValid() {
		return dataValid;
	}
	public void setDataValid(boolean dataValid) {
		this.dataValid = dataValid;
	}
}
