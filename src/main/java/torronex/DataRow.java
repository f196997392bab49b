/*
 * Holds one timestamped record: parallel arrays of type codes and double values indexed by
 * position, with size counting the positions in use. It also carries the header fields DIF, DIFE,
 * VIF and VIFE and scalar metadata such as factor, unit, tariff and error. equals, hashCode and
 * compareTo look only at DIF, DIFE, VIF and VIFE, so rows differing only in time or values count
 * as equal in sets and sorted collections.
 */
package torronex;

import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.io.Serializable;

public class DataRow implements Serializable, Comparable<Object>
{
    
	 /**
	  * Changing this makes rows serialized with the current value fail to deserialize with
	  * InvalidClassException.
	  */
	 private static final long serialVersionUID = 5183538338967803343L;
	
     long time=0;    
     int[] types=null;
     double[] values=null;
     int size=0;
     String text=null;
     String name=null;
     
     int dif=0;
     int dife=0;
     int vif=0;
     int vife=0;
     double factor=1;
     int unitID=0;
     String unit=null;
     int error=0;
     int tariff=0;
     int storageNr=0;
     /**
      * Scratch arrays for growth in setRow; after a growth they refer to the same arrays as types
      * and values.
      */
     int[] myTypes=null;
     double[] myValues=null;
     
     int index=0;
     
     boolean calcFactorAndUnit=true;
      
     /**
      * All size slots start as type 0 and value 0.0; size 0 leaves empty arrays, on which
      * getType() and getValue() throw until setRow grows them.
      */
     public DataRow(long time,int size ) {
             this.time=time;
             this.size=size;  
             types = new int[size];
             values = new double[size];
     } 
 
     public DataRow(long time ) {
         this.time=time;
         size=1;  
         types = new int[size];
         values = new double[size];
     } 
 
     
     public DataRow() {
        types = new int[1];
        values = new double[1];
        types[0]=0;
        values[0]=0.0;
        size=1;
    } 
     
     public int size() {    	 
       return size;       
     }
     
     public void setRow(int index,int type,double value) {
    	 
    	 // grow the arrays when the index lies beyond the current length
    	 if ( index>=types.length) {
    		 // Example: with length 2, setRow(5,7,1.5) makes arrays of length 6, copies slots 0-1,
    		 // leaves slots 2-4 at 0 and sets size to 6.
    		 myTypes = new int[index+1];
    	     myValues = new double[index+1];      		
    	        
    		 for (int i=0;i<types.length;i++) {
    			 myTypes[i] = types[i];
    			 myValues[i] = values[i];
    		 }
    		 types = myTypes;
    		 values = myValues;
    		 
    		 types[index] = type; 
		     values[index] = value;
		     
		     size = index+1;
    		 
    	 }    	 
    	 else {		 
		     // A negative index throws ArrayIndexOutOfBoundsException here.
		     types[index] = type; 
		     values[index] = value;
	        }    		 
    }
         
    public long getTime() {
             return time;
    }

    public void setTime(long time) {
             this.time = time;
    }

    public int getType(int pos) {
    	// Positions at or past size return 0 instead of throwing; a negative position still
    	// throws.
    	if (pos<size) {
    	       return types[pos];
    	}
    	else {
    		return 0;
    	}              
    }

    public int getType() {
        
          return types[0];
    }
    
    public void setType(int type) {
        
        types[0] = type;  
    }
    
    public int getTariff() {
		return tariff;
	}

	public void setTariff(int tariff) {
		this.tariff = tariff;
	}
	
	public int getStorageNr() {
		return storageNr;
	}

	public void setStorageNr(int storageNr) {
		this.storageNr = storageNr;
	}
      
     public void setValue(double value) {
              values[0]=value;
     }
 

    public double getValue() {
        
          return values[0];
    }
    
    public double getDouble(int pos) {
    	if (pos<size) {
    	       return values[pos];
    	}
    	else {
    		return 0;
    	}              
    }
    
    public void setText(String text) {
        this.text = text;
  
    }

    public String getText() {    
          return text;  
    }
    
    
    public int getVIF() {
    	return vif;
    }

    public void setVIF(int v) {
    	vif=v;
    }

    /**
     * A byte argument selects this overload and goes through BitTool.uInt; an int argument,
     * including an int literal such as 0x8F, selects setVIF(int) and is stored as given.
     */
    public void setVIF(byte v) {
    	vif=BitTool.uInt(v);
    }

    
    
    public int getError() {
    	return error;
    }

    public void setError(int error) {
    	this.error=error;
    }
    
    
    public int getDIF() {
    	return dif;
    }

    public void setDIF(byte d) {
    	dif=BitTool.uInt(d);
    }
    
    public void setDIF(int d) {
    	dif=d;
    }

    public int getDIFE() {
    	return dife;
    }

    public void setDIFE(int d) {
    	dife=d;
    }
    
    public void setDIFE(byte d) {
    	dife=BitTool.uInt(d);
    }
    
    
    
    public int getVIFE() {
    	return vife;
    }

    public void setVIFE(int v) {
    	vife=v;
    }

    public void setVIFE(byte v) {
    	vife=BitTool.uInt(v);
    }
    
 
    public void setFactor(double factor) {
    	this.factor=factor;
    }

    public double getFactor() {
    	
             return factor;  
    }

    public void setUnit(String unit) {
    	this.unit=unit;
    }

    public String getUnit() {
    	
             return unit;  
    }
    
    public void setUnitID(int unitID) {
    	this.unitID=unitID;
    }

    public int getUnitID() {
    	
             return unitID;  
    }

    
    
    public String toString() {
    	String s="";
        // Example: values {1.5} and types {3} print the time string, a space, then ";1.5 [3]".
        for (int i=0;i<types.length;i++) {
              s = s +";"+values[i]+" ["+types[i]+"]";
        }
         return Toolbox.getTimeString(time)+" "+s;
    	
    }

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	   @Override
	    public boolean equals(final Object o) {
	         // equals(null) and comparison with a non-DataRow give false, because compareTo
	         // returns -1 for them.
	         boolean ret = (compareTo(o) == 0) ;		    	
	         return ret;
	   }
	   
    
	   @Override
	    public int hashCode() {
	         // Uses the same four fields as equals, keeping hashCode consistent with it; e.g. DIF
	         // 4, DIFE 0, VIF 19, VIFE 0 gives ((4*31+0)*31+19)*31+0 = 119753.
	         return ((getDIF() * 31 + getDIFE()) * 31 + getVIF()) * 31 + getVIFE();
	   }
	   
	   // rows are equal when DIF, DIFE, VIF and VIFE match; otherwise ordered by DIF, DIFE, VIF, VIFE; null or non-DataRow gives -1
	   public int compareTo(final Object o) {

		    	int ret = -1;
		    	    	
		    		if ((o!=null) && (o instanceof DataRow)) {
		    	      final DataRow r = (DataRow)o;
		    	      // Integer.compare avoids the overflow a subtraction of field values could
		    	      // give.
		    	      ret = Integer.compare(getDIF(), r.getDIF());
		    	      if (ret == 0) ret = Integer.compare(getDIFE(), r.getDIFE());
		    	      if (ret == 0) ret = Integer.compare(getVIF(), r.getVIF());
		    	      if (ret == 0) ret = Integer.compare(getVIFE(), r.getVIFE());
		    	    }  
		    	    
		      return ret;
	    } 

	public boolean isCalcFactorAndUnit() {
		return calcFactorAndUnit;
	}

	public void setCalcFactorAndUnit(boolean calcFactorAndUnit) {
		this.calcFactorAndUnit = calcFactorAndUnit;
	}
    
}
