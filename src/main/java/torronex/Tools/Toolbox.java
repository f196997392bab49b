/*
 * Static helpers grouped by concern. The time helpers wrap SimpleDateFormat with a new formatter
 * for each call and turn parse errors into 0. The text and file helpers fix ISO-8859-1 as the
 * program charset. exec runs an external command: it drains standard error on a second thread
 * while it reads standard output, then joins the two. The choosers share one choose method that
 * shows a modal open dialog.
 */
package torronex.Tools;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Common helpers of the program: time texts, work folder, file writers, external commands, file
 * operations, stored-password encoding, file choosers and OS checks.
 */
public final class Toolbox {

  /**
   * Default pattern of getTimeString(long), with seconds.
   */
  public static final String TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
  /** Prefix of a value that crypt has encoded; decrypt passes any other text through. */
  private static final String CRYPT_PREFIX = "PWD_";
  private static final String CRYPT_KEY = "TorroNexComServer";

  static int queueSize = 0;

  private Toolbox() {
  }

  // ---------------------------------------------------------------- time

  public static String getTimeString(long time) {
    return getTimeString(TIME_PATTERN, time);
  }

  public static String getTimeString(String pattern, long time) {
    // A new SimpleDateFormat for each call, since one instance is not safe to share between
    // threads.
    return new SimpleDateFormat(pattern).format(new Date(time));
  }

  public static String getTimeString(String pattern, Date date) {
    return new SimpleDateFormat(pattern).format(date);
  }

  public static String getCurrentTimeString(String pattern) {
    return getTimeString(pattern, System.currentTimeMillis());
  }

  public static String getGMTTimeString(String pattern, long time) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    // Formats in GMT whatever the default time zone is.
    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    return f.format(new Date(time));
  }

  /**
   * Reads a local time text; 0 when it cannot be read.
   */
  public static long getUTC(String text, String pattern) {
    return parse(text, pattern, null, true);
  }

  /**
   * Reads a time text as GMT; 0 when it cannot be read.
   */
  public static long getUTCGMT(String text, String pattern) {
    return parse(text, pattern, TimeZone.getTimeZone("GMT"), true);
  }

  /**
   * Like getUTC, but the text must be a valid date of the pattern (no 32nd day, no 13th month);
   * 0 otherwise.
   */
  public static long getUTCCheck(String text, String pattern) {
    return parse(text, pattern, null, false);
  }

  /**
   * lenient true lets SimpleDateFormat roll impossible fields over, so day 32 becomes a day of the
   * next month; false rejects them. Any failure, including a null text, returns 0, so callers test
   * for 0.
   */
  private static long parse(String text, String pattern, TimeZone zone, boolean lenient) {
    try {
      SimpleDateFormat f = new SimpleDateFormat(pattern);
      f.setLenient(lenient);
      if (zone != null) {
        f.setTimeZone(zone);
      }
      return f.parse(text.trim()).getTime();
    }
    catch (Exception e) {
      return 0;
    }
  }

  public static Calendar getGMTCalendar() {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
  }

  // ---------------------------------------------------------------- text

  /**
   * The charset of device texts and the program's files: one byte per character, so bytes
   * 0..255 pass through a String unchanged.
   */
  public static Charset getDefaultCharset() {
    return StandardCharsets.ISO_8859_1;
  }

  public static String nvl(String text) {
    return text == null ? "" : text;
  }

  /**
   * Rounds to three decimal places (removes the tails of floating point sums).
   */
  public static double round(double value) {
    // Example: 2.0004999 becomes 2000.4999, rounds to 2000 and gives 2.0. 0.1+0.2
    // (0.30000000000000004) gives 0.3. Halves round up, as Math.round does.
    return Math.round(value * 1000.0) / 1000.0;
  }

  /**
   * Encodes a password for a settings file: "PWD_" and two hex digits per byte, so the text holds
   * no '=', ';' or blank that the file readers split at.
   */
  public static String crypt(String text) {
    if (text == null) {
      return null;
    }
    // Each UTF-8 byte is XORed with the key byte at the same position, cycling through the key,
    // and written as two uppercase hex digits. A text of 3 bytes gives "PWD_" plus 6 hex digits.
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    byte[] k = CRYPT_KEY.getBytes(StandardCharsets.UTF_8);
    StringBuilder s = new StringBuilder(CRYPT_PREFIX);
    for (int i = 0; i < b.length; i++) {
      s.append(String.format("%02X", (b[i] ^ k[i % k.length]) & 0xFF));
    }
    return s.toString();
  }

  /**
   * Decodes a text of crypt; any other text (a password stored in plain) is returned unchanged.
   */
  public static String decrypt(String text) {
    if (text == null || !text.startsWith(CRYPT_PREFIX)) {
      return text;
    }
    try {
      String hex = text.substring(CRYPT_PREFIX.length()).trim();
      // With an odd hex length the last digit is ignored. A bad hex digit ends in the catch, which
      // returns the text unchanged.
      byte[] b = new byte[hex.length() / 2];
      byte[] k = CRYPT_KEY.getBytes(StandardCharsets.UTF_8);
      for (int i = 0; i < b.length; i++) {
        b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ k[i % k.length]);
      }
      return new String(b, StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      return text;
    }
  }

  public static String getStack() {
    StringBuilder s = new StringBuilder();
    StackTraceElement[] st = Thread.currentThread().getStackTrace();
    // Starting at 2 skips getStackTrace and getStack itself, so the first line is the caller.
    for (int i = 2; i < st.length; i++) {
      s.append(st[i].toString()).append("\r\n");
    }
    return s.toString();
  }

  public static String getStackText(Exception ex) {
    StringWriter w = new StringWriter();
    ex.printStackTrace(new PrintWriter(w));
    return w.toString();
  }

  public static void setQueueSize(int size) {
    queueSize = size;
  }

  // ---------------------------------------------------------------- paths and files

  /**
   * The work folder: C:\ProgramData\ComServerData, or ComServerData under user.home where
   * C:\ProgramData is absent. It is created when missing.
   */
  public static String getWorkPath() {
    String workPath = "C:" + File.separator + "ProgramData";
    if (!new File(workPath).exists()) {
      workPath = System.getProperty("user.home");
    }
    workPath = workPath + File.separator + "ComServerData";
    File f = new File(workPath);
    if (!f.exists()) {
      try {
        // mkdir creates only the last folder, and its parent is the base folder already checked to
        // exist.
        f.mkdir();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return workPath;
  }

  /**
   * The program folder (the process working directory).
   */
  public static String getCurrentPath() {
    return new File(System.getProperty("user.dir")).getAbsolutePath();
  }

  public static OutputStreamWriter getFileWriter(File file) throws IOException {
    return getFileWriter(file, false);
  }

  public static OutputStreamWriter getFileWriter(File file, boolean append) throws IOException {
    // Every writer uses ISO-8859-1, as getDefaultCharset does, not the platform default.
    return new OutputStreamWriter(new FileOutputStream(file, append), getDefaultCharset());
  }

  public static OutputStreamWriter getFileWriter(String fileName) throws IOException {
    return getFileWriter(new File(fileName), false);
  }

  public static OutputStreamWriter getFileWriter(String fileName, boolean append) throws IOException {
    return getFileWriter(new File(fileName), append);
  }

  public static synchronized File rename(File oldFile, String name) {
    File ret = new File(name);
    // The result of renameTo is not checked; the new File is returned whether or not the rename
    // happened.
    oldFile.renameTo(ret);
    return ret;
  }

  /**
   * Moves a file; copies and deletes where a rename is not possible (other drive).
   */
  public static boolean moveFile(String from, String to) {
    File source = new File(from);
    File target = new File(to);
    // Target folders are created first, since renameTo into a missing folder fails.
    if (target.getParentFile() != null) {
      target.getParentFile().mkdirs();
    }
    boolean ret = source.renameTo(target);
    // Example, a move to another drive: renameTo returns false, copy succeeds and the source is
    // deleted, and the result is that of the delete. If copy fails, the result is false and the
    // source stays.
    if (!ret && copy(source, target)) {
      ret = source.delete();
    }
    return ret;
  }

  /**
   * Copies a file (the target folder is created); false when it fails.
   */
  public static boolean copy(File source, File target) {
    if (target.getParentFile() != null) {
      target.getParentFile().mkdirs();
    }
    // try-with-resources closes both streams, also on failure.
    try (InputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(target)) {
      byte[] buffer = new byte[8192];
      int read = 0;
      // A read into a non-empty buffer returns at least one byte or -1, so > 0 ends the loop only
      // at the end of the stream.
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
      return true;
    }
    catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Lets every user read and write the file (files in the shared work folder).
   */
  public static void grantRights(File file) {
    try {
      if (file.exists()) {
        // ownerOnly false grants the right to all users; the boolean results are not checked.
        file.setReadable(true, false);
        file.setWritable(true, false);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // ---------------------------------------------------------------- host and commands

  public static InetAddress getHost() throws UnknownHostException {
    return InetAddress.getLocalHost();
  }

  /**
   * Runs a command and returns its output (standard output, then standard error, lines joined
   * with CRLF, trimmed). The command is split at spaces; '#' in a part stands for a space (paths
   * with spaces). A '<' after the first character sends the named file to standard input.
   */
  public static String exec(String cmd) throws IOException {
    // Only a '<' after position 0 means redirection. Example: "run#me.exe -a < in.txt" runs the
    // arguments "run me.exe" and "-a", with in.txt as standard input.
    int index = cmd.indexOf("<");
    String pipe = null;
    if (index > 0) {
      pipe = cmd.substring(index + 1).trim();
      cmd = cmd.substring(0, index).trim();
    }
    MyTokenizer t = new MyTokenizer(cmd, " ");
    ArrayList<String> l = new ArrayList<String>();
    for (String s : t.values()) {
      // Empty parts from repeated spaces are skipped.
      if (s.length() > 0) {
        l.add(s.replace('#', ' '));
      }
    }
    Process process = null;
    if (pipe != null) {
      process = new ProcessBuilder(l).redirectInput(new File(pipe)).start();
    }
    else {
      process = new ProcessBuilder(l).start();
    }
    // Both streams are read in the platform default charset.
    BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
    BufferedReader errbr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
    StringBuffer errOutput = new StringBuffer();
    // Output lines are trimmed and joined with CRLF. Error lines come after all of the output, not
    // mixed in.
    Thread errReader = readLinesAside(errbr, errOutput);
    String line;
    String lastOutput = "";
    while ((line = br.readLine()) != null) {
      lastOutput += line.trim() + "\r\n";
    }
    try {
      // The join comes before errOutput is used, so every error line is in. An interrupt is
      // flagged again on the thread, and the lines gathered so far are used.
      errReader.join();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    lastOutput += errOutput.toString();
    return lastOutput.trim();
  }

  /**
   * Reads a command's standard error on a thread of its own, so it cannot fill up and block the
   * command while its standard output is read. Each line is trimmed and followed by CRLF in lines;
   * join the returned thread before using them.
   */
  public static Thread readLinesAside(BufferedReader reader, StringBuffer lines) {
    Thread t = new Thread(() -> {
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          lines.append(line.trim()).append("\r\n");
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    });
    // A daemon thread, so a reader still blocked does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
    return t;
  }

  /**
   * Reads a command's output stream on a thread of its own and hands each chunk to sink as it
   * arrives, so the stream cannot fill up and block the command; join the returned thread.
   */
  public static Thread readChunksAside(InputStream in, Consumer<String> sink) {
    Thread t = new Thread(() -> {
      byte[] data = new byte[1028];
      int n;
      try {
        // Reads until -1, the end of the stream, and skips zero-length reads. Unlike
        // readLinesAside, this thread is not a daemon.
        while ((n = in.read(data, 0, data.length)) > -1) {
          if (n > 0) {
            sink.accept(new String(data, 0, n));
          }
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    });
    t.start();
    return t;
  }

  // ---------------------------------------------------------------- OS

  public static boolean isLinux() {
    // Substring match on os.name, ignoring case.
    return System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0;
  }

  private static boolean isWindows() {
    return System.getProperty("os.name").toLowerCase().startsWith("windows");
  }

  /**
   * Windows 8 or later (version 6.2 and up), where the program's data live in the work folder.
   */
  public static boolean isWin8() {
    if (!isWindows()) {
      return false;
    }
    try {
      // os.version "6.1" gives false, while "6.2" and "10.0" give true. A version that cannot be
      // parsed gives false.
      MyTokenizer t = new MyTokenizer(System.getProperty("os.version"), ".");
      int major = t.getInt(0);
      int minor = t.size() > 1 ? t.getInt(1) : 0;
      return major > 6 || (major == 6 && minor >= 2);
    }
    catch (Exception e) {
      return false;
    }
  }

  public static boolean isWindowsXP() {
    // Substring match: any os.name containing "xp" counts.
    return System.getProperty("os.name").toLowerCase().indexOf("xp") >= 0;
  }

  /**
   * Windows: the session query of "net" works only with administrator rights. Elsewhere: the
   * program folder is writable.
   */
  public static boolean isAdmin() {
    if (isWindows()) {
      try {
        // The output is read to its end before waitFor, so the command cannot block on a full
        // pipe. Exit code 0 gives true, and any failure to start gives false.
        Process p = new ProcessBuilder("net", "session").start();
        p.getInputStream().readAllBytes();
        return p.waitFor() == 0;
      }
      catch (Exception e) {
        return false;
      }
    }
    // On other systems the answer is whether the working directory is writable.
    return new File(getCurrentPath()).canWrite();
  }

  // ---------------------------------------------------------------- choosers

  /**
   * Lets the user pick a file; its path, or null when cancelled.
   */
  public static String selectFile(Component parent, String startDir) {
    return choose(parent, startDir, JFileChooser.FILES_ONLY, null);
  }

  /**
   * Lets the user pick an Excel file (*.xls); its path, or null when cancelled.
   */
  public static String selectExcelFile(Component parent, String startDir) {
    return choose(parent, startDir, JFileChooser.FILES_ONLY,
        new FileNameExtensionFilter("Excel (*.xls)", "xls"));
  }

  /**
   * Lets the user pick a folder; its path, or "" when cancelled.
   */
  public static String selectDir(Component parent, String startDir) {
    String ret = choose(parent, startDir, JFileChooser.DIRECTORIES_ONLY, null);
    // Unlike selectFile, a cancel gives "" instead of null.
    return ret == null ? "" : ret;
  }

  private static String choose(Component parent, String startDir, int mode,
      FileNameExtensionFilter filter) {
    // A null startDir opens the chooser in the user's default folder.
    JFileChooser chooser = new JFileChooser(startDir);
    chooser.setFileSelectionMode(mode);
    if (filter != null) {
      chooser.setFileFilter(filter);
    }
    // Returns only when the dialog closes; only an approved choice with a selected file gives a
    // path.
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION
        && chooser.getSelectedFile() != null) {
      return chooser.getSelectedFile().getAbsolutePath();
    }
    return null;
  }
}
