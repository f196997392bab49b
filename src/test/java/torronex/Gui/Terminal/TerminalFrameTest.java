package torronex.Gui.Terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Gui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Terminal of the main window on a TCP port chosen in its menu (kept in terminal.cfg): typed keys
 * go out and the answer is shown; a command stored in the command dialog (as hex) is sent with Alt+0 and its answer
 * goes to the target file; the hex view is kept in terminal.cfg.
 */
class TerminalFrameTest {

  /**
   * An exception from the Callable is wrapped in a RuntimeException, which invokeAndWait reports
   * as an InvocationTargetException.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    Object[] o = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        o[0] = c.call();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    @SuppressWarnings("unchecked") T t = (T) o[0];
    return t;
  }

  /**
   * Adds every match at any depth to found, in component order.
   */
  static <T> List<T> find(Container c, Class<T> type, List<T> found) {
    for (Component x : c.getComponents()) {
      if (type.isInstance(x)) found.add(type.cast(x));
      if (x instanceof Container) find((Container) x, type, found);
    }
    return found;
  }

  /**
   * Polls up to 100 times at 100 ms and returns the first showing window of the type.
   */
  static <T extends Window> T window(Class<T> type) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (type.isInstance(w) && w.isShowing()) return type.cast(w);
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  static AbstractButton button(Container c, String text) {
    for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<>())) {
      if (text.equals(b.getText())) return b;
    }
    throw new AssertionError("no button " + text);
  }

  /** A key typed on the terminal screen, as the screen's key listener gets it. */
  static void type(TerminalPanel p, char c) throws Exception {
    // Calls keyTyped on every key listener of the first HexPane directly instead of posting the
    // event, so keyboard focus does not matter.
    edt(() -> {
      HexPane pane = find(p.getMainPanel(), HexPane.class, new ArrayList<>()).get(0);
      for (KeyListener l : pane.getKeyListeners()) {
        l.keyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
      }
      return null;
    });
  }

  static String screen(TerminalPanel p) throws Exception {
    return edt(() -> find(p.getMainPanel(), HexPane.class, new ArrayList<>()).get(0).getText());
  }

  /**
   * readNBytes blocks until n bytes or end of stream arrive, within the socket's 10 s timeout, and
   * ISO-8859-1 turns each byte into one char.
   */
  static String read(InputStream in, int n) throws Exception {
    byte[] b = in.readNBytes(n);
    return new String(b, "ISO-8859-1");
  }

  @Test
  void sendsTypedKeysAndStoredCommandsAndShowsTheAnswer() throws Exception {
    Path home = Files.createTempDirectory("terminal");
    System.setProperty("user.home", home.toString());
    Path target = home.resolve("antwort.txt");
    try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      MainFrame main = edt(() -> new MainFrame());
      edt(() -> {
        main.jMITerminal_actionPerformed(null);
        return null;
      });
      TerminalFrame frame = window(TerminalFrame.class);
      TerminalPanel p = frame.getTerminalPanel();

      // the port chosen in the menu is kept in terminal.cfg
      SwingUtilities.invokeLater(() -> frame.jMIPort_actionPerformed(null));
      JOptionPane choice = find(window(JDialog.class), JOptionPane.class, new ArrayList<>()).get(0);
      edt(() -> {
        find(choice, JTextField.class, new ArrayList<>()).get(0).setText("127.0.0.1:" + device.getLocalPort());
        choice.setValue(JOptionPane.OK_OPTION);
        return null;
      });
      // Polls until terminal.cfg holds the port. The full expected content includes Porttype=3 and
      // the hex view off.
      for (int i = 0; i < 50 && !Files.readString(TerminalPara.getOptionFile().toPath()).contains("127"); i++) Thread.sleep(100);
      assertEquals("Portname=127.0.0.1:" + device.getLocalPort() + "\r\nPorttype=3\r\nBaud=9600\r\nBit=8\r\nParity=0\r\nHexMode=false\r\n",
          Files.readString(TerminalPara.getOptionFile().toPath()));
      edt(() -> {
        p.getOpenButton().doClick();
        return null;
      });
      // The connection is accepted only after "open", so the terminal connects when it is opened.
      try (Socket s = device.accept()) {
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();

        // a typed key goes out (Enter as CR), the answer is shown
        type(p, 'T');
        assertEquals("T", read(in, 1));
        out.write("ok".getBytes());
        for (int i = 0; i < 50 && !screen(p).contains("ok"); i++) Thread.sleep(100);
        // The screen shows the typed key followed by the answer.
        assertEquals("Tok", screen(p));
        type(p, '\n');
        // A typed newline goes out as a single CR.
        assertEquals("\r", read(in, 1));

        // command Alt+0 stored in the command dialog as hex, with a target file for the answer
        edt(() -> {
          frame.jMICommand_actionPerformed(null);
          return null;
        });
        CommandDialog d = window(CommandDialog.class);
        edt(() -> {
          // Fills the first command slot in the dialog: the hex text must go out as the three
          // bytes asserted below, the second text field names the answer's target file, and
          // "beenden" closes the dialog.
          find(d, JList.class, new ArrayList<>()).get(0).setSelectedIndex(0);
          find(d, JTextArea.class, new ArrayList<>()).get(0).setText("56 3F 0d");
          button(d, "HEX").doClick();
          find(d, JTextField.class, new ArrayList<>()).get(1).setText(target.toString());
          button(d, CommandDialog.res.getString("beenden")).doClick();
          return null;
        });
        CommandHandler.defaultOption = null; // read again from terminalcommand.cfg
        edt(() -> {
          // Finds the action bound to Alt+0 in the panel's WHEN_IN_FOCUSED_WINDOW input map and
          // runs it with notifyAction, so no focus or real key press is needed.
          KeyStroke alt0 = KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.ALT_DOWN_MASK);
          Object key = p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(alt0);
          KeyEvent e = new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_0, '0');
          SwingUtilities.notifyAction(p.getActionMap().get(key), alt0, e, p, e.getModifiersEx());
          return null;
        });
        assertEquals("V?\r", read(in, 3));
        out.write("12.5 kWh".getBytes());
        // the file is made first, the answer written into it afterwards
        for (int i = 0; i < 50 && (!Files.exists(target) || Files.size(target) == 0); i++) Thread.sleep(100);
        assertEquals("12.5 kWh", Files.readString(target));

        // hex view: stored for the next start, the answer shown as hex
        edt(() -> {
          button(p, "Hex").doClick();
          return null;
        });
        // Pressing "Hex" stores HexMode=true at once.
        assertTrue(Files.readString(TerminalPara.getOptionFile().toPath()).contains("HexMode=true"));
        type(p, 'A');
        assertEquals("A", read(in, 1));
        out.write(new byte[] {0x06});
        for (int i = 0; i < 50 && !screen(p).contains("06"); i++) Thread.sleep(100);
        // Each byte appears as a space and two hex digits, first the typed key and then the
        // answer, and the earlier text is no longer shown.
        assertEquals(" 41 06", screen(p));

        edt(() -> {
          button(p, CommandDialog.res.getString("beenden")).doClick();
          return null;
        });
        // "beenden" closes the port, after which the server side reads end of stream.
        assertTrue(p.port.isClosed());
        assertEquals(-1, in.read());
      }
      edt(() -> {
        main.dispose();
        return null;
      });
    }
  }

  @Test
  void settingsOfAModemThatIsNotThereAreKeptWhenTheTerminalOpens() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("terminal").toString());
    // Clears the cached options and option file so that getOptionFile is worked out again for this
    // test's home.
    TerminalPara.terminalPara = null;
    TerminalPara.optionFile = null;
    // Port type 2 with a modem name; opening the terminal must leave this file exactly as written.
    String settings = "Portname=Modem Halle\r\nPorttype=2\r\nBaud=19200\r\nBit=7\r\nParity=2\r\nHexMode=false\r\n";
    Files.writeString(TerminalPara.getOptionFile().toPath(), settings);
    try {
      MainFrame main = edt(() -> new MainFrame());
      edt(() -> {
        main.jMITerminal_actionPerformed(null);
        return null;
      });
      TerminalFrame frame = window(TerminalFrame.class);
      assertEquals(settings, Files.readString(TerminalPara.getOptionFile().toPath()));
      edt(() -> {
        frame.dispose();
        main.dispose();
        return null;
      });
    }
    finally {
      // Cleared again so that later tests do not keep this home's settings.
      TerminalPara.terminalPara = null;
      TerminalPara.optionFile = null;
    }
  }
}
