/*
 * Holds the application's settings as one lazily created shared instance: getDefault builds it on
 * first use and loads initconfig.txt from Toolbox.getWorkPath(), where each non-comment line is a
 * Key=Value pair. Keys not found in the file keep the field defaults. Callers change values
 * through the setters and persist them with save, which rewrites the whole file. reload drops the
 * shared instance so the next getDefault reads the file again.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

/**
 * Application settings, read from and saved to initconfig.txt in the work path.
 */
public class Config {
       
       int lpDigitCount=2;
       String backupFolder = null;
       
       String timeSyncServer = "";
       String connectServer = "";
       String connectUser = "Administrator";
       String connectPassword = "admin";
       int connectPort = 778;
       int timeSyncPort = 6301;
       boolean timeSyncActive = false;
       boolean msl3AutoReadConfig = true; 
       /**
        * Shared instance; null until the first getDefault call and again after reload.
        */
       static Config config=null;
       File file=null;
       
     private Config() {  
       file = new File(Toolbox.getWorkPath()+File.separator+"initconfig.txt");
       
     }
     
     public static Config getDefault() {
    	    if (config==null) {
    	    	config = new Config();
                try {
                   // If init throws, the stack trace is printed and the partly filled instance is
                   // still kept and returned, with no retry on later calls; the backup-folder
                   // fallback sits after the read loop, so it is skipped and backupFolder can stay
                   // null.
                   config.init();
	            }		    
	    	  catch (Exception ex) {
	    	    	ex.printStackTrace();
	          }             	    		    	
    	    }		   
    	    return config;
     }
     
     public static void reload() {
  	    // Only clears the reference: instances already handed out keep their values, and the next
  	    // getDefault creates a new one from the file.
  	    config = null;	    	
     }

     public void init() throws Exception {
    	
    	 if (file.exists()) {      		
			  String line = null;
			  BufferedReader f = new  BufferedReader( new FileReader(file));
			  while ((line=f.readLine())!=null) {
				    line = line.trim();
				    // Blank lines, single-character lines and lines starting with # are skipped.
				    if ( (line.length()>1) && (!line.startsWith("#") )) {
				         initPara(line);
				    }	      			  
			  }
			 f.close();
			 
		 }
    	 
    	 // Runs whether or not the file exists, filling backupFolder only when the file gave none
    	 // or an empty one; the folder is not created here.
    	 if ( (backupFolder==null) || ( backupFolder.length()==0) ) {
    		 File f = new File(System.getProperty("user.dir"));
    		 // Example: if user.dir and ~/Documents both exist, the result is
    		 // ~/Documents/ComServerBackup; without ~/Documents it is ~/ComServerBackup; if
    		 // user.dir does not exist, Backup under the current directory is used.
    		 if (f.exists()) {
    			 f = new File(System.getProperty("user.home")+File.separator+"Documents");
    			 if (f.exists()) {
    		         f = new File(System.getProperty("user.home")+File.separator+"Documents"+File.separator+"ComServerBackup");
    			 }
    			 else {
    				 f = new File(System.getProperty("user.home")+File.separator+"ComServerBackup");
    			 }
    			backupFolder = f.getAbsolutePath(); 
    		 }
    		 else {
        		 backupFolder = (new File("."+File.separator+"Backup")).getAbsolutePath(); 
        	 }
    	 }
    
     }
     
     public void initPara(String line) {
    	 // StringTokenizer splits on every = and skips empty tokens, so the value is cut at its
    	 // next =: "ConnectUser=a=b" stores "a". A line with nothing after = yields one token and
    	 // leaves the field unchanged.
    	 StringTokenizer s = new StringTokenizer(line,"=");
		  String name = s.nextToken().trim();		 
		  if ( s.hasMoreTokens() ) {
		       String value = s.nextToken().trim();
		       // Keys match case-insensitively, so the TimeSyncServer written by save is read by
		       // the timeSyncServer test; unknown keys are ignored.
		       if (name.equalsIgnoreCase("LPDigitCount") ) {		    	  
		    	   lpDigitCount=read(value); 
		       }	
		       else if (name.equalsIgnoreCase("BackupFolder") ) {		    	  
		    	   backupFolder=value; 		    	  
		       }	
		       else if (name.equalsIgnoreCase("timeSyncServer") ) {		    	  
		    	   timeSyncServer=value; 		    	  
		       }	
		       else if (name.equalsIgnoreCase("ConnectServer") ) {		    	  
		    	   connectServer=value; 		    	  
		       }	
		       else if (name.equalsIgnoreCase("ConnectUser") ) {		    	  
		    	   connectUser=value; 		    	  
		       }
		       else if (name.equalsIgnoreCase("ConnectPassword") ) {		    	  
		    	   // The stored text is passed through Toolbox.decrypt, pairing with the
		    	   // Toolbox.crypt call in save.
		    	   connectPassword=Toolbox.decrypt(value); 		    	  
		       }
		       else if (name.equalsIgnoreCase("connectPort") ) {		    	  
		    	   connectPort=read(value); 		    	  
		       }
		       else if (name.equalsIgnoreCase("timeSyncPort") ) {		    	  
		    	   timeSyncPort=read(value); 		    	  
		       }
		       else if (name.equalsIgnoreCase("timeSyncActive") ) {		    	  
		    	   timeSyncActive=readBoolean(value); 		    	  
		       }
		       else if (name.equalsIgnoreCase("msl3AutoReadConfig") ) {		    	  
		    	   msl3AutoReadConfig=readBoolean(value); 		    	  
		       }
		 } 
     }
     
     /**
      * Returns 0 for text that is not a decimal int, e.g. "77x", after printing the stack trace;
      * readLong and readDouble fall back to 0 the same way.
      */
     public int read(String text) {
  	   int ret  = 0;
  	   try {
  	        ret = Integer.parseInt(text);
         }
          catch (NumberFormatException ex) {
      	           ex.printStackTrace();
          }
          return ret;       	  
       }
 
       public long readLong(String text) {
     	   long ret  = 0;
     	   try {
     	        ret = Long.parseLong(text);
            }
             catch (NumberFormatException ex) {
         	           ex.printStackTrace();
             }
             return ret;       	  
          }
       public boolean readBoolean(String text) {
         	   // Boolean.parseBoolean does not throw: only "true" in any letter case gives true,
         	   // so "yes" or "1" read as false.
         	   boolean ret  = false;
         	   try {
         	        ret = Boolean.parseBoolean(text);
                }
                 catch (NumberFormatException ex) {
             	           ex.printStackTrace();
                 }
                 return ret;       	  
        }
 	
       public double readDouble(String text) {
     	   double ret  = 0.0;
     	   try {
     	        ret = Double.parseDouble(text);
            }
             catch (NumberFormatException ex) {
         	           ex.printStackTrace();
             }
             return ret;       	  
          }
 
       
       /**
        * Keeps save from writing the word null: a null field is written as Key= with nothing after
        * it, which the next load skips, leaving the default.
        */
       public String nvl(String s) {
    	   if (s==null) {
    		   return "";
    	   }
    	   return s;
    	     		   
       }
 
       public void save() throws Exception {
      	 
     	 // FileWriter truncates the file, so comment lines and unknown keys present in the old
     	 // file are lost; every line ends in CRLF.
     	 BufferedWriter f = new  BufferedWriter( new FileWriter(file));
     	  
     	 f.write("LPDigitCount="+lpDigitCount+"\r\n");
     	 f.write("BackupFolder="+nvl(backupFolder).trim()+"\r\n"); 
     	 f.write("TimeSyncServer="+nvl(timeSyncServer)+"\r\n");
     	 f.write("TimeSyncPort="+timeSyncPort+"\r\n"); 
     	 f.write("TimeSyncActive="+timeSyncActive+"\r\n");
     	 f.write("msl3AutoReadConfig="+msl3AutoReadConfig+"\r\n");
     	 f.write("ConnectServer="+nvl(connectServer).trim()+"\r\n");
     	 f.write("ConnectUser="+nvl(connectUser).trim()+"\r\n"); 		     	
     	 f.write("ConnectPassword="+nvl(Toolbox.crypt(connectPassword)).trim()+"\r\n");
     	 f.write("ConnectPort="+connectPort+"\r\n"); 
     	 
		 f.close();   		 
 
       }
       
       public int getLPDigitCount() {
 		return lpDigitCount;
 	}

 	public void setLPDigitCount(int lpDigitCount) {
 		this.lpDigitCount = lpDigitCount;
 	}

 	public String getBackupFolder() {
 		return backupFolder;
 	}

 	public void setBackupFolder(String backupFolder) {
 		this.backupFolder = backupFolder;
 	}

 	public String getTimeSyncServer() {
 		return timeSyncServer;
 	}

 	public void setTimeSyncServer(String timeSyncServer) {
 		this.timeSyncServer = timeSyncServer;
 	}

 	public int getTimeSyncPort() {
 		return timeSyncPort;
 	}

 	public void setTimeSyncPort(int timeSyncPort) {
 		this.timeSyncPort = timeSyncPort;
 	}

 	public boolean isTimeSyncActive() {
 		return timeSyncActive;
 	}

 	public void setTimeSyncActive(boolean timeSyncActive) {
 		this.timeSyncActive = timeSyncActive;
 	}

 	public boolean isMsl3AutoReadConfig() {
 		return msl3AutoReadConfig;
 	}

 	public void setMsl3AutoReadConfig(boolean msl3AutoReadConfig) {
 		this.msl3AutoReadConfig = msl3AutoReadConfig;
 	}

 	public String getConnectServer() {
 		return connectServer;
 	}
 	
 	public String getConnectServerWithOutPort() {
 		String ret = connectServer;
 		// Cuts at the first colon: "host:778" gives "host"; a colon at position 0 is ignored
 		// because p must be above 0, and the whole string is returned.
 		int p = ret.indexOf(":");
 		if (p>0) {
 			ret = ret.substring(0,p);
 		}
 		return ret;
 	}

 	public void setConnectServer(String connectServer) {
 		this.connectServer = connectServer;
 	}

 	public int getConnectPort() {
 		return connectPort;
 	}

 	public void setConnectPort(int connectPort) {
 		this.connectPort = connectPort;
 	}

 	public String getConnectUser() {
 		return connectUser;
 	}

 	public void setConnectUser(String connectUser) {
 		this.connectUser = connectUser;
 	}

 	public String getConnectPassword() {
 		return connectPassword;
 	}

 	public void setConnectPassword(String connectPassword) {
 		this.connectPassword = connectPassword;
 	}

 	
}
