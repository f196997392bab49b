package torronex.JSon;

import torronex.CloseListener;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3Data;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3DateReader;
import torronex.Device.MSL3.Reader.MSL3FirstPeriodReader;
import torronex.Device.MSL3.Reader.MSL3PeriodReader;
import torronex.Device.MSL3.Writer.MSL3DateWriter;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Reads the load profile of one MSL3 device between "from" and "till" and returns one row per
 * period. It may then correct the device clock.
 */
public class JSonGetProfileJob implements WriteListener, ErrorListener, ReadyListener, DataChangeListener, CloseListener, PortOwner{
	JSonJobResult result = new JSonJobResult();

    JSonRequest request = null;

	boolean lpIsReceived = false;
	boolean checkTimeReady = false;
	boolean onlyLast = false;
	

	/**
	 * create a new job for getting profile.
	 * @param request the request
	 */
	public JSonGetProfileJob(JSonRequest request){
		this.request = request;
	}//new
	

	/**
	 * run the job and get a result.
	 * @return the result.
	 */
	public JSonJobResult execute(){

		long from = 0;
		long till = 0;
		
		try{
			MSL3Device device = (MSL3Device)BasicDevice.get(request.getParaLong("deviceid"));
			
			from = request.getParaTime("from");
			till = request.getParaTime("till");
			

			int errorCode = 0;

			if (device != null){
				//Open connection and get LP data
				errorCode = read(device, from, till);

				if (errorCode == 0){
					//first fill header
					ArrayList<String> headers = new ArrayList<String>();
					ArrayList<Integer> addresses = new ArrayList<Integer>();
	
					headers.add("\"TimeStamp\"");
					addresses.add(0);
					
					for(Iterator<MSL3Channel> iter = device.getChannelConfig().channels().iterator(); iter.hasNext();){
						MSL3Channel channel = iter.next();
						
		            	//add headerinfo to list
	            		headers.add("\"" + JSonParser.esc(channel.getChannelName()) + "\"");
	            		addresses.add(channel.getUniqueID());
					}
					
					result.setHeaders(headers);
					result.setAddresses(addresses);			
					result.setDeviceID(device.getDeviceID());
					result.setDeviceName(device.getName());
					

					ArrayList<String> values = new ArrayList<String>();

					if (lpIsReceived){
						String v = null;
						MSL3Data d;
						ArrayList<MSL3Data> list = device.msl3Data();
						// When no valid range was given, only the newest period is kept. Earlier
						// entries are removed from the list returned by msl3Data().
						if (onlyLast){
							while (list.size() > 1){
								list.remove(0);
							}
						}
						for(Iterator<MSL3Data> iter = list.iterator(); iter.hasNext();){
							d = iter.next();
							
							// One row per period, e.g. "time":"yyyy-MM-dd-HH-mm","value":[...],
							// with each calculated value rounded to 4 digits.
							v = "\"time\":" +
							"\"" + Toolbox.getTimeString("yyyy-MM-dd-HH-mm", d.getTime()) + 
							"\",\"value\":[";

							//add all values to result
							for(int i = 0; i < d.getCount(); i++){
								v = v + round(d.getCalcValue(i), 4);
								
								if(i == d.getCount() - 1){
									v = v + "]";
								} else {
									v = v + ",";
								}

							}
							values.add(v);
						}
					}

					result.setValues(values);
				} else {
					result.setErrorCode(1);
				}
			} else {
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
	 * open connection to the device, read the load profile and check the device time.
	 */
	public int read(MSL3Device device, long from, long till){
		int errorCode = 0;
		
		try{
        	if(device.open(this) == Port.PORT_OK){
        		//set the write Listener where he can get informed about written data
        		device.setWriteListener(this);
        		//set the error Listener where he can get informed about errors
				device.setErrorListener(this);
				
				//add a changeListener to recognize a data change
                device.addChangeListener(this);


                //no valid period given: read only the last period
                if (from < 1000000L || till < 10000000L){
					MSL3FirstPeriodReader reader = new MSL3FirstPeriodReader(device);
	        		BasicReader.startReader(this, this, reader);
	        		
					int x = 0;
					// Gives the first period reader at most 30 × 100 ms, about 3 s.
					while(x++ < 30 && !reader.isReady()){
						Thread.sleep(100);
					}

					if (reader.isReady()){
						// Window is [last period − 3000 ms, last period]. onlyLast later trims the
						// rows to one.
						from = device.getLastPeriod() - 3000;
						till = device.getLastPeriod();
						Debug.p("from:" + Toolbox.getTimeString(from) + " " + Toolbox.getTimeString(till));
						onlyLast = true;
					} else {
						 // If the last period is unknown, reads one calendar day back from now.
						 Calendar c = Calendar.getInstance();
						 till = c.getTimeInMillis();
						 c.add(Calendar.DAY_OF_YEAR, -1);
						 from = c.getTimeInMillis();
					}
                }

                MSL3PeriodReader reader = new MSL3PeriodReader(device, from, till);

                BasicReader.startReader(this, this, reader);

				int x = 0;
				// The profile read gets up to 3600 × 200 ms, about 12 minutes.
				while(x++ < 3600 && !reader.isReady()){
					Thread.sleep(200);
				}
				
				// The clock check runs only when sync is on and the last sync is over 10 hours
				// (36000000 ms) old.
				if (device.isSyncTime() && device.getLastSync() < System.currentTimeMillis() - (1000 * 3600 * 10)){
					syncTime(device);
				}
				// Closes the device on the normal path. The finally block closes it only if it is
				// still open.
				device.close(this);
        	} else{
        		errorCode = 1;
        	}
        } catch(Exception e){
			e.printStackTrace();
		} finally{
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
		// Either 1711 or 9999 marks the profile as received. 1 signals the date reply that
		// checkTime waits for.
		switch(bp){
		case 1711:
		case 9999:
			lpIsReceived = true;
			break;
		case 1:
			checkTimeReady = true;
			break;
		}
	}//dataChanged

	/**
	 * is called if all data could successfully send.
	 * @param source is there where all data written
	 */
	public void isReady(Object source) throws Exception{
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
     * check the time of the device and save the time of this sync.
     * @param msl3Device the device
     */
    public void syncTime(MSL3Device msl3Device){
        // The sync time is stored and saved even when checkTime wrote no correction.
        try{
            checkTime(msl3Device);
            
            //save last Sync time
            msl3Device.setLastSync(System.currentTimeMillis());
            
            //save to database
            msl3Device.save();
        }catch(Exception e){
            e.printStackTrace();
        }
    }//syncTime
    
    
    /**
     * check the time in a device and gives him a new start time if needed.
     * After checking the time will be set in the device.
     * @param msl3Device to check device
     */
    public void checkTime(MSL3Device msl3Device){
    	Debug.println(" checkTime");
    	   
        //current start time
    	checkTimeReady = false;
    	// Zeroed so that, without a fresh reply, the threshold check below fails.
    	msl3Device.setTime(0);
    	
    	//get current time now
    	long timeStart = System.currentTimeMillis();
    	
       //start Date Reader
        MSL3DateReader job = new MSL3DateReader(msl3Device);
        BasicReader.startReader(this, this, job);
        
        int count = 0;

        // Waits up to 20 × 500 ms, about 10 s, for the date reply.
        while (!checkTimeReady && count < 20){
            count++;
            try{
                Thread.currentThread().sleep(500);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }//while
 
        //get current time
        long timeReady = System.currentTimeMillis();
        
        //get dif time from start to ready
        long dif = timeReady - timeStart;
        
        Debug.println(" checkTime dif:" + dif);
 
        //check time if correct and time less than 15 seconds for reading
		if (dif < 15000 && checkTimeReady){
	        Calendar cd = Calendar.getInstance();
	        cd.setTimeInMillis(msl3Device.getTime());
	
	        long old = msl3Device.getTime(); 
	        
	        Calendar cs = Calendar.getInstance();
	        cs.setTimeInMillis(System.currentTimeMillis());
	        Debug.println(dif + " time: old:" + Toolbox.getTimeString(old) + " akt:" + Toolbox.getTimeString(System.currentTimeMillis()));
			
			//set correction in device
			if ((msl3Device.getTime() > 1239189225475L) && System.currentTimeMillis() > 1239189225475L){
			
				if (checkTime(msl3Device, cd, cs)){
			        Debug.println("set time: old:" + Toolbox.getTimeString(old) + "->" + Toolbox.getTimeString(msl3Device.getTime()));
			        //write correction in device
			        writeDeviceTime(msl3Device);
				} 
			}
		}
    }//checkTime

    
    /**
     * writes a new start time in the device.
     */
    public void writeDeviceTime(MSL3Device msl3Device){
        // Waits up to 20 × 500 ms for the writer, then stops it whether or not it finished.
        MSL3DateWriter mslDateWriter = new MSL3DateWriter(msl3Device);

        //start mslDateWriter to set time to device
        BasicReader.startReader(this, this, mslDateWriter);
        
        //check if the date writer is ready if not wait
        int count = 0;
        while(count++ < 20 && !mslDateWriter.isReady()){
            try{
                Thread.currentThread().sleep(500);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
        
        mslDateWriter.stopIt();        
    }//writeDeviceTime

    
    /**
     * prepare to get the correct time in a device if possible.
     * @param msl3Device the msl3 device
     * @param cDevice the calendar from device
     * @param cCurrent the current calendar
     * @return true if corrected else false
     */
    public boolean checkTime(MSL3Device msl3Device, Calendar cDevice, Calendar cCurrent){
        // Chooses a new device time by the size of the difference. Under 5 s it writes nothing.
        // Under 1 minute it writes the current time, but only within the same quarter hour. Under
        // 15 minutes it steps the device 59 s toward the current time. Otherwise it snaps into the
        // device's quarter. Returns true only when setTime was called.
        boolean ret = false;
        
        int minuteDevice = cDevice.get(Calendar.MINUTE);
        int minuteCurrent = cCurrent.get(Calendar.MINUTE);

        //typ
        //0 - 15   Min
        //15 - 30  Min
        //30 - 45 Min
        //45 min - 
        
        long timeDif = cDevice.getTimeInMillis() - cCurrent.getTimeInMillis();
        // Positive means the device is ahead, e.g. device 10:07:30 and current 10:07:00 give
        // +30000.
        long timeDifAbs = timeDif;
        if (timeDif < 0){
            timeDifAbs = -timeDif;
        }
        
        Debug.println("timeDif=" + timeDif);
        
        if (timeDifAbs < 5000){
            Debug.println("timeDifAbs < 5000L");
            //set nothing if difference is less than 5 seconds
            ret = false;
        }else if (timeDifAbs < 60000){
            //count if time difference is less than a minute
            
            Debug.println("timeDifAbs < 60000L");
            
            
            //check if time in the same area
            if (minuteDevice >= 0 && minuteDevice < 15){
                if (minuteCurrent >= 0 && minuteCurrent < 15){
                    ret = true;
                }
            }else if (minuteDevice >= 15 && minuteDevice < 30){
                if (minuteCurrent >= 15 && minuteCurrent < 30){
                    ret = true;
                }
            }else if (minuteDevice >= 30 && minuteDevice < 45){
                if (minuteCurrent >= 30 && minuteCurrent < 45){
                    ret = true;
                }
            }else if (minuteDevice >= 45){
                if (minuteCurrent >= 45){
                    ret = true;
                }
            }

            //if taskstart time is correct, write new taskstart time in device
            if (ret){
                msl3Device.setTime(cCurrent.getTimeInMillis());
            }
        }else if (timeDifAbs < 15 * 60000){
            //count if time difference is less than 15 minutes
            Debug.println("timeDifAbs < 900000L minuteDevice:" + minuteDevice);
            
            //check if time in the same area
            if (minuteDevice > 0 && minuteDevice < 15){
                if (minuteCurrent > 0 && minuteCurrent < 15){
                    ret = true;
                }
            }else if (minuteDevice > 15 && minuteDevice < 30){
                if (minuteCurrent > 15 && minuteCurrent < 30){
                    ret = true;
                }
            }else if (minuteDevice > 30 && minuteDevice < 45){
                if (minuteCurrent > 30 && minuteCurrent < 45){
                    ret = true;
                }
            }else if (minuteDevice > 45){
                if (minuteCurrent > 45){
                    ret = true;
                }
            }
            
            //if taskstart time is correct, correct taskstart time
            if (ret){
                // Moves the device 59 s toward the current time. E.g. 3 minutes behind becomes 2
                // minutes 1 second behind, so larger gaps take several runs.
                if (msl3Device.getTime() < cCurrent.getTimeInMillis()){
                    msl3Device.setTime(msl3Device.getTime() + (1000 * 60) - 1000);
                }else{
                    msl3Device.setTime(msl3Device.getTime() - (1000 * 60) + 1000);
                }
            }
        }else{
            Debug.println("timeDif >0L");
            //time difference is 15 minutes or more
            if (timeDif > 0){
                //device time is greater than current time
                
                //calculate start minutes
                if (minuteDevice >= 45){
                    cDevice.set(Calendar.MINUTE, 45);
                }else if (minuteDevice >= 30){
                    cDevice.set(Calendar.MINUTE, 30);
                }else if (minuteDevice >= 15){
                    cDevice.set(Calendar.MINUTE, 15);
                }else{
                    cDevice.set(Calendar.MINUTE, 0);
                }
                
                //set calculated minutes as new taskstart time
                msl3Device.setTime(cDevice.getTimeInMillis());
            }else{
                //greater than one quarter
                //calculate start minutes
                if (minuteDevice >= 45){
                    cDevice.set(Calendar.MINUTE, 59);
                }else if (minuteDevice >= 30){
                    cDevice.set(Calendar.MINUTE, 44);
                }else if (minuteDevice >= 15){
                    cDevice.set(Calendar.MINUTE, 29);
                }else{
                    cDevice.set(Calendar.MINUTE, 14);
                }
                
                //set taskstart time in device
                msl3Device.setTime(cDevice.getTimeInMillis());
            }
            
            Debug.println("CheckTime:" + ret + " " + 
                    " Device:" + Toolbox.getTimeString(cDevice.getTimeInMillis()) + 
                    " Akt.:" + Toolbox.getTimeString(cCurrent.getTimeInMillis()));
            
            // Always true in this branch, so the caller always writes the new time.
            ret = true;
        }//else

        return ret;
    }//checkTime

    
	/**
	 * return the job name as owner name for port.
	 * @return the ownername
	 */
	@Override
	public String getOwnerName(){
		return "JSonGetProfileJob";
	}//getOwnerName
}//JSonGetProfileJob
