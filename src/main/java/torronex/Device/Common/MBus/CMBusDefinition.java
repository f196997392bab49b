/*
 * Builds the row list for one meter index from the rows of its CMBusType, then applies saved names
 * and active flags from text. Saved rows are tied to generated ones by value type through
 * findMBusRow.
 */
package torronex.Device.Common.MBus;

import torronex.Tools.MyTokenizer;

import java.util.ArrayList;

public class CMBusDefinition {

	int index  = 0;
	int mBusTypeNr  = 0;
	CMBusType mBusType = null;
	ArrayList<MBusRow> mBusRowList = new ArrayList<MBusRow>();
	
	public CMBusDefinition(int mBusIndex, int mBusTypeNr, String mbusRowsText) {
		this.index = mBusIndex;
		this.mBusTypeNr = mBusTypeNr;
		this.mBusType = CMBusType.find(mBusTypeNr);
		// Each index starts at 20 + 20 * index, so index 2 numbers its rows 60, 61 and on.
		int channelNr = 20+mBusIndex*20;
		String n = null;
		for (MBusRow r : this.mBusType.mBusRows())
		{
			// Pads the index to two digits: index 3 gives "03_" plus the row name, while index 12
			// gives "12_".
			if (index<10){
				n =  "0"+index+"_"+r.getName();
			}
			else{
				n = ""+index+"_"+r.getName();
			}
			this.mBusRowList.add(new MBusRow(r.getMBusValueType(),n,channelNr));
			channelNr++;
		}
		if (mbusRowsText!=null){
			MyTokenizer m = new MyTokenizer(mbusRowsText);
			MBusRow temp = null;
			MBusRow r = null;
			for (String s : m.values()){
				if (s!=null&&s.length()>0){
					temp = new MBusRow(s);
					r = this.findMBusRow(temp.getMBusValueType());
					if (r!=null){
						r.setName(temp.getName());
						r.setActive(temp.isActive());
					}
					else{
						// A saved row with no matching value type is only reported, not added.
						System.err.println("temp.getValueType():"+temp.getMBusValueType());
					}				
				}
			}
		}
	}
	public MBusRow findMBusRow(int index){
		MBusRow ret = null;
		for (MBusRow r : mBusRowList){
			if (r.getMBusValueType() == index){
				ret = r;
				break;
			}
		}
		return ret;
	}
	public String getMBusRowText(){
		String ret = "";
		for (MBusRow s : this.mBusRowList)
			ret = ret+s+";";
		return ret;
	}
	
	public int getIndex(){
		return this.index;
	}
	
	public CMBusType getMBusType(){
		return this.mBusType;
	}
	
	public ArrayList<MBusRow> mBusRows(){
		return mBusRowList;
		
	}
	public String getTypeName(){
		return this.mBusType.getName();
	}
	
}
