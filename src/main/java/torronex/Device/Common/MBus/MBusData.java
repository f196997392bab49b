/*
 * Wraps one decoded meter reading: its header, its raw bytes and its DataRows. mBusDataList names
 * the rows on first use with the filters of the CMBusType matched to this reading. getMBusHeader
 * fills a missing unit number from the rows. Each getBy method returns the first matching row in
 * list order, or null.
 */
package torronex.Device.Common.MBus;

import torronex.DataRow;

import java.util.ArrayList;

public class MBusData {

	ArrayList<DataRow> mBusDataList = null;
	MBusHeader mbusHeader = null;
	byte[] data = null;
	boolean first = true;
	int primaryAddress= 0;
	
	public MBusData(MBusHeader mbusHeader, ArrayList<DataRow> mBusDataList, byte[] data) {
		this.data = data;
		this.mbusHeader = mbusHeader;
		this.mBusDataList = mBusDataList;
	}

	public MBusHeader getMBusHeader(){
		if (mbusHeader.getRechenWerksNr()==0){
			mbusHeader.setRechenWerksNr(this.getRechenwerksNr());
		}
		return mbusHeader;
	}
	
	public byte[] getData(){
		return this.data;
	}
	
	/**
	 * Static, so the naming sequence is shared by all instances and carries over from one reading
	 * into the next.
	 */
	static String lastName = null;
	// names repeated with the suffix L1 are renamed to L2 and L3 in order
	public String checkName(String name){
		// Take three names "U L1" in a row: the first is kept and remembered, and the second
		// matches it except for the last character and becomes "U L2". The third becomes "U L3"
		// and clears the memory, so a fourth starts over.
		String ret = name;
		if ((lastName != null)&&
			(lastName.length()>2)&&
			(name.length()>2)&&
			(lastName.substring(0,lastName.length()-1).equals(name.substring(0,name.length()-1)))
			&& (name.endsWith("L1"))
			)
		{
			if (lastName.endsWith("L1")){
				ret = lastName.substring(0, lastName.length()-2) + "L2";
				lastName = ret;
			}
			else if (lastName.endsWith("L2")){
				ret = lastName.substring(0, lastName.length()-2) + "L3";
				lastName = "";
			}

		}
		else
		{  
			lastName=ret;
		}

		return ret;
	}
	
	public ArrayList<DataRow> mBusDataList()
	{
		// The first flag makes naming run once per instance; later calls return the same list.
		if ((mBusDataList!=null)&&(first))
		{
			
			MBusFilter filter = null;
			DataRow d = null;
			first = false;
			CMBusType cMBusType =CMBusType.find(this);
			int x=0;
			String name = null;
			for (;x<mBusDataList.size();x++){
				d=mBusDataList.get(x);
				filter = cMBusType.getMBusRowType(d.getDIF(), d.getDIFE(), d.getVIF(), d.getVIFE());
				if (filter!=null){
					name = checkName(filter.getName());
					d.setName(name);
				}
				else
				{					
					// Unmatched rows are named by 1-based position, so the fifth becomes "Kanal
					// 5".
					d.setName("Kanal "+(x+1));
				}
			}
			
		}
		return mBusDataList;
	}
	
	/**
	 * Tries the three lookups in order and truncates the value to int; 0 means no row matched, so
	 * getMBusHeader tries again on each call.
	 */
	public int getRechenwerksNr(){
		int rechenwerksNr = 0;
		DataRow rowSerial = this.getByDIF_VIF_VIFE(12, 120, 0);
		if (rowSerial==null){
			rowSerial = this.getByDIF_VIF_VIFE(4, 120, 0);
		}
		if (rowSerial==null){
			rowSerial = this.getByVIF(120);
		}
		
		if (rowSerial!=null){
			rechenwerksNr = (int)rowSerial.getDouble(0);	
		}		
		return rechenwerksNr;
	}
	
	public DataRow getByDIF_VIF_VIFE(int dif, int vif, int vife){
		DataRow r = null;
		for (DataRow row : mBusDataList){
			if ((row.getDIF()==dif)&&
				(row.getVIF()==vif)&&
				(row.getVIFE()==vife))
			{
				r = row;
				break;
			}
		}
		return r;
	}
	public DataRow getByDIF_DIFE_VIF(int dif, int dife, int vif){
		DataRow r = null;
		for (DataRow row : mBusDataList){
			if ((row.getDIF()==dif)&&
				(row.getVIF()==vif)&&
				(row.getDIFE()==dife))
			{
				r = row;
				break;
			}
		}
		return r;
	}
	public DataRow getByDIF(int dif){
		DataRow r = null;
		for (DataRow row : mBusDataList){
			if (row.getDIF()==dif)
			{
				r = row;
				break;
			}
		}
		return r;
	}
	public DataRow getByVIF(int vif){
		DataRow r = null;
		for (DataRow row : mBusDataList){
			if (row.getVIF()==vif)
			{
				r = row;
				break;
			}
		}
		return r;
	}
	public int getPrimaryAddress() {
		return primaryAddress;
	}

	public void setPrimaryAddress(int primaryAddress) {
		this.primaryAddress = primaryAddress;
	}
}
