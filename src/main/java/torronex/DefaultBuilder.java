/*
 * Prepares the program's working files. On Windows 8, check seeds the work path with the Address
 * and Device folders found under the current path and deletes initcomserverweb.bin from the work
 * path. load extracts a classpath resource into the modem folder. The folder-copy helpers only
 * fill a target folder that is missing or empty, so they never overwrite files already in the work
 * path.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DefaultBuilder {
	
	ClassLoader loader = null;

	public DefaultBuilder(){
	}
	
	/**
	 * Returns true in every case. Device files are copied only when checkAddress copied at least
	 * one Address file.
	 */
	public boolean check(){
		boolean ret = true;
		if (Toolbox.isWin8()){
			if (checkAddress()){
				checkDevice();
			}
			
			File toDelete = new File(Toolbox.getWorkPath() + File.separator + "initcomserverweb.bin");
			// The file is deleted only when it exists and is writable; a failed delete is ignored.
			if (toDelete.exists() && toDelete.canWrite()){
				toDelete.delete();
			}
		}
		return ret;
	}
	
	public void load(String f){
		String path = Modem.getModemFolderPath();
		// A missing resource yields null, and then nothing is written.
		URL url = loadResource("res/Modem/"+f);
		if (url != null){
			write(path + File.separator + f, url);
		}
	}
	
	public void write(String name, URL url){
      try{
	      InputStream in = url.openConnection().getInputStream();
	      byte[] buffer = new byte[4000];
	      int read = 0;
	      FileOutputStream file = new FileOutputStream(name);
	      // Copies in 4000-byte chunks until read returns no bytes, then passes the file to
	      // Toolbox.grantRights.
	      while ((read = in.read(buffer)) > 0) {
	      	file.write(buffer, 0, read);
	      }
	      file.close();
	      in.close();
	      File f = new File(name);
	      Toolbox.grantRights(f);
      }
      catch (IOException ex){
      	ex.printStackTrace();
      }
	}

	public void write(String name){
      try{
	      // Opening and closing the stream leaves an empty file, truncating any existing file of
	      // that name.
	      FileOutputStream file = new FileOutputStream(name);
	      file.close();
	      File f = new File(name);
	      Toolbox.grantRights(f);
      }
      catch (IOException ex){
      	ex.printStackTrace();
      }
	}

	
	public URL loadResource(String path){
		URL url = null;
		// The class loader is looked up once and reused for later lookups.
		if (loader == null){
			loader = getClass().getClassLoader();
		}
		url = loader.getResource(path);
		return url;
	}
	
	public void checkDevice(){
		File deviceRoot = new File(Toolbox.getCurrentPath() + File.separator + "Device");
		File deviceTarget = new File(Toolbox.getWorkPath() + File.separator + "Device");
		// Copying starts only when the source folder has at least one entry and the target has
		// none or does not exist. Subfolders are skipped.
		if (deviceRoot.exists() && (deviceRoot.listFiles() != null && deviceRoot.listFiles().length > 0)){
			//wenn es nicht vorhanden ist oder count 0 ==> kopiere
			if (deviceTarget.listFiles() == null || deviceTarget.listFiles().length == 0){
				if (!deviceTarget.exists())
					deviceTarget.mkdirs();
				File target = null;
				for (File f:deviceRoot.listFiles()){ 
					if (f.isFile()){
						target = new File(Toolbox.getWorkPath() + File.separator + "Device" + File.separator + f.getName());
						Toolbox.copy(f, target);
					} 
				}
			}
		}
	}
	
	public boolean checkAddress(){
		boolean ret = false;
		File addressRoot = new File(Toolbox.getCurrentPath() + File.separator + "Address");
		File addressTarget = new File(Toolbox.getWorkPath() + File.separator + "Address");
		if (addressRoot.exists() && (addressRoot.listFiles() != null && addressRoot.listFiles().length > 0)){
			//wenn es nicht vorhanden ist oder count 0 ==> kopiere
			if (addressTarget.listFiles() == null || addressTarget.listFiles().length == 0){
				if (!addressTarget.exists())
					addressTarget.mkdirs();
				File target = null;
				for (File f:addressRoot.listFiles()){ 
					if (f.isFile()){
						target = new File(Toolbox.getWorkPath() + File.separator + "Address" + File.separator + f.getName());
						Toolbox.copy(f, target);
						// Set for each copied regular file, so the result is true only if at least
						// one file was copied.
						ret = true;
					} 
				}
			}
		}
		return ret;
	}
	
	
	public static void main(String[] args) {
		DefaultBuilder defaultbuilder = new DefaultBuilder();
		defaultbuilder.check();
	}
}
