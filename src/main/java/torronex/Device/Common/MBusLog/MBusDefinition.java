/*
 * Builds the numbered list of value rows for one bus slot. It copies the template rows of the
 * chosen MBusType, gives each one a prefixed name and a channel number, and then applies any
 * custom names from the saved text. getMBusRowText writes the rows back out in the row's own text
 * form.
 */
package torronex.Device.Common.MBusLog;

import torronex.Tools.MyTokenizer;

import java.util.ArrayList;

public class MBusDefinition
{
  int                   index        = 0;

  int                   mBusTypeNr   = 0;

  MBusType              mBusType     = null;

  ArrayList<MBusRow>    mBusRowList  = new ArrayList<MBusRow>();

  /* 20_.. 40_... */

  public MBusDefinition(final int mBusIndex, final int mBusTypeNr,
      final String mbusRowsText)
  {
    this.index = mBusIndex;
    this.mBusTypeNr = mBusTypeNr;
    mBusType = MBusType.find(mBusTypeNr);
    // Channel numbers begin at 20 + 20*index, so slot 2 uses 60, 61, ... in template row order.
    int channelNr = 20 + (mBusIndex * 20);

    String n = null;
    for (MBusRow r : mBusType.mBusRows())
    {
      // Pads the slot index to two digits: slot 3 gives "03_name" and slot 12 gives "12_name".
      if (index < 10)
      {
        n = "0" + index + "_" + r.getName();
      } else
      {
        n = index + "_" + r.getName();
      }

      mBusRowList.add(new MBusRow(r.getValueType(), n, channelNr));

      channelNr++;
    }

    if (mbusRowsText != null)
    {
      MyTokenizer m = new MyTokenizer(mbusRowsText);

      MBusRow temp = null;
      for (String s : m.values())
      {
        if (s != null && s.length() > 0)
        {
          // Each non-empty token is parsed as "valueType|name|channel". Only the name is applied
          // to the row with the same value type, and the channel in the token is ignored.
          temp = new MBusRow(s);
          MBusRow r = findMBusRow(temp.getValueType());
          if (r != null)
          {
            r.setName(temp.getName());
          } else
          {
            // Tokens with no matching value type are only reported on stderr and are otherwise
            // dropped.
            System.err.println("temp.getValueType():" + temp.getValueType());
          }
        }
      }

    }
  }

  /**
   * The parameter is compared with each row's value type, not with the slot index field it
   * shadows. The first match is returned, or null when there is none.
   */
  public MBusRow findMBusRow(final int index)
  {
    MBusRow ret = null;
    for (MBusRow r : mBusRowList)
    {
      if (r.getValueType() == index)
      {
        ret = r;
        break;
      }
    }
    return ret;
  }

  /**
   * Each row is written through toString and followed by ';'.
   */
  public String getMBusRowText()
  {
    String ret = "";
    for (MBusRow s : mBusRowList)
    {
      ret = ret + s + ";";
    }
    return ret;
  }

  public int getIndex()
  {
    return index;
  }

  public MBusType getMBusType()
  {
    return mBusType;
  }

  /**
   * Returns the live list, so changes to it change this definition.
   */
  public ArrayList<MBusRow> mBusRows()
  {
    return mBusRowList;
  }

  /**
   * @uml.property  name="typeName"
   */
  public String getTypeName()
  {
    return mBusType.getName();
  }

}
