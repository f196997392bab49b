/*
 * A small standalone Swing window that turns bytes typed as space-separated hex into a formatted
 * date and time. Enter in the bytes field or the Calc button calls calc. A 13-character input, or
 * 14 ending in L, goes to calcTimeLong; otherwise the selected radio button picks the converter.
 * Default mode reads a big-endian second count from January 1 of the year field; the MBus modes
 * decode a 4- or 3-byte date through MBusParser. Each converter writes its result into the time
 * field, and widgets sit at absolute bounds on a null layout.
 */
package torronex.Gui.Common;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Tools.Toolbox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ByteTimeFrame
    extends JFrame {
  private JLabel jahrLabel;
  private RTIntField jTFTimeBase;
  JTextField jTFBytes = new JTextField();
  JTextField jTFTime = new JTextField();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JButton jBEnd = new JButton();
  /**
   * Start year for the second count in calcTime, read again from the year field on each call.
   */
  int timeBase = 1970;
  private JRadioButton rbDefault;
  private JRadioButton rbMBusDateTime;

  /**
   * Holds all three mode radios so at most one is selected; filled in init.
   */
  ButtonGroup group = new ButtonGroup();
  protected final JButton bCalc = new JButton("Calc");
  protected final JRadioButton rbMBusDate = new JRadioButton("MBus-Date");

  public ByteTimeFrame(){
    // jbInit must run first: it creates jTFTimeBase through getJTFTimeBase, and the next line
    // dereferences that field.
    try {
      jbInit();
      jTFTimeBase.setValue(timeBase);
      getContentPane().add(getRbDefault());
      getContentPane().add(getRbMBusDateTime());
      bCalc.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          calc();
        }
      });
      bCalc.setBounds(222, 40, 67, 23);
      getContentPane().add(bCalc);
      rbMBusDate.setBounds(148, 134, 133, 23);
      getContentPane().add(rbMBusDate);
      // init selects Default, so calc always finds a selected mode.
      init();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void init(){
    group.add(getRbDefault());
    group.add(getRbMBusDateTime());
    group.add(rbMBusDate);
    getRbDefault().setSelected(true);
  }

  private void jbInit() throws Exception {
    // With a null layout every component needs the explicit bounds set here or in its getter.
    this.getContentPane().setLayout(null);
    jTFBytes.addKeyListener(new ByteTimeFrame_jTFBytes_keyAdapter(this));
    jLabel1.setText("Bytes:");
    jLabel1.setBounds(new Rectangle(44, 12, 168, 19));
    jLabel2.setText("Zeit:");
    jLabel2.setBounds(new Rectangle(44, 146, 190, 23));
    jBEnd.setBounds(new Rectangle(109, 220, 142, 27));
    jBEnd.setText("Beenden");
    jBEnd.addActionListener(new ByteTimeFrame_jBEnd_actionAdapter(this));
    this.getContentPane().add(jBEnd, null);
    jTFBytes.setBounds(new Rectangle(44, 38, 168, 26));
    jTFTime.setBounds(new Rectangle(44,175,209,26));
    this.getContentPane().add(jLabel2);
    this.getContentPane().add(jLabel1, null);
    this.getContentPane().add(jTFTime);
    this.getContentPane().add(jTFBytes);
    this.getContentPane().add(getJTFTimeBase());
    this.getContentPane().add(getJahrLabel());
  }

  public static void main(String[] args) {
    ByteTimeFrame bytetimeframe = new ByteTimeFrame();
    bytetimeframe.setBounds(150,100,500,500);
    bytetimeframe.setVisible(true);
	}

  public void jTFBytes_keyPressed(KeyEvent e) {
    // Enter runs the same dispatch as the Calc button.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) calc();
  }

  public void calc(){
    // Only the length is checked, not the digits; e.g. "1600000000000" (13 chars) or
    // "1600000000000L" (14) go to calcTimeLong, while "00 00 01 00" (11 chars) goes to the radio
    // choice.
    if(jTFBytes.getText().length() == 13 || (jTFBytes.getText().length() == 14 && jTFBytes.getText().toUpperCase().endsWith("L"))){
      calcTimeLong();
    }
    else{
      if(getRbDefault().isSelected()){
        calcTime();
      }
      else if(getRbMBusDateTime().isSelected()){
        calcMBusDateTime();
      }
      else if(rbMBusDate.isSelected()){
        calcMBusDate();
      }
    }
  }

  public void jBEnd_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  public void calcMBusDateTime() {
    String hex = jTFBytes.getText().trim();
    StringTokenizer s = new StringTokenizer(hex," ");
    String h = null;
    long t = 0;
    byte[] b = new byte[4];
    // Reads up to four tokens into b; missing ones stay 0 and extras are ignored. A token that
    // isn't hex makes Integer.decode throw a NumberFormatException, which is not caught here.
    for(int i = 0;s.hasMoreTokens() && i < 4;i++){
      h = s.nextToken();
      b[i] = BitTool.convertToByte(Integer.decode("0x" + h).intValue());
    }

    // sample telegram, only needed to construct the parser
    String pt = "68 56 56 68 08 09 72 90 12 00 14 77 04 14 07 E0 " +
        "10 00 00 0C 78 90 12 00 14 0D 7C 08 44 49 20 2E 74 73 75 63 0A " +
        "30 30 30 30 30 30 30 30 30 30 04 6D 35 0A 0A 23 02 7C 09 65 6D " +
        "69 74 20 2E 74 61 62 03 0E 04 13 06 85 0E 00 04 93 7F 00 00 00 " +
        "00 44 13 66 4D 0E 00 0F 00 00 1F C3 16";

    byte[] bd = BitTool.getBytesFromHex(pt);
    MBusParser parser = new MBusParser(0,bd);
    // Passes bytes 0 to 3 to the parser's getDate and shows the result with seconds.
    String st = Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss",parser.getDate(b,0,4,false));
    jTFTime.setText(st);
  }


  public void calcMBusDate() {
    String hex = jTFBytes.getText().trim();
    StringTokenizer s = new StringTokenizer(hex," ");
    String h = null;
    long t = 0;
    byte[] b = new byte[4];
    // Reads tokens exactly as calcMBusDateTime does, but only length 3 is passed on below.
    for(int i = 0;s.hasMoreTokens() && i < 4;i++){
      h = s.nextToken();
      b[i] = BitTool.convertToByte(Integer.decode("0x" + h).intValue());
    }

    // sample telegram, only needed to construct the parser
    String pt = "68 56 56 68 08 09 72 90 12 00 14 77 04 14 07 E0 " +
        "10 00 00 0C 78 90 12 00 14 0D 7C 08 44 49 20 2E 74 73 75 63 0A " +
        "30 30 30 30 30 30 30 30 30 30 04 6D 35 0A 0A 23 02 7C 09 65 6D " +
        "69 74 20 2E 74 61 62 03 0E 04 13 06 85 0E 00 04 93 7F 00 00 00 " +
        "00 44 13 66 4D 0E 00 0F 00 00 1F C3 16";

    byte[] bd = BitTool.getBytesFromHex(pt);
    MBusParser parser = new MBusParser(0,bd);
    // Date-only pattern, unlike calcMBusDateTime.
    String st = Toolbox.getTimeString("dd.MM.yyyy",parser.getDate(b,0,3,false));
    jTFTime.setText(st);
  }


  public void calcTime() {
    timeBase = jTFTimeBase.getInt();
    String hex = jTFBytes.getText().trim();
    StringTokenizer s = new StringTokenizer(hex," ");
    String h = null;
    long t = 0;
    int p = 0;
    while(s.hasMoreTokens()){
      h = s.nextToken();
      int i = Integer.decode("0x" + h).intValue();
      // Big-endian: token p is weighted 256^(3-p), so the first token is the most significant of
      // four. For example, "00 00 01 00" gives 256 and "01" alone gives 16777216. A fifth token
      // gets a fractional weight, and the compound assignment truncates the sum back to long.
      t += (i * Math.pow(256, 3-p));
      p++;
    }
    // Starts at local midnight on January 1 of the chosen year, with every field reset so the
    // current time doesn't leak in; e.g. 256 seconds with base 1970 shows 01.01.1970 00:04:16.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR,timeBase);
    c.set(Calendar.MONTH,0);
    c.set(Calendar.DATE,1);
    c.set(Calendar.HOUR_OF_DAY,0);
    c.set(Calendar.MINUTE,0);
    c.set(Calendar.SECOND,0);
    c.set(Calendar.MILLISECOND,0);
    // add in two steps so the seconds fit into an int
    if (t > 2000000000){
      int t1 = (int)(t - 2000000000);
      c.add(Calendar.SECOND, t1);
      c.add(Calendar.SECOND, 2000000000);
    }else{
      c.add(Calendar.SECOND, (int)t);
    }
    String st = Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss",c.getTime());
    jTFTime.setText(st);
  }

  public void calcTimeLong() {
    try{
      String s = jTFBytes.getText().trim();
      // Strips a trailing L or l, as in a Java long literal.
      if(s.toUpperCase().endsWith("L")) s = s.substring(0,s.length()-1);

      // Parsed as a decimal long; a parse failure is printed and the time field keeps its old
      // text.
      long t = Long.parseLong(s);
      String st = Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss",t);
      jTFTime.setText(st);
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Created lazily; the call in jbInit creates and places it, and later calls return the same
   * field.
   */
  protected RTIntField getJTFTimeBase() {
    if (jTFTimeBase == null)
    {
      jTFTimeBase = new RTIntField();
      jTFTimeBase.addKeyListener(new JTFTimeBaseKeyListener());
      jTFTimeBase.setBounds(44,98,79,20);
    }
    return jTFTimeBase;
  }
  protected JLabel getJahrLabel()
  {
    if (jahrLabel == null)
    {
      jahrLabel = new JLabel();
      jahrLabel.setText("Jahr:");
      jahrLabel.setBounds(44,78,126,14);
    }
    return jahrLabel;
  }
  private class JTFTimeBaseKeyListener
      extends KeyAdapter {
    @Override
    public void keyReleased(KeyEvent e) {
      // Enter in the year field calls calcTime directly, bypassing calc, so the radio selection
      // and the 13-character rule don't apply.
      if (e.getKeyCode() == KeyEvent.VK_ENTER) calcTime();
    }
  }
  protected JRadioButton getRbDefault()
  {
    if (rbDefault == null)
    {
      rbDefault = new JRadioButton("Default");
      rbDefault.setBounds(148, 82, 109, 23);
    }
    return rbDefault;
  }
  protected JRadioButton  getRbMBusDateTime()
  {
    if (rbMBusDateTime == null)
    {
      rbMBusDateTime = new JRadioButton("MBus-DateTime");
      rbMBusDateTime.setBounds(148, 108, 133, 23);
    }
    return rbMBusDateTime;
  }
}

/**
 * Forwards the end button's click to jBEnd_actionPerformed, which disposes the frame.
 */
class ByteTimeFrame_jBEnd_actionAdapter implements java.awt.event.ActionListener {
  private ByteTimeFrame adaptee;

  ByteTimeFrame_jBEnd_actionAdapter(ByteTimeFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBEnd_actionPerformed(e);
  }
}

/**
 * Forwards key presses in the bytes field so that Enter triggers calc.
 */
class ByteTimeFrame_jTFBytes_keyAdapter extends KeyAdapter {
  private ByteTimeFrame adaptee;

  ByteTimeFrame_jTFBytes_keyAdapter(ByteTimeFrame adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    adaptee.jTFBytes_keyPressed(e);
  }
}
