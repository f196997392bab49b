/*
 * Base for named objects whose delete() writes a log line with the name, runs the subclass's
 * deleteObject() cleanup, then calls objectDeleted on every listener added through
 * addStateListener, in the order added.
 */
package torronex;

import torronex.Log.ComLogWriter;

import java.util.ArrayList;

abstract public class BasicObject {

	 ArrayList<IFStateListener> listener = new ArrayList< IFStateListener >();

	 abstract public String getName();
	 
     abstract public String getDescription();
     
     public void addStateListener(IFStateListener l) {
	     listener.add(l);
	 }     
		 
	abstract protected void deleteObject();
	
	public void delete() {
	     ComLogWriter.getDefault();      
		 ComLogWriter.writeLog("Delete: "+getName());
		 deleteObject();
		 for (IFStateListener l:listener) {
			 l.objectDeleted(this);
		 }
	}
}
