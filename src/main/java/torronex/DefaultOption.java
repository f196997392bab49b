/*
 * Keeps one shared settings object, a name-to-value map, that is loaded lazily by Java
 * serialization from option.cfg in a comserver folder under the user's home and saved back by
 * write. getDefault falls back to an empty instance when the file is absent or unreadable. An
 * unreadable file is deleted, so its settings are lost. The MF_ and CF_ constants are key names
 * for the map.
 */
package torronex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/** 
 * Die ini Datei kann mehrere Einträge enthalten
 * DefaultOption.write(); um die aktuellen einstellungen zu speichern
 */
public final class DefaultOption implements Serializable {
	
	
	/**
	 * Changing this makes existing option files fail to deserialize, which readDefaultOption
	 * answers by deleting them.
	 */
	private static final long serialVersionUID = 6900969996621875180L;
	
	
	static File optionFile = null;
	
	protected static DefaultOption defaultOption = null;
	
  protected HashMap<String, Object> map = new HashMap<String, Object>();
  
  
  public static String MF_X = "MF_X";
  public static String MF_Y = "MF_Y";
  public static String MF_H = "MF_H";
  public static String MF_W = "MF_W";
  public static String CF_X = "CF_X";
  public static String CF_Y = "CF_Y";
  public static String CF_H = "CF_H";
  public static String CF_W = "CF_W";
  
  protected DefaultOption() {
  }
  

  
  public static DefaultOption getDefault(){
  	if (defaultOption == null){
  		readDefaultOption();
  		if (defaultOption == null){
  			defaultOption = new DefaultOption();
  		}
  	}
  	return defaultOption;
  }
  
  public static File getOptionFile(){
		if (optionFile == null){
			// Creates the comserver folder if it is missing so that write can create the file. The
			// path is computed once and cached.
			File f = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "comserver");
			if (!f.exists()){
				f.mkdir();
			}
			optionFile = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "comserver" + System.getProperty("file.separator") + "option.cfg");
		}
  	return optionFile;
  }
  
  public void write(){
    try {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getOptionFile()));
      out.writeObject(this);
      out.flush();
      out.close();
    }catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
  protected static void readDefaultOption(){
    try{
      if (getOptionFile().exists()){
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(getOptionFile()));
        defaultOption = (DefaultOption)in.readObject();
      }
    }catch (Exception e){
    	// unreadable option file is discarded
    	if (getOptionFile().exists())
    		getOptionFile().delete();
    }
  }
  
	public void setValue(String name, Object value){
		if (value != null){
			// A null value removes the key, so the map never holds null.
			map.put(name, value);
		}
		else{
			map.remove(name);
		}
	}
	
	public String getValue(String name){
		// The stored value must be a String (an Integer for getIntValue), otherwise the cast
		// throws ClassCastException. An absent key returns null.
		return (String)map.get(name);
	}

	public Integer getIntValue(String name){
		return (Integer)map.get(name);
	}
  
}
