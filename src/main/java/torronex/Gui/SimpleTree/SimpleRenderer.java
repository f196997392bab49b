/*
 * Renders each tree cell from the user object of its SimpleNode. Strings appear as plain text with
 * no icon. Address objects show city and name with a contact tooltip. BasicDevice objects show
 * their name and a type label as the tooltip. The three icons are loaded once into static fields
 * shared by every renderer.
 */
package torronex.Gui.SimpleTree;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Gui.Common.Loader;
import torronex.Main;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SimpleRenderer extends DefaultTreeCellRenderer{

  private static final long serialVersionUID = 505470997990507280L;

  SimpleNode node = null;

  /**
   * The constructor loads all three icons only while addressIcon is still null.
   */
  protected static ImageIcon addressIcon = null;
  protected static ImageIcon deviceIcon = null;
  protected static ImageIcon upsIcon = null;

  
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.SimpleTree.Res");
  
  
  public SimpleRenderer(){
    if(addressIcon==null){
      addressIcon = Loader.getDefault().loadGifIcon("address");
      deviceIcon = Loader.getDefault().loadPngIcon("device");
      upsIcon = Loader.getDefault().loadGifIcon("ups");
    }
  }


  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus) {

    super.getTreeCellRendererComponent(tree, value, selected,
                                       expanded, leaf, row,
                                       hasFocus);

    // The value must be a SimpleNode or the cast throws. The superclass call sets defaults, which
    // init replaces for String, Address and BasicDevice objects.
    init(((SimpleNode)value).getUserObject());
    return this;
  }

  /**
   * Other user object types change nothing here. They keep the superclass text and the open, leaf
   * or closed icon last set through setIcon.
   */
  public void init(Object object){
    if(object instanceof String){
      setText((String)object);
      setIcon(null);
      setToolTipText("");
    }else if(object instanceof Address){
      Address address = (Address)object;
      setIcon(addressIcon);
      if(address.getCity()!=null){
        // Example: city Bern and name Halle are shown as Bern-Halle; without a city only the name
        // is shown.
        setText(address.getCity()+"-"+address.getName());
      }else{
        setText(address.getName());
      }
      // A non-null last name selects the full contact tooltip; otherwise a fixed text for
      // unassigned devices is shown.
      if(address.getLastName()!=null){
        super.setToolTipText(address.getLastName()+", "+address.getFirstName()+", "+address.getStreet()+", "+address.getPostalCode()+" "+address.getCity());
      }else{
        setToolTipText("nicht zugeortnete Ger\u00e4te");
      }
    }else if(object instanceof BasicDevice){
      setText(((BasicDevice)object).getName());
      setIcon(deviceIcon);
      setToolTipText(getDeviceTooltip((BasicDevice)object));
    }
  }

  /**
   * This overload takes ImageIcon arguments, including the null passed for strings. It also makes
   * the icon the open, leaf and closed icon, so the superclass picks it for every node state.
   */
  public void setIcon(ImageIcon icon) {
    super.setIcon(icon);
    setOpenIcon(icon);
    setLeafIcon(icon);
    setClosedIcon(icon);
  }

  public String getDeviceTooltip(BasicDevice device){
    String ret = "";
    // Maps the numeric device type to a label. Unlisted types give an empty tooltip, and type 1
    // depends on Main.getType().
    switch(device.getDeviceType()){
      case 4:{ ret = "ABB"; break;}
      case 37:{ ret = "BacNet"; break;}
      case 10:{ ret = "VIDA84"; break;}
      case 8:{ ret = "VIDA"; break;}
      case 2:{ ret = "BSL"; break;}
      case 3:{ ret = "BSL+"; break;}
      case 1:{ if(Main.getType()==31){ret="GSM4";}else{ret="SMS2";} break;}
      case 5:{ ret = "MSL"; break;}
      case 18:{ ret = "MSL2"; break;}
      case 9:{ ret = "Optolog"; break;}
      case 11:{ ret = "GSM02"; break;}
      case 6:{ ret = "EA-Box"; break;}
      case 7:{ ret = "EBOX"; break;}
      case 25:{ ret = "MSL3"; break;}
    }    
    return ret;
  }
}
