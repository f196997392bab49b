/*
 * Reads a meter in one of two ways. By primary address it sends one short request. By secondary
 * address it first selects the meter with a long request, then polls it at the broadcast address
 * 0xFD. Each phase sends up to twice, flipping toggle between tries. deviceReceive sets received
 * on a lone 0xE5 or on a long reply that passes MBusPara's checksum, which goes to
 * device.initData. If received is still false at the end, dataChanged(this, 9999) follows.
 */
package torronex.Device.MBusCynox.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.MBusPara;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

	public class MBusReader extends MBusBasicReader {

		public MBusReader(MBusCynoxDevice device) {
			super(device,"MBusReader_"+device.getName());
		}
		
		public void startReading(){
			// Any secondary address that is not blank after trimming selects the two-phase path.
			if(Toolbox.nvl(device.getSecAddress()).trim().length()>0){
				this.startReadingSecAddress();
			}else{
				this.startReadingPrimaryAddress();
			}
		}

		
		public void startReadingPrimaryAddress() {
	    	try {
	    		 	// Reset so the first frame uses the toggle-1 control byte even after an
	    		 	// earlier run flipped it; tryCount is not reset, so a repeat call may get only
	    		 	// one try.
	    		 	toggle=1;
	    		   do{
	    			   
	    			   device.getPort().setDataLength(0);
		    		   device.getPort().setWriteData(false);
		    		   device.getPort().setWriteDataLength(false);
	    			   write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
	    			   // Timeouts are caught inside the loop so a missed reply leads to the retry
	    			   // instead of ending the read.
	    			   try{
	    			 	   received=false;
	    			 	   device.send(this.getSequence(),getEndFinder());
	    			   }catch(TimeOutException t){
		            	   System.err.println("Device:"+device.getName());
		            	   t.printStackTrace();
		               }
	    			 
	    			if(!received){
	    				this.toggle();
	    			}
	    		   }while(!received &&  tryCount++<1);
	    		
	    		   if(received){
	    			   write("");
	    		   }else{
	    			   write("ERROR\r\n");
	    		   }
			}
			catch (Exception e) {
				write("Error:" + e.getMessage()+"\r\n");
				e.printStackTrace();
			} finally {
				if(!received){
				 device.dataChanged(this, 9999);
				}  
	    }
	}
		public void startReadingSecAddress(){
			 		try {
		    		 	toggle=1; 
		    		   // select the device by its secondary address
		    		   do{ 
		    			   device.getPort().setDataLength(0);
			    		   device.getPort().setWriteData(false);
			    		   device.getPort().setWriteDataLength(false);
		    			   write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
		    			   received=false;
		    			    try{
		    			       device.send(this.getSequenceSecAddress(),this.getEndFinder());
		    			    }catch(TimeOutException te){
		    			    	te.printStackTrace();
		    			    }
			    			if(!received){
			    				this.toggle();
			    				sleep(1000);
			    			}
		    		   }while(!received &&  tryCount++<1);
		    		   
		    		   
		    		   // Selection counts only if a lone 0xE5 arrived; toggle, received and
		    		   // tryCount are reset so the read phase gets its own two tries.
		    		   if(received){
		    			   toggle=1;
		    			   received=false;
		    			   tryCount=0;
		    			   
		    			   // read the selected device
		    			   do{
		    				   device.getPort().setDataLength(0);
				    		   device.getPort().setWriteData(false);
				    		   device.getPort().setWriteDataLength(false);
			    			   write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
			    			   try{
			    				   device.send(this.getSequenceBroadCast(),getEndFinder());
			    			   }catch(Exception e){
			    				   e.printStackTrace();
			    			   }
			    			   if(!received){
					    		    sleep(1000);
			    				    this.toggle();
				    			}
			    		   }while(!received &&  tryCount++<1);
		    			   
		    			   if(received){
		    				   write("");
		    			   }else{
		    				   write("ERROR\r\n");
		    			   }
		    			   
		    		   }else{
		    			   write("ERROR\r\n");
		    		   }
				}
				catch (Exception e) {
					write("Error:" + e.getMessage()+"\r\n");
					e.printStackTrace();
					
				} finally {
					if(!received){
					 device.dataChanged(this, 9999);
					} 
		    }
		  }
		
		/**
		 * Polls every 200 ms until received is set, max milliseconds pass, or active turns false,
		 * and an interrupt does not advance the counter. It returns false with a timeout error
		 * once the count reaches max: max 1000 allows five sleeps, and max 0 fails at once.
		 */
		public boolean waitFor(long max) {
			boolean ret = true;
			long i = 0;
			while (!received && i < max && active) {
				try {
					Thread.sleep(200);
					i += 200;
				} catch (InterruptedException e) {
				}
			}
			if (i >= max) {
				this.writeError(this, 0, "timeout");
				ret = false;
			}
			return ret;
		}
		
	
		  /**
		   * Uses at most the first 8 characters of the secondary address, parsed as decimal and
		   * BCD-encoded; non-digit text throws NumberFormatException, which startReadingSecAddress
		   * catches. The four 0xFF slots begin right after the address, so they never overwrite
		   * it. getLongRequest replaces the leading 0x53 with 0x73 when toggle is -1.
		   */
		  public byte[] getSequenceSecAddress(){
			  char []address=null;
		    	if(device.getSecAddress().length()>8){
		    		address=BitTool.getBCDInt(Integer.parseInt(device.getSecAddress().substring(0, 8)));	
		    	}else{
		    		address=BitTool.getBCDInt(Integer.parseInt(device.getSecAddress()));
		    	}
		        char []readSequence=new char[7+address.length];
			    readSequence[0]=0x53;
			    readSequence[1]=0xFD;
			    readSequence[2]=0x52;
			    System.arraycopy(address,0,readSequence, 3,address.length);
			   
			    // remaining address bytes as wildcards
			    for(int i=readSequence.length-4; i<readSequence.length; i++){
			    	readSequence[i]=0xFF;
			    }
			    return getLongRequest(readSequence);
		    }
		  public byte[] getSequence(){
			     char []readSequence=new char[]{'{',device.getDeviceAddressAsChar()};
			     return getShortRequest(readSequence);
		    }
		  public byte[] getSequenceBroadCast(){
			     char []readSequence=new char[]{'{',(char)0xFD};
			     return getShortRequest(readSequence);
		    }
		  public void deviceReceive(byte[] data){
		    	device.getPort().setTimeOutListener(null); 
				if (data != null && data.length==1 && data[0]==READ_OK) {
					this.received = true;
					this.write("");
				}else
				if (data != null && data.length>100) {
				     try {
						     MBusPara para = new MBusPara(data,device);
						     if (para.checkCRC_FW()) {
						    	    device.initData(para);
							    this.received = true;
					     }else {	
					    	 this.writeError(this, 0, "CheckSum failed");
					    	this.stopIt();
					    	}
				              } catch (Exception ex) {
				            	    this.writeError(this, 0, "init failed");
				            	    ex.printStackTrace();
				            	    this.stopIt();
				              }
				 }else{
						 this.writeError(this, 0, "CheckSum failed");
						 this.stopIt();
				     }
			} 
	}
