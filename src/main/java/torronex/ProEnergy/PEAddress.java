/*
 * Extends Address with a save that writes the inherited content to the object's own file, and with
 * a factory that names, saves and registers a new instance. getByTelefon narrows the inherited
 * lookup to this type.
 */
package torronex.ProEnergy;

import torronex.Address;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;


public class PEAddress extends Address {

	public static final int TYPE_START = 1;
	public static final int TYPE_END = 2;
	
	public PEAddress() {
		super();
		init();
	}

	public PEAddress (File file) throws Exception {
		super(file);
		init();
	}
	
	public void init() {
		super.init();
	}
	
	/**
	 * Exceptions are printed, not rethrown. If construction fails the result is null. If save
	 * fails, the named but unsaved object is returned without being added to list(), because the
	 * add comes after the save.
	 */
	public static PEAddress createNew(String name) {
		PEAddress d = null;
		try {
			d = new PEAddress();
			d.setName(name);
			d.save();
			list().add(d);
		} catch(Exception ex) {
			ex.printStackTrace(); 
		}
		return d;
	}

	public void save() throws Exception { 
		// Refuses to write when the name is null or empty, or when the file name is empty.
		if ( getName()==null || getName().length() <= 0 || getFileName().length()<=0 ) {
			throw new Exception("Name is null "+getName() +" " + getFileName());
		} 
		Charset charSet = Toolbox.getDefaultCharset();
		CharsetEncoder encoder = charSet.newEncoder();
		
		// Opening the stream truncates any existing file. Passing the encoder rather than the
		// charset makes the writer report unmappable characters as errors instead of replacing
		// them.
		FileOutputStream fo = new FileOutputStream(getFile());
		OutputStreamWriter f = new OutputStreamWriter(fo,encoder);
		super.save(f);
		f.close();
	}

	public static PEAddress getByTelefon(String telefon) {
		PEAddress a = (PEAddress)Address.getByTelefon(telefon);
		return a;
	}
	
}
