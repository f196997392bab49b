/*
 * Keeps per-class name/value string parameters in one shared serialized file, initpara.obj, in the
 * work path. The constructor loads every entry in the file. Lookups match both class name and
 * parameter name, ignoring case. setValue updates or adds an entry and saves at once; saving
 * merges this instance's entries with the other classes' entries read fresh from the file. A file
 * that fails to read or write is deleted.
 */
package torronex.Tools;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class InitPara {
		
	File file = null;
	
	String className = null;
	
	ArrayList<ParaObject> paraList = null;
	
	public InitPara(String className) {
		this.className = className;
		try{
			initFile();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void initFile(){
		paraList = new ArrayList<>();
		try{
			if(getFile().exists()){
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile()));
				ParaObject pa = null;
				try{
					// Reading stops when EOFException marks the end of the stream; a stored null
					// would also end the loop.
					while((pa = (ParaObject)in.readObject()) != null){
						paraList.add(pa);
					}
				}catch(EOFException eof){
					// end of the stored objects reached
				}
				in.close();
			}
		}catch(Exception e){
			// Any other read failure, such as a class mismatch, deletes the file, and paraList
			// keeps the entries read before the failure.
			if(getFile().exists()){
				getFile().delete();
			}
		}
	}
	
	public void save(){
		try{
			// Rereads the file so other classes' entries are current, then rewrites the whole file
			// from paraList. If writing fails, the file is deleted.
			ArrayList<ParaObject> own = new ArrayList<>();
			// This instance's entries are set aside first, because initFile replaces paraList with
			// the file's contents.
			for(ParaObject o :paraList){
				if(o.getClassName().equalsIgnoreCase(className)){
					own.add(o);
				}
			}
			initFile();
			ArrayList<ParaObject> merged = new ArrayList<>();
			for(ParaObject o :paraList){
				if(!o.getClassName().equalsIgnoreCase(className)){
					merged.add(o);
				}
			}
			// Example: the file now holds A.x and B.y=1, and this class-B instance set B.y=2. The
			// result is A.x followed by B.y=2, so entries saved by other classes since loading are
			// kept.
			merged.addAll(own);
			paraList = merged;
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()));
			for(ParaObject o :paraList){
				out.writeObject(o);
			}
			out.close();
		}catch(Exception e){
			if(getFile().exists()){
				getFile().delete();
			}
		}
	}
		
	public File getFile(){
		if(file == null){
		String t = Toolbox.getWorkPath()+File.separator+"initpara.obj";
		file = new File(t);
		}
		return file;
	}

	/**
	 * Only the first matching entry is changed, and every call rewrites the whole file.
	 */
	public void setValue(String name, String value) {
		ParaObject paraObject = null;
		for(ParaObject o:paraList){
			if(o.getClassName().equalsIgnoreCase(className) && o.getName().equalsIgnoreCase(name)){
				paraObject = o;
				break;
			}
		}
		if(paraObject == null){
			paraObject = new ParaObject(className,name, value);
			paraList.add(paraObject);
		}
		paraObject.setValue(value);
		save();
	}

	public String getString(String name) {
		String ret = null;
		for(ParaObject o:paraList){
			if(o.getClassName().equalsIgnoreCase(className) && o.getName().equalsIgnoreCase(name)){
				ret = o.getValue();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns 0 both when the name is missing and when the stored value is not an integer.
	 */
	public int getInt(String name) {
		int ret = 0;
		for(ParaObject o:paraList){
			if(o.getClassName().equalsIgnoreCase(className) && o.getName().equalsIgnoreCase(name)){
				try{
					ret = Integer.parseInt(o.getValue());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Each call makes a new instance, which reads the file again.
	 */
	public static InitPara getInitPara(String className){
		InitPara initPara = new InitPara(className);
		return initPara;
	}
}
