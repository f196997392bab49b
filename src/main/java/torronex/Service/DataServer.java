/*
 * Serves one client connection per thread. It sends START, reads a single CR-terminated request
 * and dispatches it by numeric type to a handler. Most handlers build a device job, wait for the
 * job's port, then run it while the job's text output streams straight back through the listener
 * callbacks. Source-group handlers reserve channels in a static list shared by every DataServer
 * thread, guarded by class-level locking, so two group jobs never start on an already reserved
 * channel. Replies to job requests end with DS_READY or DS_BREAK, and the socket is closed once
 * the handler returns.
 */
package torronex.Service;

import torronex.Device.Common.BasicDevice;
import torronex.IPortReader;
import torronex.Modem;
import torronex.Port;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.StateListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.ABB.ABBJob;
import torronex.job.ABB.DBABBDevice;
import torronex.job.AD08.AD08Job;
import torronex.job.AD08.DBAD08Device;
import torronex.job.AD08Frako.AD08FrakoJob;
import torronex.job.AD08Frako.DBAD08FrakoDevice;
import torronex.job.BacNet.BacNetJob;
import torronex.job.BacNet.DBBacNetDevice;
import torronex.job.BasicJob;
import torronex.job.DBDevice;
import torronex.job.EABox.DBEABoxDevice;
import torronex.job.EABox.EABoxJob;
import torronex.job.EBox.DBEBoxDevice;
import torronex.job.EBox.EBoxJob;
import torronex.job.EDL.DBEDLDevice;
import torronex.job.EDL.EDLJob;
import torronex.job.EHZ.DBEHZDevice;
import torronex.job.EHZ.EHZJob;
import torronex.job.ILon.DBILonDevice;
import torronex.job.ILon.ILonJob;
import torronex.job.JobControl;
import torronex.job.JobMain;
import torronex.job.JobMainWatchDog;
import torronex.job.JobStarterThread;
import torronex.job.SetEABoxJob;
import torronex.job.MBus.DBMBusDevice;
import torronex.job.MBus.MBusJob;
import torronex.job.MBusCynox.DBMBusCynoxDevice;
import torronex.job.MBusCynox.MBusCynoxJob;
import torronex.job.MSL.DBMSLDevice;
import torronex.job.MSL.MSLJob;
import torronex.job.MSL2.DBMSL2Device;
import torronex.job.MSL2.MSL2Job;
import torronex.job.MSL3.DBMSL3Device;
import torronex.job.MSL3.MSL3Job;
import torronex.job.ModBus.DBModBusDevice;
import torronex.job.ModBus.ModBusJob;
import torronex.job.OPC.DBOPCDevice;
import torronex.job.OPC.OPCJob;
import torronex.job.OptoLog.DBOptoLogDevice;
import torronex.job.OptoLog.OptoLogJob;
import torronex.job.SML.DBSMLDevice;
import torronex.job.SML.SMLJob;
import torronex.job.SV9.DBSV9Device;
import torronex.job.SV9.SV9Job;
import torronex.job.SV9.SV9ReadRelaisJob;
import torronex.job.SV9.SV9ReadSourceGroupJob;
import torronex.job.SV9.SV9SetRelaisJob;
import torronex.job.SV9.SV9SourceGroupJob;
import torronex.job.U1600.DBU1600Device;
import torronex.job.U1600.U1600Job;
import torronex.job.Vida.DBVidaDevice;
import torronex.job.Vida.VidaJob;
import torronex.job.Vida84.DBVida84Device;
import torronex.job.Vida84.Vida84Job;

import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.AddressBook.SourceGroup;
import frontoffice.Database.AddressBook.SourceObject;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Implements the job listener interfaces so that a running job writes its progress and errors
 * directly to this connection's writer.
 */
public class DataServer extends Thread implements WriteListener, ErrorListener, ReceiveListener, StateListener {

  private Socket            socket = null;
  PrintWriter               out    = null;
  /**
   * Device record of the current request; getFile reads its name, so a read, relay or relay-read
   * handler must have set it first.
   */
  DBDevice                  dbDevice = null;
  /**
   * Reset by each handler and set true by stateChanged on state type 10; nothing in this class
   * waits on it.
   */
  boolean                   jobReady = false;
  /**
   * Reset to zero by every write and writeError; not read in this class.
   */
  int                       jobWaitCount = 0;
  /**
   * Cleared by request type 3; startJob checks it in its port-wait loop and again before starting
   * the job.
   */
  boolean                   active = true;
  /**
   * Channels reserved by running source-group jobs, shared by all connections; within this class
   * every access holds the DataServer class lock.
   */
  public static ArrayList<GroupObject> groupObjectList = new ArrayList<GroupObject>();

  public DataServer( DataSocket dataSocket, Socket socket ) {
    super( "DataServer" );
    this.socket = socket;
    try
    {
      // A client that sends no CR within 130 s makes the read throw, so the general handler below
      // logs it and the finally block closes the socket.
      this.socket.setSoTimeout( 130000 );
    }
    catch ( SocketException e )
    {
      // If the timeout cannot be set, the failure is only printed and the connection carries on.
      e.printStackTrace();
    }
  }

  public void run() {
    BufferedReader in = null;
    try {
      in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
      String request = new String();
      // At most maxSize (100) chars are read per call, so the 4000-char buffer is never filled.
      char[] cbuf = new char[4000];
      int size = 0;
      int pos = 0;
      boolean ready = true;
      int maxSize = 100;

      out = new PrintWriter( socket.getOutputStream() );
      // The greeting is sent before anything is read, so the client knows when to send its
      // request.
      out.print("START\r\n");
      out.flush();

      ready = false;
      request = "";
      String line = "";

      // read until the first CR, the part before it is the request
      while ( ready == false && ( size = in.read( cbuf, 0, maxSize ) ) != -1 )
      {
        // Chunks accumulate until a CR arrives; e.g. reads "ab" then "c\rxyz" give line
        // "abc\rxyz", pos 3, request "abc". Text after the CR is dropped when the loop ends, and a
        // stream that closes before any CR handles no request.
        line += new String( cbuf, 0, size );
        // Only CR (13) ends a request; a request ended by LF alone is never recognised.
        pos = line.indexOf( 13 );
        if ( pos >= 0 )
        {
          request = line.substring( 0, pos );
          line = line.substring( pos + 1 );
          handleRequest( out, request );
          // Exactly one request is handled per connection; the loop then ends and finally closes
          // the socket.
          ready = true;
        }
      }
    }
    catch ( java.net.SocketException se )
    {
      // Socket-level failures, such as the peer resetting the connection, are only logged.
      System.err.println("DataServer : " + se.getMessage() );
      se.printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      String t = "";
      StackTraceElement[] m = e.getStackTrace();

      for ( StackTraceElement element : m )
      {
        t += "\n" + element.toString();
      }
    }
    finally
    {
      try
      {
        // Flushing here sends any output the handlers printed without flushing, such as the device
        // list or the RESTART reply.
        out.flush();
        out.close();
        in.close();
        socket.close();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unknown types write nothing and return; type 3 only clears active and starts no job.
   */
  public void handleRequest(PrintWriter out, String request) throws Exception {
     // Entries whose toRemove() is true are pruned before any handler checks whether a group is
     // free.
     clearGroupList();
     WebRequest r = new WebRequest(request);
     if ( r.getType() == 1 ) handleReadDevicedata( r );
     else if ( r.getType() == 99 ) handleTest( r );
     else if ( r.getType() == 4 ) handleSetRelais( r );
     else if ( r.getType() == 10 ) handleSetSourceGroupON( r );
     else if ( r.getType() == 11 ) handleSetSourceGroupOFF( r );
     else if ( r.getType() == 12 ) handleReadSourceGroup( r );
     else if ( r.getType() == 5 ) handleGetRelais( r );
     else if ( r.getType() == 2 ) handleGetDeviceList( out );
     else if ( r.getType() == 9999 ) handleRestart( out );
     else if ( r.getType() == 3 ) active = false;
  }

  /**
   * Replies at once, then a separate thread waits one second before restarting, so run normally
   * flushes the RESTART reply and closes the socket first.
   */
  public  void handleRestart(PrintWriter out)
  {
    out.print("RESTART\r\n");
     Thread t = new Thread()
     {
       public void run()
       {
          try
          {
            sleep(1000);
          }
          catch ( InterruptedException e )
          {
            e.printStackTrace();
          }
          JobMainWatchDog.restart();
       }
     };
     t.start();
  }

  /**
   * One line per device as trimmed name, semicolon, id; e.g. name " Meter 1 " with id 7 gives
   * "Meter 1;7\r\n".
   */
  public  void handleGetDeviceList( PrintWriter out ) {
    for ( BasicDevice d : BasicDevice.list() )
    {
      out.print(d.getName().trim()+";"+d.getDeviceID()+ "\r\n");
    }
  }

  /**
   * Picks the job class from the runtime type of the device record; the first matching branch
   * wins, and an unmatched type leaves job null so nothing runs. waitTime is in seconds: 200 by
   * default, 1800 for MSL3, AD08 and AD08Frako, 500 for ILon, and for Vida84 and U1600 a base plus
   * a device-computed span for the requested range.
   */
  public void handleReadDevicedata(WebRequest r) throws Exception {
    int waitTime = 200; // 200sec
    dbDevice = JobControl.getDBDevice( r.getID() );
    jobReady = false;
    BasicJob job = null;

    if       ( dbDevice instanceof DBABBDevice       ) job = new ABBJob(        (DBABBDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBEHZDevice       ) job = new EHZJob(        (DBEHZDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBSMLDevice       ) job = new SMLJob(        (DBSMLDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBEABoxDevice     ) job = new EABoxJob(      (DBEABoxDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBOptoLogDevice   ) job = new OptoLogJob(    (DBOptoLogDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBMSLDevice       ) {
      // MSL and EBox jobs read gaps when the request's data type is positive; MBus jobs take the
      // data type and channel to mark as given.
      job = new MSLJob(          (DBMSLDevice) dbDevice, r.getFrom(), r.getTill() );
      ( (MSLJob) job ).setReadGaps( r.getDataType() > 0 );
    }
    else if  ( dbDevice instanceof DBMSL2Device      ) job = new MSL2Job(       (DBMSL2Device) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBEDLDevice       ) job = new EDLJob(        (DBEDLDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBMSL3Device      ) {
      job = new MSL3Job(         (DBMSL3Device) dbDevice, r.getFrom(), r.getTill() );
      waitTime = 1800; // 30min
    }
    else if  ( dbDevice instanceof DBEBoxDevice      ) {
      job = new EBoxJob(         (DBEBoxDevice) dbDevice, r.getFrom(), r.getTill() );
      ((EBoxJob) job).setReadGaps( r.getDataType() > 0 );
    }
    else if  ( dbDevice instanceof DBSV9Device      ) job = new SV9Job(       (DBSV9Device) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBAD08Device     ) {
      job = new AD08Job(       (DBAD08Device) dbDevice, r.getFrom(), r.getTill() );
      waitTime = 1800; // 30min
    }
    else if  ( dbDevice instanceof DBAD08FrakoDevice ) {
      job = new AD08FrakoJob(  (DBAD08FrakoDevice) dbDevice, r.getFrom(), r.getTill() );
      waitTime = 1800; // 30min
    }
    else if  ( dbDevice instanceof DBMBusCynoxDevice ) {
      job = new MBusCynoxJob(    (DBMBusCynoxDevice) dbDevice, r.getFrom(), r.getTill() );
      ( (MBusCynoxJob) job ).setDataType( r.getDataType() );
      ( (MBusCynoxJob) job ).setChannelToMark( r.getChannelToMark() );
    }
    else if  ( dbDevice instanceof DBMBusDevice ) {
      job = new MBusJob(    (DBMBusDevice) dbDevice, r.getFrom(), r.getTill() );
      ( (MBusJob) job ).setDataType( r.getDataType() );
      ( (MBusJob) job ).setChannelToMark( r.getChannelToMark() );
    }
    else if  ( dbDevice instanceof DBModBusDevice   ) job = new ModBusJob(     (DBModBusDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBOPCDevice      ) job = new OPCJob(        (DBOPCDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBBacNetDevice   ) job = new BacNetJob(     (DBBacNetDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBILonDevice     ) {
      job = new ILonJob(        (DBILonDevice) dbDevice, r.getFrom(), r.getTill() );
      waitTime = 500;
    }
    else if  ( dbDevice instanceof DBVidaDevice      ) job = new VidaJob(       (DBVidaDevice) dbDevice, r.getFrom(), r.getTill() );
    else if  ( dbDevice instanceof DBVida84Device      ) {
      job = new Vida84Job(       (DBVida84Device) dbDevice, r.getFrom(), r.getTill() );
      waitTime = 300 + ((DBVida84Device) dbDevice).getWaitTime( r.getFrom(), r.getTill() );
    }
    else if  ( dbDevice instanceof DBU1600Device      ) {
      job = new U1600Job(       (DBU1600Device) dbDevice, r.getFrom(), r.getTill() );
      // E.g. if getWaitTime returns 100, the limit is 200 + 100 = 300 s.
      waitTime = 200 + ((DBU1600Device) dbDevice).getWaitTime( r.getFrom(), r.getTill() );
    }
    try
    {
      // Probes the database connection; the result is discarded and only a thrown exception
      // matters here.
      dbDevice.getDBDevice().getDBFactory().getAutoCommit();
    }
    catch ( Exception ex )
    {
      // A failed probe is reported to the client as text, but the job below is still started.
      write( this, "DB-Connection failed. " + ex.getMessage() + "\r\n");
      write( this, "dbDevice: " + dbDevice + "\r\n");

      // A null record reaches this point because the probe above then throws a
      // NullPointerException.
      if ( dbDevice != null )
      {
        write( this, "Factory: " + dbDevice.getDBDevice().getDBFactory() + "\r\n");
      }
      else
      {
        write( this, "Device not active or no channel for logging selected? \r\n");
      }
    }

    // Seconds become milliseconds as a long; e.g. 1800 * 1000L = 1,800,000 ms.
    if ( job != null ) startJob( job, waitTime * 1000L );
  }

  /**
   * SV9 devices get the relay index and value directly; EABox devices get the index as a bit mask,
   * e.g. index 3 gives 1 << 3 = 8. Other device types start no job.
   */
  public void handleSetRelais(WebRequest r) throws Exception
  {
    dbDevice = JobControl.getDBDevice( r.getID() );
    jobReady = false;
    BasicJob job = null;

    if       ( dbDevice instanceof DBSV9Device ) job = new SV9SetRelaisJob( (DBSV9Device) dbDevice, r.getDBUserID(), r.getRelaisIndex(), r.getRelaisValue() );
    else if  ( dbDevice instanceof DBEABoxDevice ) job = new SetEABoxJob( (DBEABoxDevice) dbDevice, r.getRelaisValue() ? SetEABoxJob.SET_RELAIS_ON : SetEABoxJob.SET_RELAIS_OFF, 1 << r.getRelaisIndex() );

    if ( job != null ) startJob( job, 200000 ); // 200 Sekunden
  }

  /**
   * Runs the group read job in its own thread and waits at most 100 s for it; unlike the ON/OFF
   * handlers it reserves no channels.
   */
  public void handleReadSourceGroup( WebRequest r ) throws Exception
  {
    SourceGroup sourceGroup = SourceGroup.get( JobControl.getDBFactory(), r.getID() );

    jobReady = false;
    SV9ReadSourceGroupJob groupJob = new SV9ReadSourceGroupJob( sourceGroup, r.getDBUserID() );
    groupJob.setWriteListener( this );
    groupJob.setErrorListener( this );
    groupJob.addStateListener( this );
    Thread t = new Thread( groupJob );


    t.start();
    t.join( 100000 );
    groupJob.removeStateListener( this );
    groupJob = null;
    t = null;
    System.gc();
  }

  /**
   * Linear search: a channel is busy if any reserved entry's channel equals it.
   */
  public static synchronized boolean channelIsFree( Channel channel )
  {
    boolean ret = true;

    for( GroupObject g : groupObjectList ) 
    {
      if ( g.getChannel().equals(channel) )
      {
        ret = false;
        break;
      }
    }
    return ret;
  }
  
  /**
   * Every sub-object is cast to SourceObject; a single busy channel makes the whole group busy,
   * and a group without sub-objects counts as free. The nested channelIsFree call relocks the same
   * class monitor, which Java allows.
   */
  public static synchronized boolean groupIsFree( SourceGroup sourceGroup )
  {
    boolean ret = true;
    AddressDataSource s = null;
    
    for ( DBObject o : sourceGroup.allSubObjects() )
    {
      s = ( (SourceObject) o ).getAddressDataSource();
      if ( !channelIsFree( s.getChannel() ) )
      {
        ret = false;
        break;
      }
    }
    return ret;
  }
  
  /**
   * Matches are collected first and removed afterwards, because removing from groupObjectList
   * while iterating it would throw ConcurrentModificationException.
   */
  public static synchronized void setGroupFree( SourceGroup sourceGroup )
  {
    AddressDataSource s = null;
    Channel channel = null;
    ArrayList<GroupObject> tempList = new ArrayList<GroupObject>();
    
    for ( DBObject o : sourceGroup.allSubObjects() )
    {
      s = ( (SourceObject) o ).getAddressDataSource();
      channel = s.getChannel();
      
      for( GroupObject g : groupObjectList ) 
      {
        if ( g.getChannel().equals(channel) )
        {
          tempList.add( g );
        }
      }
    }
    groupObjectList.removeAll( tempList );
  }
  
  
  
  /**
   * Walking backwards keeps the remaining indices valid after each removal, so no entry is
   * skipped.
   */
  public static synchronized void clearGroupList()
  {
    for ( int i = groupObjectList.size() - 1; i >= 0; i--)
    {
      if( groupObjectList.get(i).toRemove() )
      {
        groupObjectList.remove(i);
      }
    }  
  }
  
  public void handleSetSourceGroupON( WebRequest r ) throws Exception
  {
    SourceGroup sourceGroup = SourceGroup.get( JobControl.getDBFactory(), r.getID() );
    // A group with any reserved channel is refused with DS_BREAK instead of being switched.
    if ( groupIsFree( sourceGroup ) )
    {
      jobReady = false;
      SV9SourceGroupJob groupJob = new SV9SourceGroupJob( sourceGroup, r.getDBUserID(), true );
      runSourceGroupJob( sourceGroup, groupJob );
    }
    else
    {
      write( this, "DS_BREAK\r\n");
    }
  }

  public void handleSetSourceGroupOFF( WebRequest r ) throws Exception
  {
    SourceGroup sourceGroup = SourceGroup.get( JobControl.getDBFactory(), r.getID() );
    if ( groupIsFree( sourceGroup ) )
    {
      jobReady = false;
      SV9SourceGroupJob groupJob = new SV9SourceGroupJob( sourceGroup, r.getDBUserID(), false );
      runSourceGroupJob( sourceGroup, groupJob );
    }
    else
    {
      write( this, "DS_BREAK\r\n");
    }
  }

  /**
   * Reserves every channel of the group under the class lock, runs the job at maximum priority,
   * waits up to 100 s, then releases the channels.
   */
  public void runSourceGroupJob( SourceGroup sourceGroup, SV9SourceGroupJob groupJob )
  {
    AddressDataSource s = null;
    synchronized ( DataServer.class )
    {
      for ( DBObject o : sourceGroup.allSubObjects() )
      {
        s = ( (SourceObject) o ).getAddressDataSource();
        groupObjectList.add ( new GroupObject( s.getChannel() ) );
      }
    }

    groupJob.setWriteListener( this );
    groupJob.setErrorListener( this );
    groupJob.addStateListener( this );
    groupJob.setPriority( Thread.MAX_PRIORITY );
    // The group job is itself a Thread, so it is started and joined directly.
    groupJob.start();
    try
    {
      groupJob.join( 100000 );
    }
    catch ( InterruptedException e )
    {
      e.printStackTrace();
    }
    groupJob.removeStateListener( this );
    groupJob = null;
    groupJob = null;
    
    // The group's channels are released only after the join returns, whether or not the job has
    // finished.
    setGroupFree(sourceGroup);
    System.gc();
  }
  
  /**
   * Only SV9 devices have a relay-read job; for other types nothing runs and nothing is written.
   */
  public void handleGetRelais(WebRequest r) throws Exception
  {
    dbDevice = JobControl.getDBDevice( r.getID() );
    jobReady = false;
    BasicJob job = null;

    if ( dbDevice instanceof DBSV9Device )
    {
      job = new SV9ReadRelaisJob( (DBSV9Device) dbDevice, r.getDBUserID() );
    }
    if ( job != null ) startJob( job, 200000 ); // 200 Sekunden
  }

  /**
   * Writes four lines half a second apart, about 1.5 s in all, so a client can check that output
   * is streamed.
   */
  public void handleTest(WebRequest r) throws Exception
  {
    jobReady = false;
    write(this, "Test 1\r\n" );
    Thread.sleep(500);
    write(this, "Test 2\r\n" );
    Thread.sleep(500);
    write(this, "Test 3\r\n" );
    Thread.sleep(500);
    write(this, "Test READY\r\n" );
  }

  /**
   * Whether port-reader output is forwarded; startJob resets it to true for each job.
   */
  boolean                   writeComLog = true;

  /**
   * Attaches this object as the job's listener, waits for the job's port if a JobControl exists,
   * then runs the job in a JobStarterThread for at most waitTime ms.
   */
  public void startJob(BasicJob job, long waitTime) {
    writeComLog = true;
    
    BasicDevice d = job.getDevice();
    // Modem jobs hide the port readers' raw traffic from the client; see write.
    if((d!=null)&&(d.getPort()!=null)&&(d.getPort() instanceof Modem)) writeComLog = false;
    
    job.setWriteListener(this);
    job.setErrorListener(this);
    job.addStateListener(this);
    job.setNextTime( System.currentTimeMillis() - 1000 );

    JobMain jobMain = JobMain.getDefault();
    boolean portOK = true;

    if ( jobMain != null ) {
      JobControl jobControl = JobMain.getDefault().getJobControl();
      if ( jobControl != null ) {
        // Marked true while this thread polls for the port and set back to false afterwards.
        jobControl.setExternWait(true);
        int count = 0;
        
        Port p = job.getDevice().getPort();
        boolean checkPort = jobControl.checkPort( job );
        
        // At most 20 retries 2 s apart, about 40 s, each one telling the client why it waits;
        // clearing active ends the wait early.
        while( ( checkPort == false) && ( active ) && ( count++ < 20 ) ) {
          portOK = false;
          
          if(p != null)
          {
            if(p.getPortOwner() != null)
              write(this, "wait for port:" + p.getName() + " (in use by " + p.getPortOwner().getOwnerName() + ")\r\n");
            else
              write(this, "wait for port:" + p.getName() + "\r\n" );
          }
          else
          {
            write(this, "wait for port\r\n" );
          }
          
          checkPort = jobControl.checkPort( job );
          
          try
          {
            this.sleep( 2000 );
          }
          catch ( InterruptedException e )
          {
            e.printStackTrace();
          }
        }

        // portOK starts true and is only cleared inside the loop, so without a JobMain or
        // JobControl the job runs without any port check.
        if(checkPort) portOK = true;
        jobControl.setExternWait(false);
      }
    }

    if ( active ) {
      if ( portOK ) {
        JobStarterThread t = new JobStarterThread(job);

        t.start();

        try
        {
          // After the time limit the listeners are detached even if the job is still running, so
          // later job output no longer reaches this client.
          t.join( waitTime );
        }
        catch ( InterruptedException e )
        {
          e.printStackTrace();
        }

        job.removeListener();
        job.removeStateListener(this);
        job = null;
      }
      else {
        // When the port never became free the client gets "wait for port" followed by DS_READY;
        // only an inactive server answers DS_BREAK.
        write(this, "wait for port\r\n" );
      }
      write(this, "DS_READY\r\n" );
    }
    else {
      write(this, "DS_BREAK\r\n" );
    }
  }

  /**
   * State type 10 marks the job as finished.
   */
  public void stateChanged(int type) {
    if ( type == 10 ) jobReady = true;
  }

  /**
   * Creates the data folder under the work path if it is missing and returns a zip path there,
   * named with a year-pattern prefix plus the device name; dbDevice must be set.
   */
  public File getFile() {
    File file = null;

    file = new File(Toolbox.getWorkPath() + File.separator + "data");
    if ( file.exists() == false ) file.mkdir();

    file = new File(Toolbox.getWorkPath() + File.separator + "data" + File.separator + Toolbox.getCurrentTimeString("yyyy_") + dbDevice.getDevice().getName() + ".zip");
    return file;
  }

  /**
   * Makes line breaks visible: "a\r\n" becomes "a$#".
   */
  public String rep(String o) {
    String r = o.replace('\n', '#');
    r = r.replace( '\r', '$' );

    return r;
  }

  /**
   * Every output resets jobWaitCount; text from an IPortReader source is dropped while writeComLog
   * is false, and everything else is flushed at once.
   */
  @Override
  public void write(Object source, String text) {
    jobWaitCount = 0;
    if ( out != null ) {
      if ( writeComLog || ( (source instanceof IPortReader) == false ) ) { // Bei Modemabfragen keine Kommunikation der Portleser protokollieren
        out.write( text );
        out.flush();
      }
    }
  }

  /**
   * Errors are always forwarded regardless of source, and the error type is ignored.
   */
  @Override
  public void writeError(Object source, int type, String text) {
    jobWaitCount = 0;
    if ( out != null ) {
      out.write( text );
      out.flush();
    }
  }

  /**
   * Received bytes are ignored; only text callbacks reach the client.
   */
  @Override
  public void receive(byte[] data) {
  }
}
