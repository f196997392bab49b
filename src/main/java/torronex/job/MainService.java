/*
 * Runs as a service under the Java Service Wrapper: main hands an instance to WrapperManager,
 * which calls start, stop and controlEvent. start picks one job by marker files, with the EA box
 * file taking precedence over the MSL file and the watchdog as the fallback. stop only ends the
 * time sync thread that start may have created.
 */
package torronex.job;

import torronex.Config;
import torronex.Debug;
import torronex.Main;
import torronex.Tools.Toolbox;
import torronex.job.EABox.JobDaily;
import torronex.job.MSLFile.MSLFileJobDaily;
import torronex.job.SyncTime.SyncTimeJob;

import java.io.File;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class MainService implements WrapperListener {
    private IServiceable m_app;

    /**
     * Set only on the watchdog path when time sync is enabled; stop checks it for null.
     */
    SyncTimeJob syncTimeJob=null;
    
    private MainService() {
    }

    public Integer start(String[] args) {
        //Start from Background
        Debug.init();
        File eaBoxInit=new File("initeabox.txt");
        File mslInit=new File("initmsl.txt");        
        // Stays null when the chosen job starts; under the wrapper's contract, null means keep
        // running, while a number is taken as the exit code.
        Integer ret=null;
        Main.setService(true);
        try {
            // The log folder lives under the work path, while the marker files are resolved
            // relative to the process's working directory.
            File logFolder = new File(Toolbox.getWorkPath() + File.separator + "log");
            if (!logFolder.exists()) {
                logFolder.mkdir();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        if (eaBoxInit.exists()) {
            m_app = new JobDaily(); //EABoxJob
            try {
                m_app.startService();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Any startup failure of the chosen job yields the same code, 3322.
                ret=new Integer(3322);
            }
        }
        else if (mslInit.exists()) {
            m_app = new MSLFileJobDaily();
            try {
                m_app.startService();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                ret=new Integer(3322);
            }
        } else {
            if (Config.getDefault().isTimeSyncActive()) {
                syncTimeJob = new SyncTimeJob();
                syncTimeJob.start();
            }

            m_app = new JobMainWatchDog();
            try {
                m_app.startService();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                ret=new Integer(3322);
            }
        }

        return ret;
    }

    public int stop(int exitCode) {
        //Stopp im Hintergrund
        if (syncTimeJob!=null) {
            syncTimeJob.stopIt();
        }
        return exitCode;
    }

    public void controlEvent(int event) {
        //Steuerung aus der Konsole
        if (!WrapperManager.isControlledByNativeWrapper()) {
            // Only reacts when running in a console without the native wrapper; there, Ctrl-C,
            // close and shutdown events stop the JVM with code 0.
            if (event == WrapperManager.WRAPPER_CTRL_C_EVENT ||
                event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT ||
                event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT) {

                WrapperManager.stop(0);
            }
        }
    }

    public static void main(String args[]) {
        WrapperManager.start(new MainService(), args);
    }
}
