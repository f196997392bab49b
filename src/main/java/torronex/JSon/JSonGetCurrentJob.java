package torronex.JSon;

import torronex.CloseListener;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3AnalogValueReader;
import torronex.Device.MSL3.Reader.MSL3MeterReader;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the current meter counts and analog values of one MSL3 device and returns them as one
 * timestamped row. While reading it also serves as the device's listener and port owner.
 */
public class JSonGetCurrentJob implements WriteListener, ErrorListener, ReadyListener, DataChangeListener, CloseListener, PortOwner{
	JSonJobResult result = new JSonJobResult();

    JSonRequest request = null;

	boolean dataReceived = false;    

	MSL3Device device = null;

	public JSonGetCurrentJob(JSonRequest request){
		this.request = request;
	}//new
	

	/**
	 * run the job and get a result.
	 * @return the result.
	 */
	public JSonJobResult execute(){
		try{
			// A device that is not an MSL3Device throws ClassCastException here, which ends as
			// error 99 below.
			device = (MSL3Device)BasicDevice.get(request.getParaLong("deviceid"));
			
			int errorCode = 0;

			if (device != null){
				//Open connection and get Meter data
				errorCode = read();

				if (errorCode == 0){
					//first fill header
					ArrayList<String> headers = new ArrayList<String>();
					ArrayList<Integer> addresses = new ArrayList<Integer>();
					
					ArrayList<Integer> positions = new ArrayList<Integer>();
					ArrayList<Double> channelValues = new ArrayList<Double>();
					
	
					// Column 0 is always the timestamp, so channel positions are shifted by one.
					headers.add("\"TimeStamp\"");
					addresses.add(0);
					positions.add(0);
					
					MSL3Channel channel = null;
					int meterCountIndex = 0;
					int analogIndex = 0;
					
					// Channels of other types add no column. Values come from the arrays in
					// channel order, so the n-th meter channel gets meter count n. More channels
					// of a type than array entries throws and ends as error 99.
					for(Iterator<MSL3Channel> iter = device.getChannelConfig().channels().iterator(); iter.hasNext();){
						channel = iter.next();
						
		            	//add headerinfo to list (69 = meter channel, 65 = analog channel)
		            	if (channel.getType() == 69){
		            		headers.add("\"" + JSonParser.esc(channel.getChannelName()) + "\"");
		            		positions.add(channel.getPos() + 1);
		            		addresses.add(1000);

		            		channelValues.add((double) device.getMeterCount()[meterCountIndex]);
		            		meterCountIndex++;
		            	} else if (channel.getType() == 65){
		            		addresses.add(2000);
	            			headers.add("\"" + JSonParser.esc(channel.getChannelName()) + "\"");
		            		positions.add(channel.getPos() + 1);		            		
		            		
		            		channelValues.add((double) device.getAnalogValue()[analogIndex]);
		            		analogIndex++;
		            	}
					}
										
					result.setHeaders(headers);
					result.setAddresses(addresses);			
					result.setDeviceID(device.getDeviceID());
					result.setDeviceName(device.getName());
					

					ArrayList<String> values = new ArrayList<String>();

					// Without an isReady callback during the wait, only the headers are returned,
					// with no value row.
					if (dataReceived){
						String v = null;
						// Row format, e.g. "time":"yyyy-MM-dd-HH-mm","value":[1.2345,0.5], with
						// every value rounded to 4 digits.
						v = "\"time\":" +
								"\"" + Toolbox.getTimeString("yyyy-MM-dd-HH-mm", System.currentTimeMillis()) + 
								"\",\"value\":[";
						
						int i = 0;
						//add all values to result

						for(Iterator<Double> iter = channelValues.iterator(); iter.hasNext();){
							v = v + round(iter.next(), 4);
							
							if(i == channelValues.size() - 1){
								v = v + "]";
							} else {
								v = v + ",";
							}

							i++;
						}
						values.add(v);
					}

					result.setValues(values);
				} else {
					result.setErrorCode(1);
				}
			} else {
				// Result codes: 0 success, 1 open failed, 2 no device, 99 exception.
				errorCode = 2;
			}	
			result.setErrorCode(errorCode);
			
		} catch (Exception e) {
			result.setErrorCode(99);
			e.printStackTrace();
		}
		
		return result;
	}//execute


	/**
	 * open connection to device, read current meter counts and analog values.
	 */
	public int read(){
		int errorCode = 0;
		
		try{
    		// Reset before opening so that a flag left by an earlier run cannot end the wait
    		// early.
    		dataReceived = false;
        	// Only an open result of 10 starts the readers. Any other result returns 1.
        	if(device.open(this) == Port.PORT_OK){
        		//set the write Listener where he can get informed about written data
        		device.setWriteListener(this);
        		//set the error Listener where he can get informed about errors
				device.setErrorListener(this);
				
				//add a changeListener to recognize a data change
                device.addChangeListener(this);

                //add Reader to list 
                ArrayList<BasicReader> readerList = new ArrayList<BasicReader>();
                
                //add reader for current Meter count and analog values
                MSL3AnalogValueReader reader = new MSL3AnalogValueReader(device);
                readerList.add(reader);
                
                MSL3MeterReader meterReader = new MSL3MeterReader(device);
                readerList.add(meterReader);
                
                //start reader
                BasicReader.startReader(this, this, this, readerList);					                

                //wait until data received
				int x = 0;
				// Waits at most about 20 s for isReady. The device is closed either way.
				while(x++ < 20 && !dataReceived){
					Thread.sleep(1000);
				}

				try{
					device.close(this);
				} catch(Exception e){
					e.printStackTrace();
				}
        	} else{
        		errorCode = 1;
        	}
        } catch(Exception e){
			e.printStackTrace();
		} finally{
        	// Closes the device if an exception skipped the close above.
        	if (!device.isClosed()){
        		device.close(this);
        	}
        }//finally

		return errorCode;
	}//read
	
    /**
     * round a number to a given digit.
     * @param n number
     * @param digit numbers
     * @return rounded number
     */
    public static synchronized double round(double n, int digit){
        // e.g. round(3.14159, 4): f = 10000, 31415.9 rounds to 31416, giving 3.1416. Halves round
        // up through Math.round.
        double f = Math.pow(10, digit);

        return (double)(Math.round(n * f)) / f;
    }//round

	@Override
	public void closeEvent(Port object) {
		
	}//closeEvent

	/**
	 * is called if data has changed
	 * @param source the device where data changed
	 */
	@Override
	public void dataChanged(Object source, int bp){
	}//dataChanged

	/**
	 * is called if all data could successfully send.
	 * @param source is there where all data written
	 */
	public void isReady(Object source) throws Exception{
		// The only place that ends the wait in read.
		dataReceived = true;
	}//isReady

	@Override
	public void writeError(Object source, int type, String errorText) {
		
	}//writeError

	/**
	 * is called if data must written to port.
	 * @param source is here where data written
	 * @param data is the data which must written
	 */
	public void write(Object source, String data){
		
	}//write
	
	
	/**
	 * return the job name as owner name for port.
	 * @return the ownername
	 */
	public String getOwnerName(){
		return "JSonGetCurrentJob";
	}//getOwnerName
}//JSonGetCurrentJob
