/*
 * Describes one expected data record by its DIF, DIFE, VIF and VIFE, together with a value type
 * and position. It matches against other filters, DataRows or raw bytes using rules of differing
 * strictness. The name comes lazily from MBusRow.readName and is cached.
 */
package torronex.Device.Common.MBus;

import torronex.DataRow;
import torronex.Device.Common.BitTool;

public class MBusFilter {

	int mBusValueType = 0;
	int dif =0;
	int dife=0;
	int vif=0;
	int vife=0;
	
	int position = 0;
	String name = null;
	
	public MBusFilter(int mbusType,int dif, int dife, int vif, int vife, int position) {
		this.mBusValueType = mbusType;
		this.dif = dif;
		this.dife = dife;
		this.vif  = vif;
		this.vife = vife;
		this.position = position;
	}

	/**
	 * Value type and position take no part in the comparison.
	 */
	public boolean compare(MBusFilter mbusFiter){
		boolean ret = false;
		if ((mbusFiter.getDif()==this.getDif())&&
			(mbusFiter.getDife()==this.getDife())&&
			(mbusFiter.getVif()==this.getVif())&&
			(mbusFiter.getVife()==this.getVife()))
		{
			ret = true;
		}
		return ret;
	}
	public boolean compare(DataRow dataRow){
		boolean ret = false;
		if ((dataRow.getDIF()==this.getDif())&&
			(dataRow.getDIFE()==this.getDife())&&
			(dataRow.getVIF()==this.getVif())&&
			(dataRow.getVIFE()==this.getVife()))
		{
			ret = true;
		}
		return ret;
	}
	public boolean compare(int dif,int dife,int vif,int vife){
		boolean ret = false;
		if ((dif==this.getDif())&&
			(dife==this.getDife())&&
			(vif==this.getVif())&&
			(vife==this.getVife()))
		{
			ret = true;
		}
		return ret;
	}
	/**
	 * Exact on DIFE, VIF and VIFE, but the DIF goes through compareDIF.
	 */
	public boolean compare2(int dif,int dife,int vif,int vife){
		boolean ret = false;
		if ((this.compareDIF(dif,this.getDif()))&&
			(dife==this.getDife())&&
			(vif==this.getVif())&&
			(vife==this.getVife()))
		{
			ret = true;
		}
		return ret;
	}
	/**
	 * Ignores VIFE and matches the VIF with its low two bits dropped, or else its low three. For
	 * example, 0x13 and a filter VIF of 0x10 both give 4 after the two-bit step.
	 */
	public boolean compareVif(int dif,int dife,int vif,int vife){
		boolean ret = false;
		int v2 = (vif&0x0fc)>>2;
		int v3 = (vif&0x0f8)>>3;
		int mv2 = (this.getVif()&0x0fc)>>2;
		int mv3 = (this.getVif()&0x0f8)>>3;
		if ((this.compareDIF(dif,this.getDif()))&&
			(dife==this.getDife())&&
			(v2==mv2))
		{
			ret = true;
		}
		else if ((this.compareDIF(dif,this.getDif()))&&
				(dife==this.getDife())&&
				(v3==mv3))
		{
			ret = true;
		}
		return ret;
	}
	/**
	 * Only the incoming VIF is shifted, so this filter must hold the shifted value: a stored 2
	 * matches 0x13, since (0x13 & 0xF8) >> 3 is 2.
	 */
	public boolean compareVifShift3(int vif){
		boolean ret = false;
		int v3 = (vif&0x0f8)>>3;
		int mv3 = this.getVif();
		if (v3==mv3){
			ret = true;
		}
		return ret;
	}
	/**
	 * Works like compareVifShift3, but drops two low bits instead of three.
	 */
	public boolean compareVifShift2(int vif){
		boolean ret = false;
		int v2 = (vif&0x0fc)>>2;
		int mv2 = this.getVif();
		if (v2==mv2){
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * Masking with 0xCF ignores bits 4 and 5, so 0x04 and 0x14 compare equal.
	 */
	private boolean compareDIF(int dif1, int dif2){
		boolean ret = false;
		int v1 = dif1&0x0cf;
		int v2 = dif2&0x0cf;
		if (v1==v2){
			ret = true;
		}
		return ret;
	}
	
	public int getDif() {
		return dif;
	}

	public void setDif(int dif) {
		this.dif = dif;
	}

	public int getDife() {
		return dife;
	}

	public void setDife(int dife) {
		this.dife = dife;
	}

	public int getVif() {
		return vif;
	}

	public void setVif(int vif) {
		this.vif = vif;
	}

	public int getVife() {
		return vife;
	}

	public void setVife(int vife) {
		this.vife = vife;
	}

	public int getMBusValueType() {
		return mBusValueType;
	}

	public void setMbusValueType(int mBusValueType) {
		this.mBusValueType = mBusValueType;
	}
	
	public String getName(){
		if (this.name==null){
			this.name = MBusRow.readName(this.mBusValueType);
		}
		return this.name;
	}
	
	public String toString(){
		return "Dif:"+BitTool.getHex(dif)+
				" DifE:"+BitTool.getHex(dife)+
				" Vif:"+BitTool.getHex(vif)+
				" VifE:"+BitTool.getHex(vife);
	}

	public int getPosition() {
		return position;
	}

}
