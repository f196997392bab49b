/*
 * Creates JButtons from integer type constants, labelling them from the res.Gui.Common.Res
 * resource bundle and giving them icons loaded once when the shared instance is built. getDefault
 * returns the lazily created single instance. getButton looks up the text, tooltip and icon for a
 * type and records each button in a static list. reloadResource later re-reads the bundle and
 * walks that list to relabel the recorded buttons, so both switches must map every type to the
 * same keys. Icons are set only at creation; a reload changes texts and tooltips.
 */
package torronex.Gui.Common;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ButtonFactory {
  /**
   * Type codes passed to getButton and kept in each MyButton; reloadResource switches on the same
   * values, so a code must keep its meaning for buttons already created.
   */
  public static final int SAVE = 1;
  public static final int END = 2;
  public static final int DELETE = 3;
  public static final int NEW = 4;
  public static final int INSERT = 5;
  public static final int BACK = 6;
  public static final int NEXT = 7;
  public static final int CUT = 8;
  public static final int PASTE = 9;
  public static final int REMOVE = 10;
  public static final int LEFT = 11;
  public static final int RIGHT = 12;
  public static final int START = 13;
  public static final int RELOAD = 14;
  public static final int PRINT = 15;
  public static final int SEARCH = 16;
  /**
   * Device-specific types: each has its own text key and a tooltip made of the bundle's "neu"
   * string, a space and that text.
   */
  public static final int NEW_BSLPLUS = 17;
  public static final int NEW_ABB = 18;
  public static final int NEW_SMS2 = 19;
  public static final int NEW_MSL = 20;
  public static final int NEW_ADDRESS = 21;
  public static final int NEW_EABOX = 22;
  public static final int NEW_EBOX = 23;
  public static final int NEW_VIDA = 24;
  public static final int NEW_OPTOLOG = 25;
  public static final int NEW_VIDA84 = 26;
  public static final int NEW_GSM = 27;
  public static final int NEW_U1600 = 28;

  public static final int SELECT_ADDRESS = 30;
  public static final int NEW_MSL2 = 31;

  public static final int NEW_DEVICE = 32;



  /**
   * Shared by all calls and replaced by reloadResource; getButton reads whichever bundle is
   * current, so buttons made after a reload get the new texts directly.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Common.Res");

  /**
   * Filled once in the constructor; every button of a type receives the same icon object from its
   * field.
   */
  ImageIcon imageEnd;
  ImageIcon imageSave;
  ImageIcon imageDelete;
  ImageIcon imageNew;
  ImageIcon imageNewNSL;
  ImageIcon imageCut;
  ImageIcon imageLeft;
  ImageIcon imageRight;
  ImageIcon imageStart;
  ImageIcon imageReload;
  ImageIcon imagePrint;
  ImageIcon imageSearch;
  ImageIcon imagePaste;
  ImageIcon imageNewBslPlus;
  ImageIcon imageNewABB;
  ImageIcon imageNewMSL;
  ImageIcon imageNewMSL2;
  ImageIcon imageNewEABox;
  ImageIcon imageNewEBox;
  ImageIcon imageNewVida;
  ImageIcon imageNewVida84;
  ImageIcon imageNewOptoLog;
  ImageIcon imageNewAddress;
  ImageIcon imageNewGSM;
  ImageIcon imageNewU1600;

  ImageIcon imageSelectAddress;


  /**
   * Created on the first getDefault call and reused afterwards.
   */
  static ButtonFactory buttonFactory = null;

  /**
   * Buttons that reloadResource relabels, oldest first; add keeps it at no more than 500 entries.
   */
  static ArrayList<MyButton> list = new ArrayList<MyButton>();


  private ButtonFactory() {
    // Loads every icon before any button exists, so getButton only reads fields.
    Loader loader = Loader.getDefault();
    imageEnd = loader.loadGifIcon("out");
    imageSave = loader.loadGifIcon("save");
    imageDelete = loader.loadGifIcon("del");
    imageCut = loader.loadPngIcon("cut");
    imageNew = loader.loadGifIcon("new");
    imageLeft = loader.loadPngIcon("left");
    imageRight = loader.loadPngIcon("right");
    imageStart = loader.loadPngIcon("start");
    imageReload = loader.loadPngIcon("reload");
    imagePrint = loader.loadPngIcon("print");
    imagePaste = loader.loadPngIcon("paste");
    imageSearch = loader.loadPngIcon("search");


    // Each device type has its own field, all loaded with the same "new" icon name; NEW_SMS2 and
    // NEW_DEVICE both read imageNewNSL.
    imageNewBslPlus = loader.loadGifIcon("new");
    imageNewABB = loader.loadGifIcon("new");
    imageNewNSL = loader.loadGifIcon("new");
    imageNewMSL = loader.loadGifIcon("new");
    imageNewMSL2 =loader.loadGifIcon("new");
    imageNewEABox = loader.loadGifIcon("new");
    imageNewEBox = loader.loadGifIcon("new");
    imageNewVida = loader.loadGifIcon("new");
    imageNewVida84 = loader.loadGifIcon("new");
    imageNewOptoLog = loader.loadGifIcon("new");
    imageNewGSM = loader.loadGifIcon("new");
    imageNewU1600 = loader.loadGifIcon("new");
    imageNewAddress = loader.loadGifIcon("new");
    imageSelectAddress = loader.loadGifIcon("address");

    // A failure in jbInit is printed and ignored; the icons are already loaded by then.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Skips a button already listed (by MyButton's equals), then drops entries from the front until
   * at most 500 remain; e.g. adding a 501st distinct button removes index 0, which later reloads
   * no longer relabel.
   */
  protected void add(MyButton b) {
    if (!list.contains(b)) list.add(b);
    while (list.size() > 500) list.remove(0);
  }

  /**
   * The first call builds the instance and loads all icons; later calls return that same object.
   */
  public static ButtonFactory getDefault() {
    if (buttonFactory == null) buttonFactory = new ButtonFactory();
    return buttonFactory;
  }

  /**
   * Convenience form that always shows the text beside the icon.
   */
  public JButton getButton(int type) {
    return getButton(type, true);
  }

  /**
   * The button is registered before it is configured, so it stays in the list even if a bundle
   * lookup below throws MissingResourceException.
   */
  public MyButton getButton(int type, boolean withText) {
    MyButton jButton = new MyButton(type, withText);
    add(jButton);
    String text = null;
    String tipText = null;
    ImageIcon icon = null;

    // Tooltip prefix for device types: the "neu" value plus one space, followed by the device
    // text.
    String n = res.getString("neu") + ' ';

    // A type with no case here, such as INSERT, LEFT or RIGHT, leaves text, tooltip and icon null.
    switch (type) {
      case SAVE:
        icon = imageSave;
        text = res.getString("speichern");
        break;
      case END:
        icon = imageEnd;
        text = res.getString("beenden");
        break;
      case DELETE:
        icon = imageDelete;
        text = res.getString("loeschen");
        break;
      case NEW:
        icon = imageNew;
        text = res.getString("neu");
        break;
      case BACK:
        icon = imageLeft;
        text = res.getString("zurueck");
        break;
      case NEXT:
        // Places the text left of the icon, the reverse of every other type.
        jButton.setHorizontalTextPosition(JButton.LEFT);
        icon = imageRight;
        text = res.getString("weiter");
        break;
      case CUT:
        icon = imageCut;
        text = res.getString("ausschneiden");
        break;
      case PASTE:
        icon = imagePaste;
        text = res.getString("einfuegen");
        break;
      case REMOVE:
        // Shares the delete icon and differs from DELETE only in its text key.
        icon = imageDelete;
        text = res.getString("entfernen");
        break;
      case START:
        icon = imageStart;
        text = res.getString("start");
        break;
      case RELOAD:
        icon = imageReload;
        text = res.getString("reload");
        break;
      case PRINT:
        icon = imagePrint;
        text = res.getString("drucken");
        break;
      case SEARCH:
        icon = imageSearch;
        text = res.getString("suche");
        break;
      //Gerätespezifisch
      case NEW_BSLPLUS:
        icon = imageNewBslPlus;
        text = res.getString("neues_bslplus");
        tipText = n + res.getString("neues_bslplus");
        break;
      case NEW_ABB:
        icon = imageNewABB;
        text = res.getString("neu_abb");
        tipText = n + res.getString("neu_abb");
        break;
      case NEW_SMS2:
        icon = imageNewNSL;
        text = res.getString("neu_nsl");
        tipText = n + res.getString("neu_nsl");
        break;
      case NEW_MSL:
        icon = imageNewMSL;
        text = res.getString("neu_msl");
        tipText = n + res.getString("neu_msl");
        break;
      // Uses the same icon as NEW_SMS2.
      case NEW_DEVICE:
        icon = imageNewNSL;
        text = res.getString("neues_geraet");
        tipText = n + res.getString("neues_geraet");
        break;
        case NEW_MSL2:
        icon = imageNewMSL2;
        text = res.getString("neu_msl2");
        tipText = n + res.getString("neu_msl2");
        break;
      // No tipText, so the tooltip falls back to the button text.
      case NEW_ADDRESS:
        icon = imageNewAddress;
        text = res.getString("neue_adresse");
        break;
      case NEW_EABOX:
        icon = imageNewEABox;
        text = res.getString("neu_eabox");
        tipText = n + res.getString("neu_eabox");
        break;
      case NEW_EBOX:
        icon = imageNewEBox;
        text = res.getString("neu_ebox");
        tipText = n + res.getString("neu_ebox");
        break;
      case NEW_VIDA:
        icon = imageNewVida;
        text = res.getString("neu_vida");
        tipText = n + res.getString("neu_vida");
        break;
      case NEW_OPTOLOG:
        icon = imageNewOptoLog;
        text = res.getString("neu_optolog");
        tipText = n + res.getString("neu_optolog");
        break;
      case NEW_VIDA84:
        icon = imageNewVida84;
        text = res.getString("neu_vida84");
        tipText = n + res.getString("neu_vida84");
        break;
      case NEW_GSM:
        icon = imageNewGSM;
        text = res.getString("neu_gsm");
        tipText = n + res.getString("neu_gsm");
        break;
      case NEW_U1600:
        icon = imageNewU1600;
        text = res.getString("neu_u1600");
        tipText = n + res.getString("neu_u1600");
        break;
      // Empty text, so the button shows only its icon and gets an empty tooltip.
      case SELECT_ADDRESS:
        icon = imageSelectAddress;
        text = "";
        break;
    }
    // Device types get the prefixed tooltip; all others reuse the label text, icon-only buttons
    // included.
    if (tipText == null) jButton.setToolTipText(text);
    else jButton.setToolTipText(tipText);
    // With withText false the label is never set, only the icon, and the margins drop to zero so
    // the button fits its icon tightly.
    if (withText) {
      jButton.setText(text);
      jButton.setIcon(icon);
    }
    else {
      jButton.setIcon(icon);
      jButton.setMargin(new Insets(0, 0, 0, 0));
    }

    return jButton;
  }

  /**
   * Looks the bundle up again (getBundle(String) uses the current default Locale) and relabels
   * every recorded button. Its switch mirrors getButton's text and tooltip keys, but icons and
   * text position stay as first set.
   */
  public static void reloadResource() {
    res = ResourceBundle.getBundle("res.Gui.Common.Res");
    String tipText = null;

    String n = res.getString("neu") + ' ';

    String text = null;
    // Iterates the shared list directly; creating buttons through getButton during this loop would
    // change the list and make the iterator throw ConcurrentModificationException.
    for (MyButton b : list) {
      // each button starts without texts of the previous one
      text = null;
      tipText = null;
      switch (b.getType()) {
        case SAVE:
          text = res.getString("speichern");
          break;
        case END:
          text = res.getString("beenden");
          break;
        case DELETE:
          text = res.getString("loeschen");
          break;
        case NEW:
          text = res.getString("neu");
          break;
        case BACK:
          text = res.getString("zurueck");
          break;
        case NEXT:
          text = res.getString("weiter");
          break;
        case CUT:
          text = res.getString("ausschneiden");
          break;
        case PASTE:
          text = res.getString("einfuegen");
          break;
        case REMOVE:
          text = res.getString("entfernen");
          break;
        case START:
          text = res.getString("start");
          break;
        case RELOAD:
          text = res.getString("reload");
          break;
        case PRINT:
          text = res.getString("drucken");
          break;
        case SEARCH:
          text = res.getString("suche");
          break;
        //Gerätespezifisch
        case NEW_BSLPLUS:
          text = res.getString("neues_bslplus");
          tipText = n + res.getString("neues_bslplus");
          break;
        case NEW_ABB:
          text = res.getString("neu_abb");
          tipText = n + res.getString("neu_abb");
          break;
        case NEW_SMS2:
          text = res.getString("neu_nsl");
          tipText = n + res.getString("neu_nsl");
          break;
        case NEW_MSL:
          text = res.getString("neu_msl");
          tipText = n + res.getString("neu_msl");
          break;
        case NEW_MSL2:
          text = res.getString("neu_msl2");
          tipText = n + res.getString("neu_msl2");
          break;
        case NEW_DEVICE:
          text = res.getString("neues_geraet");
          tipText = n + res.getString("neues_geraet");
          break;
        case NEW_ADDRESS:
          text = res.getString("neue_adresse");
          break;
        case NEW_EABOX:
          text = res.getString("neu_eabox");
          tipText = n + res.getString("neu_eabox");
          break;
        case NEW_EBOX:
          text = res.getString("neu_ebox");
          tipText = n + res.getString("neu_ebox");
          break;
        case NEW_VIDA:
          text = res.getString("neu_vida");
          tipText = n + res.getString("neu_vida");
          break;
        case NEW_OPTOLOG:
          text = res.getString("neu_optolog");
          tipText = n + res.getString("neu_optolog");
          break;
        case NEW_VIDA84:
          text = res.getString("neu_vida84");
          tipText = n + res.getString("neu_vida84");
          break;
        case NEW_GSM:
          text = res.getString("neu_gsm");
          tipText = n + res.getString("neu_gsm");
          break;
        case NEW_U1600:
          text = res.getString("neu_u1600");
          tipText = n + res.getString("neu_u1600");
          break;
        case SELECT_ADDRESS:
          text = "";
          break;
      }
      // Same tooltip rule as getButton.
      if (tipText == null) b.setToolTipText(text);
      else b.setToolTipText(tipText);
      // Icon-only buttons still get no text, matching how getButton built them.
      if (b.withText()) b.setText(text);
    }
  }

  private void jbInit() throws Exception {

  }


}
