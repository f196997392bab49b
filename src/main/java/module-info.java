/**
 * Every package listed below is exported, so any module that reads TorroNex can see it. Each
 * exports line must name a package that exists in this module. Naming a package twice fails
 * compilation, so removing or renaming a package means editing its line here too.
 */
module TorroNex  {

    // Every requires below is mandatory at compile and run time: if a listed module is missing
    // from the module path or runtime image, resolution fails and the application does not start.
    // java.base is read by every module anyway, so naming it changes nothing.
    requires java.base;
    requires java.desktop;
    // java.desktop already reads java.datatransfer and java.xml transitively, so this line and the
    // java.xml one keep those dependencies stated even if java.desktop were dropped.
    requires java.datatransfer;
    
    // java.util.logging lives in this module rather than in java.base, so code using it does not
    // compile without this line.
    requires java.logging;
    
    // java.sql supplies the java.sql and javax.sql packages of JDBC.
    requires java.sql;
    requires java.rmi;
    // java.xml provides the JAXP parsers and transformers in javax.xml and the org.w3c.dom and
    // org.xml.sax packages.
    requires java.xml;
    requires java.naming;
    // jdk.security.auth is a JDK-specific module, not a Java SE one, so a Java runtime that is not
    // a full JDK image may not contain it.
    requires jdk.security.auth;
    requires java.prefs;
    
    // purejavacomm and the other non-JDK names below must equal the module names of the jars on
    // the module path; for a jar without a module descriptor that name comes from its
    // Automatic-Module-Name manifest entry or else from its file name.
    requires purejavacomm;
     
    requires org.apache.commons.net;
    
    requires jfreechart;
    
    requires jcommon;
    
    // None of these requires is transitive. A module reading TorroNex therefore does not read
    // them, and must require them itself to use any of their types that appear in TorroNex's
    // exported signatures.
    requires Database;
    requires EBDatabase;
    
    requires jxl;
  
    requires bacnet;
   
    requires axis;
    requires wrapper;
    requires jna;
    requires jna.platform;
    // javax.xml.rpc.api is a library module rather than part of the JDK, so it must be on the
    // module path like axis.
    requires javax.xml.rpc.api;
    // The JavaFX modules are not Java SE modules and must be supplied on the module path;
    // javafx.swing holds the bridge classes that embed JavaFX content in Swing and Swing
    // components in JavaFX.
    requires javafx.graphics;
    requires javafx.swing;
    requires javafx.web;
    
  // An exports covers one package only: exporting torronex does not export torronex.SMS or any
  // other subpackage, so each subpackage that other modules use needs its own line.
  exports torronex;
  
  exports  torronex.SMS;
  
  // Exports give compile-time and run-time access to public types and their public and protected
  // members; deep reflection on other members needs opens, which only the update package has here.
  exports torronex.Test;
  
  exports torronex.TCPIP_Discoverer;
  
  exports  torronex.Gui;
  

  exports  torronex.Gui.Backup;
  
  exports  torronex.Gui.Restore;
  
  exports  torronex.Gui.AddressBook;

  exports torronex.Gui.AddressBook.ProEnergy;

  // torronex.Gui.Common.MyCalendar and torronex.MyCalendar below are unrelated packages that share
  // only their last name segment.
  exports torronex.Gui.Common.MyCalendar;

  exports torronex.MyCalendar;

  exports  torronex.Gui.Terminal;
  
  
  // A device subpackage added under torronex.Gui.Device stays invisible to other modules until it
  // gets its own exports line.
  exports  torronex.Gui.Device;  

  exports torronex.Gui.Device.MSL3;
  
  exports torronex.Gui.Device.MSL3.ModBus;

  exports torronex.Gui.Device.MSL3.Analog;
  
  exports torronex.Gui.Device.MSL3.Digital;

  
  exports torronex.Gui.Device.MSL3.Relais;

  exports torronex.Gui.Device.MSL2;
  
  exports torronex.Gui.Device.MSL2.MBus;
  
      
  exports torronex.Gui.Device.GSM;
  
  exports torronex.Gui.Device.GSMModem;
  
  exports torronex.Gui.Modem;
  
  exports torronex.Gui.Device.MBus;

  exports torronex.Gui.Device.MBusSocomec;
  
  exports torronex.Gui.Device.Job;
  
  exports  torronex.Gui.Device.Import;
  
  
  exports  torronex.Gui.Device.Sequencer; 
  
  exports  torronex.Gui.Device.SV9;  
  
  exports  torronex.Gui.Device.SV9.Check;
  
  exports  torronex.Gui.Device.SV9.Update;
  
  exports torronex.Gui.Device.PWMBox;

  exports torronex.Gui.Device.MBusCynox;

  exports torronex.Gui.Device.PWMBox.PWMJob;

  exports torronex.Gui.Device.EABox;
  
  exports torronex.Gui.Device.EABox.Camping; 
  
  exports torronex.Gui.Device.EABox.Test;
  
  
  exports torronex.Gui.Device.EABox2.Chart;
  
  exports torronex.Gui.Device.EABox2.AnalogValue;
  
  exports torronex.Gui.Device.Vida84;
  
  exports torronex.Gui.Device.Vida;
  
  exports torronex.Gui.Device.ABB; 
  
  exports  torronex.Gui.Device.PowerLine; 
  
  exports  torronex.Gui.Device.NTCModul; 

  exports  torronex.Gui.Device.AD44; 


  exports  torronex.Gui.Device.AD08; 
  
  exports  torronex.Gui.Device.AD08.Chart; 
  
  exports  torronex.Gui.Device.AD08Frako;
  
  exports  torronex.Gui.Device.U1600;  
  
  exports  torronex.Gui.Device.ModBus; 

  exports  torronex.Gui.Device.ILon;

  exports  torronex.Gui.Device.BacNet;
  
  exports torronex.Gui.Device.ZEM;
  
  exports torronex.Gui.Device.OPC;
  
  exports torronex.Gui.Device.EDL; 
  
  

  exports torronex.Gui.Device.OptoLog;
  
  exports torronex.Gui.Device.OptoLog.Online;
  

  exports torronex.Gui.Device.OptoLog.Switch;

  exports torronex.Gui.Device.EHZ;
  
  exports torronex.Gui.Device.SMS2;
  
  exports torronex.Gui.Device.SML;

  exports torronex.Gui.Device.MSL;
  

  
  // Exports may appear in any order; this MSL3 package is exported exactly as if it were listed
  // beside the other MSL3 packages above.
  exports  torronex.Gui.Device.MSL3.Chart;
  
  exports torronex.Gui.Device.MSL3.MRE;
    
  
  exports  torronex.Gui.Search; 
  
  
  exports torronex.Gui.Common.grid;

  




	     

  
  // The org.obmetec packages belong to this module, so no other module on the module path may
  // contain them. A package split across two modules is rejected when the module graph is
  // resolved.
  exports org.obmetec;

  // Only org.obmetec and these two subpackages leave the module; any other org.obmetec subpackage
  // here stays encapsulated.
  exports org.obmetec.jsml.structures;

  exports org.obmetec.jsml.tl;
  
  exports  torronex.Backup;
  
  exports torronex.Borgfeld;
  
  exports torronex.Arbergen;
  
  exports torronex.ProEnergy;
  
  exports torronex.Tools; 
  
  exports  torronex.Log;
  
  exports torronex.Log.Gui;
  
  exports torronex.Service;
  
  exports  torronex.Gui.Service;
  
  exports torronex.Gui.SpecialJob;
  
  exports torronex.Gui.SimpleTree;

  exports torronex.Device.AD44.Reader;
  exports torronex.Device.AD44.Writer;
	
  exports torronex.Device.AD08.Reader;
  exports torronex.Device.AD08.Writer;
  
  exports torronex.Device.AD08Frako;
  
  exports torronex.Device.AD08Frako.Writer;
  
  exports torronex.Device.AD08Frako.Reader;
  
  exports torronex.Device.U1600;
  exports torronex.Device.ModBus;
  
  exports torronex.Device.ILon;
  
  
  exports torronex.Device.ILon.echelon;
  
  exports torronex.Device.ILon.echelon.wsdl;
  
  exports torronex.Device.ILon.echelon.type;

  exports torronex.Device.ILon.Writer;
  
  exports torronex.Device.ILon.Reader;

  exports torronex.Device.BacNet;
  
  exports torronex.Device.BacNet.Reader;
  
  exports torronex.Device.ModBus.Reader;

  exports torronex.Device.ABB;
  
  exports torronex.Device.ZEM;
  exports torronex.Device.ZEM.Reader;  
  exports torronex.Device.ZEM.Writer;
  exports torronex.Device.OPC;
  exports torronex.Device.OPC.Reader;
	
  exports torronex.Device.EABox2.Reader;  
  exports torronex.Device.EABox2.Writer;
  
  exports torronex.Device.Vida;
   	
  exports torronex.Device.Vida.Reader;

	exports torronex.Device.Vida84;

  exports torronex.Device.Vida.Writer;
  
  exports torronex.Device.Vida84.Reader;

	exports torronex.Device.Vida84.Writer;
  
  exports torronex.Device.EHZ;
  
  exports torronex.Device.MSL;
  
  exports torronex.Device.MSL3;
  
  exports torronex.Device.MSL.Reader;

  exports torronex.Device.MSL.Writer;

  exports torronex.Device.MSL3.Writer;

  exports torronex.Device.MSL3.Reader;
  
  exports torronex.Device.MSL2;
  
  exports torronex.Device.MSL2.Writer;
 
  exports torronex.Device.MSL2.Reader;
  
  exports torronex.Device.OptoLog.Reader;
  
  exports torronex.Device.OptoLog.Writer;

  exports torronex.Device.AD08;
  
  exports torronex.Device.AD44;
  
  exports torronex.Device.SML;
  
  exports torronex.Device.SMS2;
  
  exports torronex.Device.SV9;
  exports torronex.Device.SV9.Reader;
  exports torronex.Device.SV9.Writer;
  
  exports torronex.Device.Sequencer;
  exports torronex.Device.Sequencer.Reader;
  exports torronex.Device.Sequencer.Writer;
  
  exports torronex.Device.EDL;
  exports torronex.Device.EDL.Reader;
  exports torronex.Device.EDL.Writer;
  
  exports torronex.Device.OptoLog;
  
  exports torronex.Device.NTCModul;
  
  exports torronex.Device.GSM.Reader;
  
  exports torronex.Device.GSM.Writer;
  
  exports torronex.Device.GSMModem;
  
  exports torronex.Device.PWMBox;
  
  exports torronex.Device.MBusCynox;
  
  exports torronex.Device.MBusCynox.Reader;
  
  exports torronex.Device.MBusCynox.Writer;
  
  // Package names must match exactly as spelled. torronex.Device.MBusSocmec is a different package
  // from torronex.job.MBusSocomec and torronex.Gui.Device.MBusSocomec.
  exports torronex.Device.MBusSocmec;
  
  exports torronex.Device.MBusSocmec.Reader;
  
  exports torronex.Device.MBusSocmec.Writer;
  
  exports  torronex.Device.EABox2;
  
  exports torronex.Device.EABox;
  
  exports torronex.Device.EABox.Reader;
  
  exports torronex.Device.EABox.Writer;

  // torronex.job.ABB is a package of its own, apart from torronex.Device.ABB and
  // torronex.Gui.Device.ABB.
  exports torronex.job.ABB;

  exports torronex.Device.Common;

  exports torronex.Device.MBus.Reader;
  
  exports torronex.Device.MBus;
 
  exports torronex.Device.MBus.Writer;
  
  exports torronex.Device.Common.MBus;
  
  exports torronex.Gui.Device.MSL2.MBusLog;
  
   exports torronex.Device.Common.MBusLog;
   
   exports torronex.Device.Common.Modbus;
   
   exports torronex.Gui.Common;
  
  exports torronex.Gui.Device.EABox2;

  
  exports torronex.Gui.E2S;
  
  // torronex.job and each torronex.job subpackage below are exported independently; dropping one
  // of these lines hides only that package.
  exports torronex.job;
  
   exports torronex.job.AD08;
   
   exports torronex.job.AD08Frako;
   
   exports torronex.job.U1600;
   
   exports torronex.job.Vida;

   exports torronex.job.Vida84;
   
  exports torronex.job.OptoLog;
   
   exports torronex.job.MSL;

   exports torronex.job.MSL2;
   
   exports torronex.job.MSL3;
   
   exports torronex.job.SML;
   
   exports torronex.job.EDL;
   
   exports torronex.job.EABox;
   
   exports torronex.job.EABox2;
   
   exports torronex.job.MBus;
   
exports torronex.job.MSLFile;
   
   exports torronex.job.ILon;
   
   exports torronex.job.BacNet;
   
   exports torronex.job.MBusSocomec;
   exports torronex.job.MBusCynox;
   
   exports torronex.job.SV9;
   
   exports torronex.job.OPC;
   
   exports torronex.job.ModBus;
   
   exports torronex.job.EBox;
   
   exports torronex.job.NTC;
   
   exports torronex.job.SyncTime;
   
   exports torronex.job.Special;
   
   exports torronex.job.EHZ;
  
   exports torronex.Device.GSM;
  
  exports torronex.Device.SMS2.SMS;
  
  exports torronex.Gui.USBDriver;
  
  exports torronex.Gui.WebServer;
  
    exports torronex.JSon;  
  
    exports torronex.JSon.TCPConnector;  
    
    exports torronex.Gui.ServiceJSon;
    
    // test is a top-level package outside torronex, exported unqualified, so every module that
    // reads TorroNex can use its public types.
    exports  test;
    
    // Resources in a package of a named module are hidden from other modules unless the package is
    // opened. Opening update lets code outside this module load files from it and
    // reflect on it. Since it is not exported, nothing outside can compile against types in
    // it.
    
    opens update;

}
