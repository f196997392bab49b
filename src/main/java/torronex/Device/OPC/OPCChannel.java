package torronex.Device.OPC;

import torronex.Tools.MyTokenizer;

/**
 * One OPC item of a device, stored as a "#"-separated parameter string.
 */
public class OPCChannel {
    
    String name=null;
    String path=null;
    int channelNr=0;
    int type=0;
    String channelPara=null;
    OPCDevice device=null;
    OPCDataType opcDataType=null;
    double factor=0;
    int mediumType=1;
    MyMedium myMedium=null;
    long time=0;
    double value=0;
    
    /**
     * The fields keep their defaults here because init is not run. Without a medium, getChannelPara
     * writes the stored medium type, the default type 1 for a new channel.
     */
    public OPCChannel(OPCDevice device){
        this.device=device;
    }
    
    public OPCChannel(OPCDevice device,String channelPara){
        this.device=device;
        this.channelPara=channelPara;
        init();
    }
    
    public OPCDevice getOPCDevice() {
        return device;
    }
    
    /**
     * Field order is name#path#factor#mediumType#dataType#channelNr, for example
     * "Pump#A.B#1.0#1#3#7".
     */
    public void init(){
        MyTokenizer t=new MyTokenizer(channelPara,"#");
        name=t.get(0);
        path=t.get(1);
        factor=t.getDouble(2);
        mediumType=t.getInt(3);
        // An unknown medium type leaves myMedium null.
        myMedium=MyMedium.get(mediumType);
        type=t.getInt(4);
        opcDataType=OPCDataType.get(type);
        channelNr=t.getInt(5);
    }
    
    public String getChannelPara() {
        // Writes the fields in the same order init reads them, so the string can be parsed again.
        // If myMedium is null, the medium type read by init is written instead.
        String ret=getName()+"#"+
                   getPath()+"#"+
                   factor+"#"+
                   (myMedium!=null ? myMedium.getType() : mediumType)+"#"+
                   type+"#"+
                   channelNr;
        return ret;
    }
    
    public String getName() {
        // A null or blank name is stored as "", so the parameter string never contains "null" for
        // it.
        if(name==null || name.trim().length()==0)name="";
        return name;
    }
    
    public void setName(String name) {
        this.name=name;
    }
    
    public double getFactor() {
        return factor;
    }
    
    public void setFactor(double factor) {
        this.factor=factor;
    }
    
    public int getChannelNr() {
        return channelNr;
    }
    
    public void setChannelNr(int channelNr) {
        this.channelNr=channelNr;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type=type;
    }
    
    public MyMedium getMyMedium() {
        return myMedium;
    }
    
    public void setMyMedium(MyMedium myMedium) {
        this.myMedium=myMedium;
    }
    
    public OPCDataType getOPCDataType() {
        return opcDataType;
    }
    
    public void setOPCDataType(OPCDataType opcDataType) {
        this.opcDataType = opcDataType;
        // A null data type leaves type unchanged. setType, in turn, does not update opcDataType.
        if(opcDataType!=null)type=opcDataType.getType(); 
    }

    public String getPath() {
        if(path==null || path.trim().length()==0)path="";
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }
    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }
    /**
     * @return the value
     */
    public double getValue() {
        return value;
    }
    /**
     * @param value the value to set
     */
    public void setValue(double value) {
        this.value = value;
    }

    
}
