/*
 * Turns a text file of hex lines into a binary file, pulls one SML packet from it and prints a
 * description of every decoded message. main calls test, which runs toBinFile, then getSMLFile
 * (SMLMessageExtractor followed by handleSMLStream) and finally show. The binary file's name is
 * fixed and relative to the working directory, so it is overwritten by each run. show uses getUnit
 * to label the unit code of each GetList response entry.
 */
package org.obmetec;

import torronex.Debug;
import torronex.Device.Common.BitTool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.obmetec.jsml.structures.ASNObject;
import org.obmetec.jsml.structures.Integer32;
import org.obmetec.jsml.structures.Integer64;
import org.obmetec.jsml.structures.OctetString;
import org.obmetec.jsml.structures.SML_File;
import org.obmetec.jsml.structures.SML_GetListRes;
import org.obmetec.jsml.structures.SML_List;
import org.obmetec.jsml.structures.SML_ListEntry;
import org.obmetec.jsml.structures.SML_Message;
import org.obmetec.jsml.structures.SML_PublicOpenReq;
import org.obmetec.jsml.structures.SML_Value;
import org.obmetec.jsml.structures.Unsigned16;
import org.obmetec.jsml.structures.Unsigned32;
import org.obmetec.jsml.structures.Unsigned64;
import org.obmetec.jsml.tl.SMLMessageExtractor;

public class SMLTest
{
  public SMLTest()
  {
  }

	public File toBinFile(File file) throws Exception
	{
		// The output file name is fixed, so each call replaces the previous binary file.
		File ret = new File("mybinfile.bin");
		FileOutputStream out = new FileOutputStream(ret);
		FileReader inR = new FileReader(file);
		BufferedReader in = new BufferedReader(inR);
		String line = null;
		byte[] buffer = null;
		while( (line = in.readLine()) != null )
		{
			Debug.p(line);
			// Each text line becomes bytes through BitTool. Lines for which it returns null or an
			// empty array add nothing, and the other lines are appended in file order.
			buffer = BitTool.getBytesFromHex2(line);
			if( (buffer != null) && (buffer.length > 0) )
			{
				out.write(buffer);
			}
		}
		in.close();
		out.close();
		return ret;
	}

  public void test() throws Exception
  {
      SML_Message m= null;
			// The hex-text input is a hard-coded absolute path.
			File fileOrg = new File("c:\\work\\WS_FOF\\CommTool\\Docu\\SMLBeispiel\\EMH_SML.txt");
			File file = toBinFile(fileOrg);

      DataInputStream in = new DataInputStream(
          new FileInputStream(file));
        // Only the first packet the extractor finds is decoded and shown.
        SML_File sml = getSMLFile(in);
        show(sml);
          }

	public void show(SML_File smlFile) throws Exception
  {
		List<SML_Message> smlMessages = smlFile.getMessages();
    for (int i=0; i<smlMessages.size(); i++) {
      System.out.println("Got SMLMessage with tag: "+smlMessages.get(i).getMessageBody().getTag().getVal());
        	SML_Message sml_message = smlMessages.get(i);

          int tag = sml_message.getMessageBody().getTag().getVal();
          // Only the open request and the GetList response are cast to their body types and
          // inspected. Every other known tag just prints its name, and unknown tags print "type
          // not found".
          switch (tag) {
          case 0x100: {
                  SML_PublicOpenReq sml_PublicOpenReq = (SML_PublicOpenReq) sml_message.getMessageBody().getChoice();
                  System.out.println("Got OpenRequest");
                  System.out.println("ClientID: "+sml_PublicOpenReq.getClientId().toString());
                  break;
              }
          case 0x101:
              System.out.println("Got OpenResponse");
              break;
          case 0x200:
              System.out.println("Got CloseRequest");
              break;
          case 0x201:
              System.out.println("Got CloseResponse");
              break;
          case 0x300:
              System.out.println("Got GetProfilePackRequest");
              break;
          case 0x301:
              System.out.println("Got GetProfilePackResponse");
              break;
          case 0x400:
              System.out.println("Got GetProfileListRequest");
              break;
          case 0x401:
              System.out.println("Got GetProfileListResponse");
              break;
          case 0x500:
              System.out.println("Got GetProcParameterRequest");
              break;
          case 0x501:
              System.out.println("Got GetProcParameterResponse");
              break;
          case 0x600:
              System.out.println("Got SetProcParameterRequest");
              break;
          case 0x700:
              System.out.println("Got GetListRequest");
              break;
          case 0x701: {
              SML_GetListRes resp = (SML_GetListRes)sml_message.getMessageBody().getChoice();
              SML_List smlList = resp.getValList();
              System.out.println("Server-ID: "+resp.getServerId().toString());
              resp.getServerId().print();
              SML_ListEntry[] list = smlList.getValListEntry();
							int scaler = 0;
							double factor=0;
							int pos = 0;

              for (SML_ListEntry entry: list)
							{
								pos++;
								// The scaler is a power of ten: -1 gives a factor of 0.1 and 3
								// gives 1000.0. The factor is only printed, never applied to the
								// values below.
								scaler = (int)entry.getScaler().getVal();
								factor = Math.pow((double)10,scaler);

								System.out.println("Position: "+pos+"   Unit: "+getUnit((int)entry.getUnit().getVal())+"  Scaler:"+scaler+"=> Factor:"+factor);
                SML_Value value = entry.getValue();
								ASNObject obj = value.getChoice();
								// The classes are compared exactly, so any value type not listed
								// here, subclasses included, falls to the last branch, which
								// prints its class.
								if( obj.getClass().equals(Integer32.class) )
								{
									Integer32 val = (Integer32)obj;
									System.out.println("Integer32="+val.getVal());
								}
								else
								if( obj.getClass().equals(Integer64.class) )
								{
									Integer64 val = (Integer64)obj;
									System.out.println("Integer64="+val.getVal());
								}
								else
								if( obj.getClass().equals(OctetString.class) )
								{
									OctetString strVal = (OctetString)obj;
									System.out.println("OctetString="+strVal.getHexText());
								}
								else
								if( obj.getClass().equals(Unsigned64.class) )
								{
									Unsigned64 val = (Unsigned64)obj;
									System.out.println("Unsigned64="+val.getVal());
								}
								else
								if( obj.getClass().equals(Unsigned32.class) )
								{
									Unsigned32 val = (Unsigned32)obj;
									System.out.println("Unsigned32="+val.getVal());
								}
								else
								if( obj.getClass().equals(Unsigned16.class) )
								{
									Unsigned16 val = (Unsigned16)obj;
									System.out.println("Unsigned16="+val.getVal());
								}
								else
								{
									System.out.println(">>>>>>"+obj.getClass());
                }
								}

              System.out.println("Got GetListResponse");
              break;
          }
          case 0xff01:
              System.out.println("Got AttentionResponse");
              break;
          default:
              System.out.println("type not found");
          }
      }
  }

	/**
	 * Known unit codes map to short labels and 0 maps to an empty string. Any other code is
	 * returned as "X" plus the number, so 33 gives "X33".
	 */
	public String getUnit(int u)
	{
		String ret = "";
		switch( u)
		{
			case 0: ret ="";break;
			case 27: ret ="w";break;
			case 30: ret ="wh";break;
			case 45: ret ="kWh";break;
			default: ret = "X"+u;
		}
		return ret;
	}

	public SML_File getSMLFile(DataInputStream in)
        throws IOException {

      // The extractor reads from the stream until it can hand back one packet as a byte array.
      SMLMessageExtractor extractor = new SMLMessageExtractor(in, 0L);
    return handleSMLStream(extractor.getSmlMessage());
		}
  /**
   * Messages are decoded back to back until the byte buffer is used up. For a
   * ByteArrayInputStream, available() is the exact count of unread bytes, so the loop stops at the
   * end of the packet. One failed decode throws and discards all messages decoded so far.
   */
  SML_File handleSMLStream(byte[] smlPacket) throws IOException {

        DataInputStream is = new DataInputStream(new ByteArrayInputStream(smlPacket));

        SML_File smlFile = new SML_File();

        while (is.available() > 0) {
            SML_Message message = new SML_Message();
            if (!message.decode(is)) {
                throw new IOException("Could not decode message");
            }

            smlFile.add(message);
        }
        return smlFile;
    }

  public static void main(String[] args)
  {
    // Debug is initialised before toBinFile logs each line through Debug.p.
    Debug.init();
    try
    {
			SMLTest smlTest = new SMLTest();
      smlTest.test();

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The status is 0 even after an exception, because the catch only prints the stack trace.
    System.exit(0);
  }
}
