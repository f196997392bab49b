/*
 * Starts the desktop application, decides which server variant it runs as, and keeps process-wide
 * settings in static fields that the rest of the program reads through static getters. The main
 * method first handles a restart request and a pending update, then fixes the variant with
 * getType, and builds the window on the Swing event thread. getType scans for marker files and,
 * for the initdefault.bin marker, reads saved paths and an override type through readDefault and
 * initDefault. The window setup reads the locale from initpara.txt, warms up the serial, database
 * and connection singletons, and then loads devices, addresses and resource bundles in that order.
 */
package torronex;

import torronex.Connect.ConnectServerHandler;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Common.ButtonFactory;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.Loader;
import torronex.Gui.Device.AddressData;
import torronex.Gui.Device.EABox.Camping.CampingFrame;
import torronex.Gui.MainFrame;
import torronex.Log.MainLogService;
import torronex.Service.RestartService;
import torronex.Tools.MyTokenizer;
import torronex.Tools.ResListener;
import torronex.Tools.Toolbox;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import update.Updater;

public class Main {
	/**
	 * When false, frames are validated at their preset size instead of being packed to their
	 * preferred size.
	 */
	boolean packFrame = false;

	/**
	 * Server variant codes returned by getType; each is selected by a marker file in getType or
	 * stored as InternType in initdefault.bin.
	 */
	public static final int COMSERVER_DEFAULT = 1;
	public static final int COMSERVER_STULZ = 2;
	public static final int COMSERVER_STULZ_SERIAL = 3;
	public static final int COMSERVER_PROENERGY_BSLPLUS = 4;
	// Java FO-Server
	public static final int COMSERVER_FO = 5;

	public static final int COMSERVER_SMS2 = 6;

	// WebComServer
	public static final int COMSERVER_WEB = 7;

	public static final int COMSERVER_COFELY = 8;

	public static final int COMSERVER_EWE = 9;
	
	public static final int COMSERVER_VIDA = 10;

	// Camping (Stand-alone)
	public static final int COMSERVER_CAMPING = 11;
	public static final int COMSERVER_CYNOX = 12;
	// OptoLog
	public static final int COMSERVER_OPTOLOG = 13;
	// OptoLog-Powerline modem
	public static final int COMSERVER_POWERLINE = 14;
	// Camping-Demo
	public static final int COMSERVER_CAMPING_DEMO = 15;
	// Frako projekt
	public static final int COMSERVER_FRAKO = 16;
	// Sequencer Server
	public static final int COMSERVER_SEQUENCER = 17;
	// PeakControl 60
	public static final int COMSERVER_PEAKCONTROL60 = 18;

	public static final int COMSERVER_BROETJE_SMS22 = 19;
	
	public static final int COMSERVER_THI = 20;
	
	public static final int COMSERVER_SMS22_NONAME = 21;
	
	public static final int COMSERVER_SMS22_HANSA = 22;
	
	public static final int COMSERVER_NOW_SMS = 23;
	
	
	// Simple Sequencer using TCP 
	public static final int COMSERVER_SEQUENCER_TCP = 24;
	
	// Stulz Comptrol
	public static final int COMSERVER_COMPTROL_VARIO = 25;
	
	public static final int COMSERVER_GMC = 26;
	
	public static final int COMSERVER_GMC_JSON = 27;

	public static final int COMSERVER_NOW_SMS_AGRO = 28;
	
	public static final int COMSERVER_URBANA = 29;
	
	// LightBox
	public static final int COMSERVER_LIGHT = 30;
	
	public static final int COMSERVER_WOLF = 31;
	
	// Econ-Optolog
	public static final int COMSERVER_ECON_OPTOLOG = 32;
	
	
	/**
	 * Detected variant; 0 means getType has not scanned the marker files yet, so the scan runs
	 * only once per process.
	 */
	protected static int type = 0;
	/**
	 * Language code used to build the default Locale; startMainFrame replaces it with the system
	 * language before initpara.txt can override it.
	 */
	static String locale = "DE";
	static String lastSize = "DE";
	/**
	 * Both write flags start enabled and are cleared only by the initcomserverebox or initcofely
	 * markers in getType.
	 */
	static boolean canWrite = true;
	static boolean canWriteRelais = true;
	/**
	 * Variant read from initdefault.bin or set through setInternType; any value above 0 takes
	 * precedence over type in every getter.
	 */
	static int internType = 0;
	
	/**
	 * Shared list typed for ResListener entries; nothing in this class adds to it.
	 */
	static ArrayList<ResListener> resourceListenerList = new ArrayList<ResListener>();
	/**
	 * Copy of the command-line arguments, kept static so the Runnable posted by main can pass them
	 * to the constructor.
	 */
	static String[] arg = null;
	
	
	/**
	 * Per-device-family start directories, filled from initdefault.bin by initDefault and read by
	 * getStartPath; empty means not configured.
	 */
	static String msl3Path="";
	static String msl2Path="";
	static String mslPath="";
	static String edlPath="";
	static String eaPath="";
	static String seqPath="";
	static String sv9Path="";
	
	static String mBusSocomecPath="";
	
	
	static boolean isConnected = false;
	static boolean isConnectActive = false;
	
	static {
     	// Turns off the Direct3D and DirectDraw rendering pipelines; a static initializer runs
     	// before any frame is created, which these Java2D properties need.
     	System.setProperty("sun.java2d.d3d","false");
     	System.setProperty("sun.java2d.noddraw","true");
	}

	/**
	 * Set by the constructor when a first argument other than CAMPING is given.
	 */
	public static boolean isTest = false;
	public static boolean isService = false;
	
	public Main() {
		startMainFrame();
	}

	/**
	 * A first argument of CAMPING, compared case-insensitively after trimming, opens the
	 * stand-alone camping window; any other argument opens the main window in test mode, and no
	 * argument opens it normally.
	 */
	public Main(String[] args) {
		if (args.length>0){
			if (args[0].trim().equalsIgnoreCase("CAMPING")){
				startCampingFrame();
			}
			else{
				isTest = true;
				startMainFrame();
			}
		}
		else{
			startMainFrame();
		}
	}

	public void startCampingFrame(){
		// The look-and-feel decoration flags must be set before any frame or dialog is
		// constructed, so they come first.
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		JDialog.setDefaultLookAndFeelDecorated(true);
		JFrame.setDefaultLookAndFeelDecorated(true);

		// Prevent flicker of undecorated dialogs
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
        System.setProperty("sun.awt.noerasebackground", "true");

		// A failure here, including a malformed initpara.txt line, ends the process with exit code
		// 0.
		try {
				readPara();

				Locale l = new Locale(locale);
				Locale.setDefault(l);

				UIManager.setLookAndFeel(new MetalLookAndFeel());

		} catch (Exception e) {
			Debug.println("Metal Look & Feel not supported on this platform. \nProgram Terminated");
			System.exit(0);
		}
		CampingFrame frame = new CampingFrame(null);
    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame) {
    	frame.pack();
    }
    else {
    	frame.validate();
    }
    // Geometry comes from the saved CF_W, CF_H, CF_X and CF_Y options; only a missing width
    // triggers the default, so the other three are assumed present whenever the width is.
    DefaultOption d = DefaultOption.getDefault();
    Integer w	= d.getIntValue(DefaultOption.CF_W);
    Integer h = null;
    Integer x = null;
    Integer y = null;
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if (w == null){
        // Default is 800 by 600, centred; on a 1920 by 1080 screen that gives x = (1920-800)/2 =
        // 560 and y = (1080-600)/2 = 240.
        w	= new Integer(800);
        h = new Integer(600);
        x = new Integer( (screenSize.width - 800) / 2);
        y = new Integer( (screenSize.height - 600) / 2);
    }
    else{
      h = d.getIntValue(DefaultOption.CF_H);
      x = d.getIntValue(DefaultOption.CF_X);
      y = d.getIntValue(DefaultOption.CF_Y);
    }
    frame.setSize(w.intValue(), h.intValue());
    // The clamped frameSize is a copy and is not applied back to the frame, so the size set above
    // stays as it is.
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    frame.setLocation(x.intValue(), y.intValue());
    frame.setVisible(true);
	}

	public void startMainFrame(){
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		JDialog.setDefaultLookAndFeelDecorated(true);
		JFrame.setDefaultLookAndFeelDecorated(true);

		// Prevent flicker of undecorated dialogs
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
    System.setProperty("sun.awt.noerasebackground", "true");
		try {
			// Touches the modem, serial, database, connection and host-lookup singletons so they
			// are initialised before the window is built; calling run rather than start executes
			// this body on the current thread, so the window waits for it to finish.
			Thread t = new Thread(){
				public void run(){
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Modem.list();
					Serial.getDefault();
					DBHandler.getDefault().isActive();
					ConnectServerHandler.getDefault();
					try {
						Toolbox.getHost();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			};
			t.run();
			
			try {
					// Starts from the system language so initpara.txt only needs to exist when a
					// different language is wanted.
					locale = Locale.getDefault().getLanguage();
					Debug.println(locale+" "+Toolbox.isAdmin());
					readPara();

					// Lowercasing keeps a value such as DE from initpara.txt consistent with the
					// two-letter language codes the system returns.
					Locale l = new Locale(locale.toLowerCase());
					Debug.println(locale+" "+Toolbox.isAdmin());
					
					Locale.setDefault(l);
	
					UIManager.setLookAndFeel(new MetalLookAndFeel());
	
			} catch (Exception e) {
				Debug.println("Metal Look & Feel not supported on this platform. \nProgram Terminated");
				System.exit(0);
			}
			
			MainFrame frame = new MainFrame();
			//Validate frames that have preset sizes
			//Pack frames that have useful preferred size info, e.g. from their layout
			if (packFrame) {
				frame.pack();
			}
			else {
				frame.validate();
			}
			DefaultOption d = DefaultOption.getDefault();
	    // Saved MF_W and MF_X are used only if the left edge lies on screen; a negative x or one
	    // within 20 pixels of the right edge, as after a monitor change, falls back to computed
	    // defaults.
	    Integer w	= d.getIntValue(DefaultOption.MF_W);
	    Integer h = null;
	    Integer x = d.getIntValue(DefaultOption.MF_X);
	    Integer y = null;
	    //Center the window
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    if (w == null || x < 0 || x > screenSize.getWidth()-20){
	        // Default is 90 percent of the screen, capped at 1300 by 900 when both exceed it; on
	        // 1920 by 1080 that gives 1728 by 972, capped to 1300 by 900, with x = (1920-1300)/2 =
	        // 310 and y = (1080-900)/4 = 45.
	        w	= (int)(screenSize.width*0.9);
	        h = (int)(screenSize.height*0.9);
	        if (w>1300 && h > 900){
	        	w = 1300;
	        	h = 900;
	        }
	        x = (screenSize.width-w)/2;
	        // Dividing the free height by 4 rather than 2 places the window above centre.
	        y = (screenSize.height-h)/4;
	    }
	    else{
	      h = d.getIntValue(DefaultOption.MF_H);
	      y = d.getIntValue(DefaultOption.MF_Y);
	    }
	    frame.setBounds(x.intValue(),y.intValue(),w.intValue(), h.intValue());
	    frame.setVisible(true);
			// Loads all devices at start-up
	    try{
			BasicDevice.list();	    	
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
			Address.list();
			    
			Loader.getDefault();
			
			ButtonFactory.getDefault();
			
			// Each bundle is loaded once so a missing bundle fails here; getBundle throws
			// MissingResourceException, which the outer catch prints, and then AddressData.list
			// and JInfoPanel.init are skipped.
			ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL3.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.MSL2.Res");
			res = ResourceBundle.getBundle("res.Gui.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.SMS2.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.ABB.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.EABox.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.GSM.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.Sequencer.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.SV9.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.U1600.Res");
			res = ResourceBundle.getBundle("res.Gui.AddressBook.Res");
			res = ResourceBundle.getBundle("res.Gui.Device.Res");
			AddressData.list();
			
			JInfoPanel.init();

			Debug.println("P:"+Toolbox.getCurrentPath()+" "+Toolbox.getWorkPath());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Main method
	 */
	public static void main(String[] args) {
		// RESTART restarts the service and exits inside restartService, so none of the later
		// startup runs.
		if (args.length>0){
			if (args[0].trim().equalsIgnoreCase("RESTART")){
				restartService();
			}
		}
		// The presence of update/ok.bin signals a finished download; it is deleted first so the
		// updater is started only once, and update exits the process if it launches the updater.
		File okFile = new File("update" + File.separator + "ok.bin");
		if (okFile.exists()){
			okFile.delete();
			update();
		}
		arg = new String[args.length];
		System.arraycopy(args,0,arg,0,args.length);
		
		Debug.init();
		
		// Servertyp
		getType();

		System.setProperty("java.class.path",". ."+File.separator+"lib ."+File.separator+"lib"+File.separator+"jbcl.jar");
		
		// The window is built on the Swing event thread; the system look and feel set here is
		// later replaced by Metal in startMainFrame or startCampingFrame.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try{
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				catch(Exception exception){
					exception.printStackTrace();
				}
        new Main(arg);
      }
    });

		// These run on the main thread after the window has only been queued, so they proceed
		// alongside the event-thread startup.
		DefaultBuilder d = new DefaultBuilder();
		d.check();
	  
		try {
	  	// Starting the log service is optional; a failure is printed and startup continues.
	  	MainLogService logService = new MainLogService(MainLogService.PORT_PROGRAM);
	  	logService.startServerIfNotRun();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
   
  
	}

	
	/**
	 * First match wins in the order below, each marker checked in the work path and then the
	 * current path; for example, with both initstulz.bin and initcomserver.bin present the result
	 * is COMSERVER_STULZ. Without any marker the type is COMSERVER_WEB. A positive internType is
	 * returned instead of type in both branches.
	 */
	public static int getType(){
		if (type==0){
			String workDir = Toolbox.getWorkPath() + File.separator;
			String currentDir = Toolbox.getCurrentPath() + File.separator;
			
			if ( (new File(workDir + "initdefault.bin")).exists() || 
					 (new File(currentDir + "initdefault.bin")).exists() ){
				type = Main.COMSERVER_DEFAULT;
				// Only this branch reads initdefault.bin, so InternType and the device paths are
				// loaded only when that marker is found.
				internType = readDefault();
			}
			else
			if ( (new File(workDir + "initbslblus.bin")).exists() || 
					 (new File(currentDir + "initbslblus.bin")).exists() ){
				type = Main.COMSERVER_PROENERGY_BSLPLUS;
			}
			else
			if ( (new File(workDir + "initstulz.bin")).exists() || 
					 (new File(currentDir + "initstulz.bin")).exists() ){
				type = Main.COMSERVER_STULZ;
			}
			else
			if ( (new File(workDir + "initstulzserial.bin")).exists() || 
					 (new File(currentDir + "initstulzserial.bin")).exists() ){
				type = Main.COMSERVER_STULZ_SERIAL;
			}
			else
			if ( (new File(workDir + "initcomserver.bin")).exists() || 
					 (new File(currentDir + "initcomserver.bin")).exists() ){
				type = Main.COMSERVER_FO;
			}
			else
			if ( (new File(workDir + "initcomserversms2.bin")).exists() || 
					 (new File(currentDir + "initcomserversms2.bin")).exists() ){
				type = Main.COMSERVER_SMS2;
			}
			else
			if ((new File(workDir + "initbroetjesms2.bin")).exists() || 
					(new File(currentDir + "initbroetjesms2.bin")).exists() ){
				type = Main.COMSERVER_BROETJE_SMS22;
			}
			else
			if ((new File(workDir + "initnowsms.bin")).exists() || 
					(new File(currentDir + "initnowsms.bin")).exists() ){
				type = Main.COMSERVER_NOW_SMS;
			}
			else
			if ((new File(workDir + "initnowsmsagro.bin")).exists() || 
					(new File(currentDir + "initnowsmsagro.bin")).exists() ){
				type = Main.COMSERVER_NOW_SMS_AGRO;
			}
			else
			if ((new File(workDir + "initthi.bin")).exists() || 
					(new File(currentDir + "initthi.bin")).exists() ){
				type = Main.COMSERVER_THI;
			}
			else
			if ((new File(workDir + "initcomservereboxall.bin")).exists() || 
					(new File(currentDir + "initcomservereboxall.bin")).exists() ||
					(new File(workDir + "initcofelyall.bin")).exists() || 
					(new File(currentDir + "initcofelyall.bin")).exists() ){
				// The ...all markers keep writing enabled, while the plain initcomserverebox and
				// initcofely markers below select the same variant with both write flags cleared.
				type = Main.COMSERVER_COFELY;
			}
			else
			if ((new File(workDir + "initcomserverebox.bin")).exists() || 
					(new File(currentDir + "initcomserverebox.bin")).exists() ||
					(new File(workDir + "initcofely.bin")).exists() || 
					(new File(currentDir + "initcofely.bin")).exists() ){
				type = Main.COMSERVER_COFELY;
				canWrite = false;
				canWriteRelais = false;
			}
			else
			if ((new File(workDir + "initcomserverewe.bin")).exists() || 
					(new File(currentDir + "initcomserverewe.bin")).exists() ){
				type = Main.COMSERVER_EWE;
			}
			else
			if (	 (new File(workDir + "initcomservervida.bin")).exists() || 
						 (new File(currentDir + "initcomservervida.bin")).exists() ){
				type = Main.COMSERVER_VIDA;
			}
			else
			if ( (new File(workDir + "initcamping.bin")).exists() || 
					 (new File(currentDir + "initcamping.bin")).exists() ){
				type = Main.COMSERVER_CAMPING;
			}
			else
			if ( (new File(workDir + "initcampingdemo.bin")).exists() || 
					 (new File(currentDir + "initcampingdemo.bin")).exists() 
					){
				type = Main.COMSERVER_CAMPING_DEMO;
			}
			else
			if ( (new File(workDir + "initcomservercynox.bin")).exists() || 
					 (new File(currentDir + "initcomservercynox.bin")).exists() 
				 ){
				type = Main.COMSERVER_CYNOX;
			}
			else
			if ( (new File(workDir + "initpeakcontrol.bin")).exists() || 
					 (new File(currentDir + "initpeakcontrol.bin")).exists()){
				type = Main.COMSERVER_OPTOLOG;
			}
			else
			if ( (new File(workDir + "initecon.bin")).exists() || 
					 (new File(currentDir + "initecon.bin")).exists()){
				type = Main.COMSERVER_ECON_OPTOLOG;
			}
			else
			if ( (new File(workDir + "initpeakcontrol60.bin")).exists() || 
					 (new File(currentDir + "initpeakcontrol60.bin")).exists()){
				type = Main.COMSERVER_PEAKCONTROL60;
			}
			else
			if ( (new File(workDir + "initcomserverfrako.bin")).exists() || 
					 (new File(currentDir + "initcomserverfrako.bin")).exists()){
				type = Main.COMSERVER_FRAKO;
			}
			else
			if ( (new File(workDir + "initsequencer.bin")).exists() || 
					 (new File(currentDir + "initsequencer.bin")).exists()){
				type = Main.COMSERVER_SEQUENCER;
			}
			else
			if ( (new File(workDir + "initvario4tcp.bin")).exists() || 
					 (new File(currentDir + "initvario4tcp.bin")).exists()){
				type = Main.COMSERVER_SEQUENCER_TCP;
			}
			else
			if ( (new File(workDir + "initstulzcomptrol.bin")).exists() || 
					 (new File(currentDir + "initstulzcomptrol.bin")).exists()){
				type = Main.COMSERVER_COMPTROL_VARIO;
			}
			else
			if ( (new File(workDir + "initsms22nn.bin")).exists() || 
					 (new File(currentDir + "initsms22nn.bin")).exists()){
				type = Main.COMSERVER_SMS22_NONAME;
			}
			else
			if ( (new File(workDir + "initsms22hansa.bin")).exists() || 
					 (new File(currentDir + "initsms22hansa.bin")).exists()){
				type = Main.COMSERVER_SMS22_HANSA;
			}
			else
			if ( (new File(workDir + "initgmc.bin")).exists() || 
					 (new File(currentDir + "initgmc.bin")).exists()){
				type = Main.COMSERVER_GMC;
			}
			else
			if ( (new File(workDir + "initgmcjson.bin")).exists() || 
					 (new File(currentDir + "initgmcjson.bin")).exists()){
				type = Main.COMSERVER_GMC_JSON;
			}
			else
			if ( (new File(workDir + "initurbana.bin")).exists() || 
					 (new File(currentDir + "initurbana.bin")).exists()){
				type = Main.COMSERVER_URBANA;
			}
			else
			if ( (new File(workDir + "initlight.bin")).exists() || 
					 (new File(currentDir + "initlight.bin")).exists()){
				type = Main.COMSERVER_LIGHT;
			}
			else
			if ( (new File(workDir + "initwolf.bin")).exists() || 
					 (new File(currentDir + "initwolf.bin")).exists()){
				type = Main.COMSERVER_WOLF;
			}
			else
			if ( (new File(currentDir + "initcomserverweb.bin")).exists() ){
				type = Main.COMSERVER_WEB;
			}
			else
				type = Main.COMSERVER_WEB;

			
			if (internType>0){
				return internType;
			}
			else{
				return type;
			}
		}
		else{
			if (internType>0){
				return internType;
			}
			else{
				return type;
			}
		}
		
	}
	
	/**
	 * Sets both fields so later getType calls skip the scan, then rewrites initdefault.bin, which
	 * replaces the whole file with the single InternType line and drops any saved path entries.
	 */
	public static void setInternType(int t){
		internType = t;
		type = t;
		saveDefault();
	}
	
	public static int getInternType(){
		return internType;
	}
	
	public static boolean canWrite(){
		return canWrite;
	}
	
	public static boolean canWriteRelais(){
		return canWriteRelais;
	}
	
	public static void enableWrite(){
		canWrite = true;
	}
	public static void enableWriteRelais(){
		canWriteRelais = true;
	}
	
	/**
	 * Applies the language at once, persists it to initpara.txt and reloads the button resources
	 * so new buttons use it.
	 */
	public static void setLocale(String localeName){
		locale = localeName;
		Locale l = new Locale(localeName);
		Locale.setDefault(l);
		savePara();
		ButtonFactory.reloadResource();
	}
	
  /**
   * Reads initpara.txt from the working directory; lines of one character or less and lines
   * starting with # are skipped, and a missing file leaves locale unchanged.
   */
  public void readPara() throws Exception{
  	if ((new File("initpara.txt")).exists()) {
    	String line = null;
    	BufferedReader reader = new BufferedReader(new FileReader("initpara.txt"));
    	while((line=reader.readLine())!=null){
    		line = line.trim();
    		if (line.length()>1 && !line.startsWith("#")){
    			initPara(line);
    		}
    	}
  	}
  }
  
  /**
   * Rewrites initpara.txt with only the Locale line, ending in CRLF; a null locale is written as
   * an empty value.
   */
  public static void savePara(){
  	try{
  		BufferedWriter writer = new BufferedWriter(new FileWriter("initpara.txt"));
  		
  		writer.write("Locale="+nvl(locale)+"\r\n");
  		
  		writer.close();
  	}
  	catch(IOException ex){
  		ex.printStackTrace();
  	}
  }
  
  
  
	public static String nvl(String s){
    if (s==null){
      return "";
    }
    else{
      return s;
    }
  }
  
  
  /**
   * Only the Locale key is used; a line without a value after = makes nextToken throw
   * NoSuchElementException, which leaves readPara.
   */
  public void initPara(String line){
  	StringTokenizer tokenizer = new StringTokenizer(line, "=");
		String name = tokenizer.nextToken().trim();
		String value = tokenizer.nextToken().trim();
		if (name.equalsIgnoreCase("Locale")){
			locale = value;
		}
  }
  
  /**
   * Uses a relative path, so the file goes to the process working directory, which may differ from
   * the work path getType searches.
   */
  public static void saveDefault(){
  	try{
  		BufferedWriter writer = new BufferedWriter(new FileWriter("initdefault.bin"));
  		
  		writer.write("InternType="+internType+"\r\n");
  		
  		writer.close();
  	}
  	catch(IOException ex){
  		ex.printStackTrace();
  	}
  }
  
  
  /**
   * Returns internType if the file set a positive one, otherwise the already detected type; a
   * non-numeric InternType throws in parseInt, is printed here and stops reading the remaining
   * lines.
   */
  public static int readDefault(){
  	try{
    	if ((new File("initdefault.bin")).exists()) {
      	String line = null;
      	BufferedReader reader = new BufferedReader(new FileReader("initdefault.bin"));
      	while((line=reader.readLine())!=null){
      		line = line.trim();
      		if (line.length()>1 && !line.startsWith("#")){
      			initDefault(line);
      		}
      	}
    	}
  	}
  	catch(Exception e){
  		e.printStackTrace();
  	}
  	if (internType>0){
  		return internType;
  	}
  	else{
  		return type;
  	}
  }
  
  
  /**
   * Keys are matched case-insensitively and unknown keys are ignored; nvl turns a missing value
   * into an empty string so getStartPath's empty checks hold.
   */
  public static void initDefault(String line){
  	MyTokenizer tokenizer = new MyTokenizer(line, "=");
		String name = tokenizer.get(0);
		String value = tokenizer.get(1);
		
		if (name.equalsIgnoreCase("InternType")){
			internType = Integer.parseInt(value);
		}
		else
		if (name.equalsIgnoreCase("MSLPath")){
			mslPath = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("EDLPath")){
			edlPath = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("MSL2Path")){
			msl2Path = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("MSL3Path")){
			msl3Path = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("MBusSocomecPath")){
			mBusSocomecPath = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("SV9Path")){
			sv9Path = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("8EAPath")){
			eaPath = nvl(value);
		}
		else
		if (name.equalsIgnoreCase("SeqPath")){
			seqPath = nvl(value);
		}
  }
  
 public static void update(){
  	try{
  		// Copies the bundled Updater class out of the application's classpath into the update
  		// directory in 4000-byte chunks, so the updater can run as a separate process while the
  		// application files are replaced.
  		File updaterFile = new File("update" + File.separator + "Updater.class");
  		InputStream in = Updater.class.getResourceAsStream("/update/Updater.class");
  		if (in!=null){
    		FileOutputStream out = new FileOutputStream(updaterFile);
    		int length = 0;
    		byte[] buffer = new byte[4000];
    		while((length = in.read(buffer, 0, 4000))>0){
    			out.write(buffer,0,length);
    		}
    		in.close();
    		out.close();
  		}
  		// If the resource is missing but an earlier copy is present, that copy is still launched.
  		if (updaterFile.exists()){
  			File jreDir = new File("jre");
  			String javaCommand = "java";
  			// A bundled jre directory means the bundled javaw is used, which runs without a
  			// console; otherwise the java on the system path is used.
  			if (jreDir.exists()){
  				javaCommand = "jre/bin/javaw update.Updater";
  			}
  			else{
  				javaCommand = "java update.Updater";
  			}
  	    Runtime.getRuntime();
  	    try{
  				Toolbox.exec(javaCommand);
  	    }
  	    catch(Exception e){
  	      e.printStackTrace();
  	    }
  	    
  	    // The process exits once the updater is launched, even if the launch failed, so startup
  	    // stops here whenever the updater file exists.
  	    System.exit(0);
  		}
  	}
  	catch(Exception ex){
  		ex.printStackTrace();
  	}
 }

	public static boolean isService() {
		return isService;
	}

	public static void setService(boolean isService) {
		Main.isService = isService;
	}
	
	/**
	 * The parent folder of the device's update file wins if that file exists; otherwise the
	 * configured path for the device type is used, falling back to mslPath for types 25, 18, 6, 22
	 * and 15 and to "." when still empty. For example, type 18 with msl2Path empty and mslPath
	 * "/data" gives "/data".
	 */
	public static String getStartPath(BasicDevice device){
		String p = "";
	
		String updateFile = device.getUpdateFile();
		if (updateFile!=null){
			File file = new File(updateFile);
			if (file.exists()){
				p = file.getParent();
			}
		}
		if (p.length()==0){ 
			// Types 42 and 31 have no mslPath fallback, so an unset path goes straight to ".".
			if (device.getDeviceType()==25){
				p = getMsl3Path();
				if (p.length()==0){
					p = getMslPath();
				}
			}
			else if (device.getDeviceType()==42){
				p = getMBusSocomecPath();
			}
			else if (device.getDeviceType()==18){
				p = getMsl2Path();
				if (p.length()==0){
					p = getMslPath();
				}
			}
			else if (device.getDeviceType()==5){
				p = getMslPath();
			}
			else if (device.getDeviceType()==31){
				p = getEdlPath();
			}
			else if (device.getDeviceType()==6){
				p = getEaPath();
				if (p.length()==0){
					p = getMslPath();
				}
			}
			else if (device.getDeviceType()==22){
				p = getSeqPath();
				if (p.length()==0){
					p = getMslPath();
				}
			}
			else if (device.getDeviceType()==15){
				p = getSv9Path();
				if (p.length()==0){
					p = getMslPath();
				}
			}
			else{
				p = getMslPath();
			}
		}
		if (p.length()==0){
			p=".";
		}
		return p;
	}

	public static String getMsl3Path() {
		return msl3Path;
	}

	public static void setMsl3Path(String msl3Path) {
		Main.msl3Path = msl3Path;
	}
	
	public static String getMBusSocomecPath() {
		return mBusSocomecPath;
	}

	public static void setMBusSocomecPath(String mBusSocomecPath) {
		Main.mBusSocomecPath = mBusSocomecPath;
	}

	public static String getMsl2Path() {
		return msl2Path;
	}

	public static void setMsl2Path(String msl2Path) {
		Main.msl2Path = msl2Path;
	}

	public static String getMslPath() {
		return mslPath;
	}

	public static void setMslPath(String mslPath) {
		Main.mslPath = mslPath;
	}

	public static String getEdlPath() {
		return edlPath;
	}

	public static void setEdlPath(String edlPath) {
		Main.edlPath = edlPath;
	}

	public static String getEaPath() {
		return eaPath;
	}

	public static void setEaPath(String eaPath) {
		Main.eaPath = eaPath;
	}
	
	public static String getSeqPath() {
		return seqPath;
	}

	public static void setSeqPath(String seqPath) {
		Main.seqPath = seqPath;
	}
	
	public static String getSv9Path() {
		return sv9Path;
	}

	public static void setSv9Path(String sv9Path) {
		Main.sv9Path = sv9Path;
	}
	
	public static boolean isArbergen(){
		// True when debugging output is shown or arbergen.ini is in the working directory.
		if (Debug.show() || new File("arbergen.ini").exists()){
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean isBorgfeld(){
		// Same check as isArbergen, using borgfeld.ini.
		if (Debug.show() || new File("borgfeld.ini").exists()){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Exits after triggering the restart, so callers never resume.
	 */
	public static void restartService(){
		RestartService r = new RestartService();
		r.restart();
		System.exit(0);
	}

	public static boolean isConnected() {
		return isConnected;
	}

	public static void setConnected(boolean isConnected) {
		Main.isConnected = isConnected;
	}
	
	/**
	 * Compares getType, so a positive internType decides the result; true only for the six
	 * variants listed, and false otherwise or if the check throws.
	 */
	public static boolean hasService(){
		boolean ret = false;
		try{
			if (Main.getType()==Main.COMSERVER_LIGHT) ret = true;  
			else if (Main.getType()==Main.COMSERVER_FO) ret = true;  
			else if (Main.getType()==Main.COMSERVER_THI) ret = true;
			else if (Main.getType()==Main.COMSERVER_EWE) ret = true;
			else if (Main.getType()==Main.COMSERVER_CYNOX) ret = true;
			else if (Main.getType()==Main.COMSERVER_DEFAULT) ret = true;
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		return ret;
	}

	public static boolean isConnectActive() {
		return isConnectActive;
	}

	public static void setConnectActive(boolean isConnectActive) {
		Main.isConnectActive = isConnectActive;
	}

	
}
