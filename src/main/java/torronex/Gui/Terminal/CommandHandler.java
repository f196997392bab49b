/*
 * Holds the terminal commands by Integer index in one shared instance. That instance is loaded
 * from "terminalcommand.cfg" in the "comserver" folder under the user's home directory the first
 * time getDefault is called, and is written back by write. getCommand creates any command that is
 * missing, so callers get a non-null command for every index.
 */
package torronex.Gui.Terminal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public final class CommandHandler implements Serializable {

    private static final long serialVersionUID = 6900969996621875180L;

    /**
     * Static fields are not serialized, so the cached path and the shared instance stay out of the
     * written file.
     */
    static File optionFile = null;

    protected static CommandHandler defaultOption = null;

    protected HashMap<Integer, TerminalCommand> map = new HashMap<Integer, TerminalCommand>();

    protected CommandHandler() {

    }

    /**
     * Gibt die Standard Optionen zurück und liest diese falls vorhanden
     * @return Die Standard- bzw. globale Einstellungen
     */
    public static CommandHandler getDefault() {
        // On the first call the file is read. If the file is missing or cannot be read, an empty
        // handler is used instead.
        if (defaultOption == null) {
            readDefaultOption();
            if (defaultOption == null) {
                defaultOption = new CommandHandler();
            }
        }
        return defaultOption;
    }

    /**
     * Gibt die Datei mit den Einstellungen zurück, legt das Verzeichnis bei Bedarf an
     * @return Die Datei
     */
    public static File getOptionFile() {
        if (optionFile == null) {
            // mkdir creates only the last level, the "comserver" folder inside the home directory.
            File f = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "comserver");
            if (!f.exists())
                f.mkdir();
            optionFile = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "comserver"
                    + System.getProperty("file.separator") + "terminalcommand.cfg");
        }
        return optionFile;
    }

    /**
     * Schreibt die Optionen in eine Datei
     */
    public void write() {
        ObjectOutputStream out;
        try {
            // The whole object, map included, is serialized. A TerminalCommand that is not
            // Serializable makes writeObject throw, and the exception is only printed.
            out = new ObjectOutputStream(new FileOutputStream(getOptionFile()));
            out.writeObject(this);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Liest die Standard Einstellungen. Falls die Datei nicht gelesen werden kann,
     * wird diese gelöscht
     */
    protected static void readDefaultOption() {
        ObjectInputStream in;
        try {
            // Any failure, such as a damaged file or an incompatible class, deletes the file.
            // defaultOption then stays null, so getDefault starts with an empty handler.
            if (getOptionFile().exists()) {
                in = new ObjectInputStream(new FileInputStream(getOptionFile()));
                defaultOption = (CommandHandler)in.readObject();
            }
        } catch (Exception e) {
            if (getOptionFile().exists()) {
                getOptionFile().delete();
            }

        }
    }

    /**
     * Passing null removes the entry for that index.
     */
    public void setCommand(Integer index, TerminalCommand value) {
        if (value != null)
            map.put(index, value);
        else
            map.remove(index);
    }

    /**
     * A missing index gets a new TerminalCommand(index), and it is stored right away so that the
     * next write includes it. For example, the first getCommand(12) creates and keeps the command
     * for "ALT C".
     */
    public TerminalCommand getCommand(Integer index) {
        TerminalCommand ret = map.get(index);
        if (ret == null) {
            ret = new TerminalCommand(index);
            map.put(index, ret);
        }
        return ret;
    }
}
