/*
 * Holds the media a measurement channel can carry: a type number, display name, unit, power unit
 * and whether values may be summed. The static list() builds one shared cache on first call and
 * later calls return it; get(type) looks up entries from that cache.
 */
package torronex.Device.OPC;

import torronex.Device.Common.DBHandler;

import frontoffice.Database.Measure.Medium;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class MyMedium {
    /**
     * Translated display names are looked up in this bundle; a missing key falls back to the
     * medium's own name.
     */
    static ResourceBundle res=ResourceBundle.getBundle("res.Gui.Device.ModBus.Res");
    int type=0;
    String unit=null;
    String powerUnit=null;
    String name=null;
    boolean canSum=false;
    static ArrayList <MyMedium>list=null;

    public MyMedium(int type,String name,String unit,String powerUnit,boolean canSum) {
        this.type=type;
        this.unit=unit;
        this.powerUnit=powerUnit;
        this.name=name;
        this.canSum=canSum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Gives the name followed by the unit in brackets, for example "Gas [Nm^3]".
     */
    public String toString(){
        return name+" ["+unit+"]";
    }
    /**
     * Builds the cache only once: when the database handler is active the entries come from its
     * mediums, otherwise from the fixed table of 14 entries below.
     */
    public static ArrayList <MyMedium> list(){
        if(list==null){
            list=new ArrayList<>();
            if(DBHandler.getDefault().isActive()){
                try{
                    String name=null;
                    for(Medium medium:DBHandler.getDefault().getDBFactory().mediums()){
                    	try{
                    		// The key is the lowercased name with spaces and slashes turned into
                    		// underscores, so "Relative Feuchtigkeit" becomes
                    		// "relative_feuchtigkeit".
                    		name=res.getString(medium.getName().toLowerCase().replace(' ', '_').replace('/', '_'));
                    	}
                    	catch(Exception e){name=medium.getName();}
                        list.add(new MyMedium(medium.getType(),name,medium.getUnit(),medium.getPowerUnit(),medium.canSum()));
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            else{
                list.add(new MyMedium(1,"Arbeit","kWh","kW",true));
                list.add(new MyMedium(2,"Gas","Nm^3","Nm^3/h",true));
                list.add(new MyMedium(3,"Wasser","m^3","m^3/h",true));
                list.add(new MyMedium(4,"Temperatur","°C",null,false));
                list.add(new MyMedium(5,"Druckluft","Nm^3","Nm^3/h",true));
                list.add(new MyMedium(6,"Dampf","Nm^3","m^3",true));
                list.add(new MyMedium(7,"Relative Feuchtigkeit","%",null,false));
                list.add(new MyMedium(8,"Öl","l","l/h",true));
                list.add(new MyMedium(9,"Volt","V","V",false));
                list.add(new MyMedium(10,"Ampere","A","A",false));
                list.add(new MyMedium(11,"Blindarbeit","kVArh","kVAr",true));
                list.add(new MyMedium(12,"on/off","on/off","on/off",false));
                list.add(new MyMedium(13,"Stunde","h","h",false));
                list.add(new MyMedium(14,"Druck","Bar","Bar",false));
            }
        }
        return list;
    }

    public String getPowerUnit() {
        return powerUnit;
    }

    public void setPowerUnit(String powerUnit) {
        this.powerUnit = powerUnit;
    }

    public boolean isCanSum() {
        return canSum;
    }

    public void setCanSum(boolean canSum) {
        this.canSum = canSum;
    }

    /**
     * Scans list() in order and returns the first medium with this type, or null when none
     * matches.
     */
    public static MyMedium get(int type) {
        MyMedium ret=null;
        for(MyMedium m:list()){
            if(m.getType()==type){ret=m;break;}
        }
        return ret;
    }
}
