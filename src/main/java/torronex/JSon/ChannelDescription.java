package torronex.JSon;

/**
 * Pairs a channel name with its numeric address. toString gives "name:address", e.g. "meter:5",
 * and prints a null name as "null".
 */
public class ChannelDescription{
	String channelName = null;
	int address = 0;

	public ChannelDescription(String channelName, int address){
		this.channelName = channelName;
		this.address = address;
	}//new

	public String toString(){
		return "" + channelName + ":" + address;
	}

	
    /**
     * get the channelName for this channel
     * @return the channelName
     */
    public String getChannelName(){
        return channelName;
    }

    /**
     * set the channelName for this channel
     * @param channelName set the channel name
     */
    public void setChannelName(String channelName){
        this.channelName = channelName;
    }


    /**
     * get the address for this channel
     * @return the address
     */
    public int getAddress(){
        return address;
    }

    /**
     * set the address for this channel
     * @param address set the address
     */
    public void setAddress(int address){
        this.address = address;
    }		

}//ChannelDescription
