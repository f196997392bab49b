/*
 * Decodes one M-Bus long-frame response into a header object and a list of DataRow records. The
 * frame constructor finds the first 0x68 byte and cuts out the frame using its length byte. It
 * checks the checksum byte and only then runs parse. parse fills mbusHeader through parseHeader
 * and then walks the variable data block from offset 19, calling findNextData once per record
 * until it returns a negative marker or the block ends. findNextData and getDate read manufacturer
 * and medium from mbusHeader, so parseHeader must run before them. The remaining helpers decode
 * BCD, low-byte-first binary, dates and units; the static counter ges and the getDefault instance
 * are shared by all callers.
 */
package torronex.Device.Common.MBus;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MBusParser
{
	/**
	 * Rows produced by parse in record order; stays null until parse runs.
	 */
	ArrayList<DataRow> values = null;
	/**
	 * Created by parseHeader; findNextData and getDate read its manufacturer and medium to choose
	 * special decodings.
	 */
	MBusHeader mbusHeader = null;

	/**
	 * Frame bytes from the first 0x68 through the stop byte; getCRC, parse and parseHeader index
	 * into it by fixed offsets.
	 */
	byte[] data = null;

	public boolean test = false;

	/**
	 * Format codes for getDate; findNextData passes the literals 3 and 4, which equal these
	 * values.
	 */
	public static final int TI_MBUS_DATE = 3;
	public static final int TI_MBUS_DATETIME = 4;

	protected boolean HiLo = false;

	protected byte SelectCI = 0x52;

	/* MBus Opcodes */
	protected int RequestedFunction;

	/**
	 * Record type codes stored with DataRow.setType; findNextData first picks one from the DIF low
	 * nibble and may replace it after reading the VIF or the variable-length byte.
	 */
	static final int DT_NO_DATA = 0x00; /*  none   */
	static final int DT_BIN = 0x01; /*  integer or binary   */
	static final int DT_REAL = 0x02; /*  real   */
	static final int DT_BCD = 0x03; /*  Binary Coded Decimal   */
	static final int DT_BCD_NEG = 0x04; /*  Binary Coded Decimal prefix minus */
	static final int DT_SELECTION = 0x05; /*  selection for readout   */
	static final int DT_DATE = 0x06; /*  Date Format 2   */
	static final int DT_DATE_TIME = 0x07; /*  Date Format F   */
	static final int DT_FAB_NO = 0x08; /*  factory number   */
	static final int DT_VAR_LEN = 0x09; /*  variable length   */
	static final int DT_SPECIAL = 0x0A; /*  special functions  */
	static final int DT_ASCII = 0x0B; /*  Text */
	static final int DT_RESERVED = 0x0C; /*  Reserviert  */
	static final int DT_RECHENWERK = 0x0D; /*  Einstellungen des Rechenwerkes  */
	static final int DT_ULTRAHEAT = 0x0E; /*  Seriennummer Ultraheat  */
	static final int DT_FWS_SERIEAL = 0x0F; /*  Fernwärmezähler Seriennummer (ZMG)  */
	static final int DT_ASCII_10 = 0x10; /*  Spezial ASCII Texte (ZMG)  */
	static final int DT_ASCII_ACW = 0x11; /*  Spezial ASCII Texte AMPERTECH  */

	/**
	 * Primary address given to the constructor; the frame constructor overwrites it with the byte
	 * at frame offset 5.
	 */
	int address = 0;

	/**
	 * Static, so it is shared by all instances; each constructor resets it to zero and each
	 * findNextData call adds one.
	 */
	static int ges = 0;
	/**
	 * Set by the frame constructor: true only when a frame was found and its checksum matched.
	 */
	boolean valid = false;

	/* Fixed Unit Table */
	protected static final String[] FixedUnits =
	{
		"hms", "DMY", "Wh", "Wh", "Wh", "kWh", "kWh", "kWh", "MWh", "MWh", "MWh",
		"kJ", "kJ", "kJ", "MJ", "MJ", "MJ", "GJ", "GJ", "GJ", "W", "W", "W", "kW",
		"kW", "kW", "MW", "MW", "MW", "kJ/h", "kJ/h", "kJ/h", "MJ/h", "MJ/h",
		"MJ/h", "GJ/h", "GJ/h", "GJ/h", "ml", "ml", "ml", " l", " l", "l", "m^3",
		"m^3", "m^3", "ml/h", "ml/h", "ml/h", "l/h", "l/h", "l/h", "m^3/h", "m^3/h",
		"m^3/h", "\u00B0C", "Units", "res.", "res.", "res.", "res.", "res.", "-"
	};

	/* VarUnit Table */
	protected static final String[] VarUnits =
	{
		"mWh", "Wh", "kWh", "J", "kJ", "MJ", "ml", "l", "m^3", "g", "kg", "t", "s",
		"min", "h", "d", "mW", "W", "kW", "J/h", "kJ/h", "MJ/h", "ml/h", "l/h",
		"m^3/h", "ul/min", "ml/min", "l/min", "m^3/min", "ul/s", "ml/s", "l/s",
		"g/h", "kg/h", "t/h", "\u00B0C", "mK", "K", "mbar", "bar"
	};

	/**
	 * Total frame size, computed as the L byte plus 6; it stays 0 when no start byte is found.
	 */
	int length = 0;

	/**
	 * Builds a parser with no frame, so data, header and values stay null.
	 */
	public MBusParser(int address)
	{
		ges = 0;
		this.address = address;
	}

	public MBusParser(int address, byte[] d)
	{
		ges = 0;
		this.address = address;
		// The search stops at the first byte equal to 0x68 anywhere in d, so any bytes before the
		// frame are skipped.
		int start = getStart(d, 0x68);
		if (start >= 0)
		{
			// The 6 extra bytes cover the four start bytes, the checksum and the stop byte; for
			// example an L byte of 0x56 (86) gives 92 bytes.
			length = uInt(d[start + 1]) + 6;
			this.address = uInt(d[start + 5]);
		}

		// length is still 0 when getStart returned -1, so no copy is attempted.
		if (length > 0)
		{
			data = new byte[length];
			// If d holds fewer bytes than the L byte promises, arraycopy throws
			// IndexOutOfBoundsException out of the constructor.
			System.arraycopy(d, start, data, 0, length);
			// The checksum sits in the second-to-last byte, just before the stop byte.
			if (data.length > 5 && data[data.length - 2] == getCRC())
			{
				parse();
				setValid(true);
			} else
			{
				setValid(false);
				System.err.println("MBusParser.getCRC()"+getCRC()+" Valid:"+isValid());
			}
		} else
		{
			setValid(false);
			System.err.println("MBusParser Error");
		}
	}

	static MBusParser mBusParser = null;

	/**
	 * Lazily creates one shared instance with address 1 and no frame, for callers that only need
	 * the helper methods.
	 */
	public static MBusParser getDefault()
	{
		if (mBusParser == null)
			mBusParser = new MBusParser(1);
		return mBusParser;
	}

	public int getStart(byte[] data, int startByte)
	{
		int ret = -1;
		// The int is narrowed to a byte so that it compares correctly with the signed array bytes,
		// including values above 0x7F.
		byte b = getByte(startByte);
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == b)
			{
				ret = i;
				break;
			}
		}

		return ret;
	}

	public byte getByte(int v)
	{
		byte b = 0;
		b = (byte) (v & 0xFF);
		return b;
	}

	/**
	 * Sums the bytes from index 4 up to the byte before the checksum; byte addition wraps modulo
	 * 256, so for example 0x08 + 0x01 + 0x72 gives 0x7B.
	 */
	public synchronized byte getCRC()
	{
		byte b = 0x00;
		for (int i = 4; i < data.length - 2; i++)
		{
			b += data[i];
		}
		return b;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Fixed VIF/VIFE pairs are tested first; after them the VIF, with bit 7 masked, is matched
	 * against ranges, and index arithmetic picks the unit and the power of ten. For example, VIF
	 * 0x04 gives unit index (4+0)/3 = 1, which is Wh, and factor index 4%3 = 1, which is 10.0. VIF
	 * 0x13 gives unit index (19+2)/3 = 7, which is l, with factor 1.0.
	 */
	public FactorAndUnit calcVarFactorAndUnit(int VIF, int VIFE)
	{
		double[] Factors =
		{
			1.0, 10.0, 100.0, 1000.0, 0.001, 0.01, 0.1, 1.0
		};
		// Dropping the extension bit makes 0x84 and 0x04 fall into the same range below.
		int myVIF = VIF & 0x7F;

		if (VIF == 0xFB)
		{ /* Extension of VIFs */
			if (VIFE == 0x2E)
			{
				return new FactorAndUnit(0.1, "Hz");
			} else
			{
				String unit = "MWh";
				return new FactorAndUnit(0.1, unit);
			}
		} else if (VIF == 0xFD && VIFE == 0xC9)
		{
			String unit = "V";
			return new FactorAndUnit(1.0, unit);
		} else if (VIF == 0xFD && VIFE == 0x17)
		{
			String unit = "";
			return new FactorAndUnit(1.0, unit);
		} else if (VIF == 0xFD && VIFE == 0x47)
		{
			String unit = "V";
			return new FactorAndUnit(0.01, unit);
		} else if (VIF == 0x80 && VIFE == 0x75)
		{
			String unit = "mWh";
			return new FactorAndUnit(0.1, unit);
		} else if (VIF == 0x80 && VIFE == 0x73)
		{
			String unit = "mWh";
			return new FactorAndUnit(0.001, unit);
		} else if (VIF == 0xFD && VIFE == 0xFF)
		{
			String unit = "A";
			return new FactorAndUnit(0.1, unit);
		} else if (VIF == 0xFD && VIFE == 0x59)
		{
			String unit = "A";
			return new FactorAndUnit(0.001, unit);
		} else if (VIF == 0xFD && VIFE == 0xDB)
		{
			String unit = "kW";
			return new FactorAndUnit(0.01, unit);
		} else if (myVIF < 0x20)
		{
			String unit = VarUnits[(myVIF + myVIF / 8) / 3];
			myVIF &= 7;
			double factor = Factors[myVIF % 3];
			if (VIFE == 0x7D) factor *= 1000.0;
			return new FactorAndUnit(factor, unit);
		} else if (myVIF < 0x28)
		{
			// Indexes 12 to 15 are s, min, h and d, chosen by the low two bits; for example 0x22
			// gives h.
			return new FactorAndUnit(1.0, VarUnits[(myVIF & 3) + 12]);
		} else if (myVIF < 0x40)
		{
			// Example: VIF 0x2D (45) gives unit index 1 + 50/3 = 17, which is W, and 45&7 = 5
			// gives Factors[2] = 100.0. VIF 0x3B gives index 23, which is l/h, with factor 1.0.
			String unit = VarUnits[1 + (myVIF + myVIF / 8) / 3];
			myVIF &= 7;
			return new FactorAndUnit(Factors[myVIF % 3], unit);
		} else if (myVIF < 0x48)
		{
			String unit = VarUnits[1 + (myVIF + 2 + myVIF / 8) / 3];
			return new FactorAndUnit(Factors[(myVIF + 1) % 3], unit);
		} else if (myVIF < 0x58)
		{
			String unit = VarUnits[2 + (myVIF + myVIF / 8) / 3];
			myVIF &= 7;
			return new FactorAndUnit(Factors[myVIF % 3], unit);
		} else if (myVIF < 0x60 || (myVIF >= 0x64 && myVIF <= 0x67))
		{
			// Temperatures take factors from the second half of the table; for example 0x5A gives
			// Factors[(0x5A&3)+4] = 0.1 °C.
			return new FactorAndUnit(Factors[(myVIF & 3) + 4], VarUnits[35]);
		} else if (myVIF < 0x64)
		{
			String unit = (myVIF == 0x63) ? VarUnits[37] : VarUnits[36];
			return new FactorAndUnit(Factors[myVIF % 3], unit);
		} else if (myVIF < 0x6C)
		{
			String unit = VarUnits[(myVIF + myVIF / 8) / 3 - 1];
			return new FactorAndUnit(Factors[(myVIF + 1) % 3], unit);
		} else if (myVIF >= 0x70 && myVIF <= 0x77)
		{
			String unit = VarUnits[(myVIF & 3) + 12];
			return new FactorAndUnit(1.0, unit);
		} else if (myVIF == 0x7D)
		{
			if (VIFE == 0xd9)
				return new FactorAndUnit(100.0, "mA");
			else if (VIFE == 0xc7)
				return new FactorAndUnit(10.0, "mV");
			else
				return new FactorAndUnit(100.0, "mV");
		} else if (myVIF == 0x7f)
		{
			return new FactorAndUnit(100.0, "mA");
		} else
		{
			// A VIF outside every handled range is logged and yields factor 1.0 with an empty
			// unit, so the caller still gets a usable result.
			Debug.println("Error MyVif:" + myVIF);
			return new FactorAndUnit(1.0, "");
		}
	}

	/*------------------------------------*/
	/* calc the factor from fixed format */
	/* of Mbus header */
	/* */
	double calcFixedFactor(short unit)
	{
		// Codes 2 to 0x37 cycle through 1, 10 and 100 in steps of three; for example 5 gives
		// (5-2)%3 = 0, that is 1.0. Code 0x38 gives 0.001, and every other code gives 1.0.
		double[] FixedFactor =
		{
			1.0, 10.0, 100.0, 0.001
		};
		if (unit >= 2 && unit <= 0x37)
			return FixedFactor[(unit - 2) % 3];
		else
		if (unit == 0x38)
			return FixedFactor[3];
		else
			return 1.0; /* default */
	} /* calcFixedFactor() */

	/**
	 * Decodes the record whose DIF is at startPos into result and returns the index of the next
	 * DIF, or -2 or -3 for the DIF markers 0x0F and 0x1F. LoHi = true reverses multibyte values
	 * before decoding; parse passes false.
	 */
	protected int findNextData(byte[] varData, int startPos, DataRow result, boolean LoHi)
	{
		ges++;
		int Len = 0;
		byte DIF = 0;
		byte DIFE = 0;
		String text = "";
		result.setText("");

		int pos = startPos;

		DIF = varData[pos];
		result.setDIF(DIF);

		// These two markers end record parsing; parse's loop stops on any negative position.
		if (DIF == 0x0F) return -2;
		if (DIF == 0x1F) return -3;
		
		// Bit 6 of the DIF is the lowest storage-number bit; it is appended after any DIFE bits
		// below.
		byte StNo_LSB = (byte) (((DIF & 0x40) > 0) ? 1 : 0);
		
		// DIF bits 4 and 5 are passed to setError.
		result.setError((DIF & 0x30) >> 4);

		int MyDIF = DIF & 0x0F;

		switch (MyDIF)
		{
			case 0:
				result.setType(DT_NO_DATA); /*------ no data -----*/
				break;
			case 2:
				// For manufacturer 1143 with medium 3 or 7, this DIF marks text with a trailing
				// value, and the byte two after the DIF gives the text length. Otherwise the case
				// falls through to a 2-byte binary value.
				if (MyDIF == 2 && getMBusHeader().getManufacturer() == 1143 && (getMBusHeader().getMedium() == 3 || getMBusHeader().getMedium() == 7))
				{
					result.setType(DT_ASCII_ACW);
					Len = (varData[pos + 2] & 0xFF) + 2;
					break;
				}
			case 1:
			case 3:
			case 4:
				result.setType(DT_BIN); /*------ binary integer ----- */
				// Cases 1 to 4 use the nibble itself as the byte count; cases 0, 8, 13 and 15
				// leave Len at 0 here.
				Len = DIF & 0x0F;
				break;
			case 5:
				result.setType(DT_REAL); /*------ real number -----*/
				Len = 4;
				break;
			case 6:
				result.setType(DT_BIN); /*------ 48 Bit integer -----*/
				Len = 6;
				break;
			case 7:
				result.setType(DT_BIN); /*------ 64 Bit integer -----*/
				Len = 8;
				break;
			case 8:
				result.setType(DT_SELECTION); /*------ selection -----*/
				break;
			case 10:
				// The same manufacturer and medium test turns nibble 10 into a fixed 10-byte text;
				// otherwise it falls through to BCD.
				if (MyDIF == 10 && getMBusHeader().getManufacturer() == 1143 && (getMBusHeader().getMedium() == 3 || getMBusHeader().getMedium() == 7))
				{
					result.setType(DT_ASCII_10);
					Len = 10;
					break;
				}
			case 9:
			case 11:
			case 12:
			case 14:
				result.setType(DT_BCD); /*------ BCD numbers-----*/
				// BCD byte count is the nibble minus 8: 9 gives 1 byte, 10 gives 2, 11 gives 3, 12
				// gives 4 and 14 gives 6.
				Len = (DIF & 0x0F) - 8;
				break;
			case 13:
				result.setType(DT_VAR_LEN); /*------ variable length-----*/
				break;
			case 15:
				result.setType(DT_SPECIAL); /*------ special functions -----*/
				break;
		} /* end of switch DIF */

		/* do we have DIFEs, go through to last one */
		if (((DIF & 0x80) > 0))
		{
			pos++;
			DIFE = varData[pos];

			int x = 0;
			// The loop advances over at most five more DIFEs after the first, so only the last
			// DIFE read supplies tariff, unit and storage bits.
			while(((DIFE & 0x80) == 0x80) && x++ < 5)
			{
				pos++;
				DIFE = varData[pos];
			}
					
			result.setDIFE(DIFE);
			// The final DIFE's bits are shifted onto whatever the row already holds: bits 4 and 5
			// go to the tariff, bit 6 to the unit and bits 0 to 3 to the storage number.
			result.setTariff((result.getTariff() << 2) + ((DIFE & 0x30) >> 4));
			result.setUnitID((result.getUnitID() << 1) + ((DIFE & 0x40) >> 6));
			result.setStorageNr((result.getStorageNr() << 4) + (DIFE & 0x0F));
		}

		result.setStorageNr((result.getStorageNr() << 1) + StNo_LSB);

		pos++;
		byte VIF = varData[pos];
		result.setVIF(VIF);
		boolean test = false;
		// VIF 0x78 with any DIF other than variable length is decoded later as a BCD number held
		// in the record.
		if (VIF == 0x78 && (DIF&0x0F)!=0x0D)
		{// Spezial Recheneiwerk Fabriknummer
			result.setType(DT_RECHENWERK);
			test = true;
		}else
		if (VIF == 0x7C && getMBusHeader().getManufacturer() == 6899)
		{// Special unit text, stored reversed
			int laenge = varData[pos + 1];
			Debug.p("varData[pos+1]" + laenge);
			byte d[] = new byte[laenge];
			System.arraycopy(varData, pos + 2, d, 0, laenge);
			String myText = new String(d);
			myText = reverse(myText);
			result.setText(myText);
			result.setUnit(myText);
			result.setCalcFactorAndUnit(false);
			Debug.println("Unit Text:" + myText + " " + getMBusHeader().getManufacturer());
			pos = pos + laenge + 1;
		}

		/* do we have VIFEs, go through to last one */
		if (((VIF & 0x80) > 0))
		{
			pos++;
			byte VIFE = varData[pos];
			result.setVIFE(VIFE);

			while ((varData[pos] & 0x80) > 0)
			{
				pos++;
			}
		}
		/* skip last VIFE */
		pos++;

		// For variable length, the next byte selects the coding. Below 0xC0 it is that many ASCII
		// bytes; 0xC0 to 0xCF is BCD; 0xD0 to 0xDF is negative BCD; 0xE0 to 0xEF is binary; 0xF0
		// to 0xFA is real. For example 0x08 means 8 text bytes and 0xC4 means a 4-byte BCD value.
		// Manufacturer 6899 with 0xE0 or more is checked first.
		if (result.getType() == DT_VAR_LEN)
		{
			/* Byte Size folgt */
			Len = varData[pos] & 0xFF;
			pos++;

			if (getMBusHeader().getManufacturer() == 6899 && Len >= 0xE0)
			{
				Len -= 0xE0;
				result.setType(DT_FWS_SERIEAL);
			} else
			if (Len < 0xC0)
				result.setType(DT_ASCII);
			else
			if (Len < (0xC0 | 0x10))
			{	
				result.setType(DT_BCD);
				Len -= 0xC0;
			}else
			if (Len < (0xC0 | 0x20))
			{	
				result.setType(DT_BCD_NEG);
				Len -= 0xD0;
			}else
			if (Len < (0xC0 | 0x30))
			{	
				result.setType(DT_BIN);
				Len -= 0xE0;
			}else
			if (Len < (0xC0 | 0x3B))
			{	
				result.setType(DT_REAL);
				Len -= 0xF0;
			}else
				result.setType(DT_RESERVED);
		}

		// The Len data bytes are copied and consumed here; when Len is 0, as for no data,
		// selection or special records, nothing moves.
		byte[] MyBuf = new byte[Len];
		System.arraycopy(varData, pos, MyBuf, 0, Len);
		pos += Len;

		if (result.getType() == DT_ASCII)
		{
			// Re-reads the bytes just consumed, so pos ends where it was; manufacturer 6899 stores
			// this text reversed.
			pos -= Len;
			byte d[] = new byte[Len];
			System.arraycopy(varData, pos, d, 0, Len);
			String myText = new String(d);
			Debug.println("DT_ASCII Text:" + myText);
			if (getMBusHeader().getManufacturer() == 6899)
				result.setText(reverse(myText));
			else
				result.setText(myText);
			pos += Len;
		} else
		if (result.getType() == DT_ASCII_10)
		{
			// The copy starts one byte before the data field, and pos ends one byte before the
			// position reached above.
			pos -= Len;
			pos--;
			byte d[] = new byte[Len];
			System.arraycopy(varData, pos, d, 0, Len);
			String myText = new String(d).trim();
			result.setText(myText);
			pos += Len;
		} else
		if (result.getType() == DT_ASCII_ACW)
		{
			// Here the first data byte is the text length n, and Len is n+2. The n text bytes
			// follow it, then a 2-byte value with the low byte first. pos ends after all n+3
			// bytes; for example n = 5 means 8 bytes are consumed.
			pos -= Len;
			pos++;
			byte d[] = new byte[Len - 2];
			System.arraycopy(varData, pos, d, 0, Len - 2);
			String myText = new String(d).trim();
			result.setText(myText);
			byte[] da = new byte[2];
			System.arraycopy(varData, pos + Len - 2, da, 0, 2);
			int val = BitTool.readCharLowHigh(da); 
			result.setValue(val);
			pos += Len;
		} else
		if (BitTool.uInt(VIF) == 0xfc) // Spezial Unit (Vergleichsregister)
		{
			// For VIF 0xFC the byte after the VIF is read as the text length l. MyBuf is rebuilt
			// from three bytes before the text: marker, VIF, l, then l text bytes stored reversed,
			// one exponent byte and a 2-byte value. Exponent bits 0 to 2 = 4 give factor 10^(4-6)
			// = 0.01.
			pos -= Len;
			int l = BitTool.uInt(varData[pos - 1]);
			int lg = l + 6;
			MyBuf = new byte[lg];
			System.arraycopy(varData, pos - 3, MyBuf, 0, lg);
			l = BitTool.uInt(MyBuf[2]);
			byte[] uBytes = new byte[l];
			System.arraycopy(MyBuf, 3, uBytes, 0, l);
			rotateBytes(uBytes, 0, l);
			String u = new String(uBytes);
			int f = BitTool.uInt(MyBuf[3 + l]) & 0x07;
			double factor = Math.pow(10, f - 6);
			double value = getBinaryIntFromBuffer(MyBuf, 4 + l, 2);
			result.setValue(value);
			result.setFactor(factor);
			result.setUnit(u);
			pos += 3 + l;
		} else
		if (result.getType() == DT_FWS_SERIEAL)
		{
			// The value is read as BCD, then the bytes are reversed in place to build the spaced
			// hex text; the early return skips every later branch.
			int serial = (int) getBCDLongFromBuffer(MyBuf, 0, Len);
			result.setValue(serial);

			String t = "";
			rotateBytes(MyBuf, 0, Len);
			for (int i = 0; i < MyBuf.length; i++)
				t = t + BitTool.getHex(BitTool.uInt(MyBuf[i])) + " ";
			result.setText(t.trim());
			return pos;
		} else
		if (result.getType() == DT_ULTRAHEAT)
		{
			int serial = getUltraheatSerial(MyBuf, 0, Len);
			result.setValue(serial);
			result.setText("R.Nr.: " + serial);
		} else
		if (result.getType() == DT_RECHENWERK)
		{
			// BCD is read with the last byte as the most significant, so bytes 21 43 65 87 give
			// 87654321.
			int serial = (int) getBCDLongFromBuffer(MyBuf, 0, Len);
			// MyBuf enthält die Fab.Nummer
			result.setValue(serial);
			result.setText("R.Nr. :" + serial);
			Debug.println("R.Nr. :" + serial);
		} else
		if ((result.getType() == DT_BCD || result.getType() == DT_BCD_NEG) && result.getVIF() != 0x6D) // Typ BCD oder BCD Negativ, VIF 6D ist ein Datum
		{
			// getBCDLongFromBuffer already treats the first byte as the lowest, so a reversal
			// applies only when LoHi asks for it.
			if (LoHi) rotateBytes(MyBuf, 0, Len);
			result.setValue(getBCDLongFromBuffer(MyBuf, 0, Len));
			if (result.getType() == DT_BCD_NEG) result.setValue(result.getValue() * -1);
			FactorAndUnit FactorUnit = calcVarFactorAndUnit(result.getVIF(), result.getVIFE());
			result.setFactor(FactorUnit.Factor);
			result.setUnit(FactorUnit.Unit);
			// The text keeps the raw number and shows the factor separately; for example value
			// 1234 with VIF 0x04 reads "1234 * 10.0 Wh".
			if (FactorUnit.Factor == 1.0)
				text = (long) result.getValue() + " " + FactorUnit.Unit;
			else
				text = (long) result.getValue() + " * " + FactorUnit.Factor + " " + FactorUnit.Unit;
			result.setText(text);
		} else
		if (result.getType() == DT_BIN || (result.getVIF() == 0x6D && result.getType() == DT_BCD)) // Typ Binary oder Datum
		{
			// VIF 0x6C uses the 2-byte date layout (format 3) and VIF 0x6D uses the 4-byte
			// date-time layout (format 4); the text stays empty when the decoded time is not
			// positive.
			if (result.getVIF() == 0x6C)
			{ // Datum
				result.setType(DT_DATE);
				result.setTime(getDate(MyBuf, 0, 3, LoHi));
				if (result.getTime() > 0) text = Toolbox.getTimeString(result.getTime());
				result.setText(text);
			} else
			if (result.getVIF() == 0x6D)
			{ // Datum und Uhrzeit
				result.setType(DT_DATE_TIME);
				result.setTime(getDate(MyBuf, 0, 4, LoHi));
				if (result.getTime() > 0) text = Toolbox.getTimeString(result.getTime());
				result.setText(text);
			} else
			{
				// Binary values are sign-extended from the top bit of the last byte; factor and
				// unit are skipped when the 0x7C unit-text branch cleared the flag.
				if (LoHi) rotateBytes(MyBuf, 0, Len);
				result.setValue(getBinaryIntFromBuffer(MyBuf, 0, Len));
				if (result.isCalcFactorAndUnit())
				{
					FactorAndUnit FactorUnit = calcVarFactorAndUnit(result.getVIF(), result.getVIFE());
					result.setFactor(FactorUnit.Factor);
					result.setUnit(FactorUnit.Unit);
					if (FactorUnit.Factor == 1.0)
						text = (long) result.getValue() + " " + FactorUnit.Unit;
					else
						text = (long) result.getValue() + " * " + FactorUnit.Factor + " " + FactorUnit.Unit;
					result.setText(text);
				}
			}
		}else
		if (result.getType() == DT_REAL)
		{
			/*--------------------------*/
			/* Real DIF */
			/* Swap bytes */
			/* */
			if (LoHi) rotateBytes(MyBuf, 0, Len);
			
			// The float's unit is stored, but its factor appears only in the text.
			result.setValue(BitTool.readFloatReverse(MyBuf));
			FactorAndUnit FactorUnit = calcVarFactorAndUnit(result.getVIF(), result.getVIFE());
			text = result.getValue() + " * " + FactorUnit.Factor + " " + FactorUnit.Unit;
			result.setText(text);
			result.setUnit(FactorUnit.Unit);
		} else
		if (result.getType() == DT_SPECIAL)
		{
			result.setText("");
		}
		
		// This is the index of the next record's DIF, which parse passes back in as startPos.
		return pos;
	}

	/**
	 * null and strings shorter than two characters are returned unchanged.
	 */
	public String reverse(String text)
	{
		String ret = "";
		if (text != null && text.length() > 1)
		{
			for (int i = text.length() - 1; i >= 0; i--)
			{
				ret = ret + text.charAt(i);
			}
		} else
		{
			ret = text;
		}

		return ret;
	}

	/**
	 * The minute is in byte 0 bits 0 to 5, the hour in byte 1 bits 0 to 4 with the summer-time
	 * flag in bit 7, and the day in byte 2 bits 0 to 4. Year bits 0 to 2 come from byte 2 bits 5
	 * to 7 and year bits 3 to 6 from the high nibble of the month byte. For example, a day byte of
	 * 0x2E gives day 14 and year bits 1, and a month byte of 0x14 gives month 4 and year bits 8,
	 * so the offset is 9, added to 2000. With HiLo the same fields are read from the last byte
	 * downward.
	 */
	public long getDate(byte[] b, int StartPos, int Format, boolean HiLo)
	{
		short min = 0;
		short hour = 0;
		short day = 0;
		short month = 0;
		short year = 0;
		short dst = 0;

		if (Format == TI_MBUS_DATETIME)
		{
			if (!HiLo)
			{
				/* first byte, minute bits 0-5 */
				min = (short) (b[StartPos] & 0x3F);

				/* second byte, hour bits 0-4 */
				StartPos++;
				hour = (short) (b[StartPos] & 0x1F);

				/* Fall dst gesetzt ist */
				dst = (short) ((b[StartPos] & 0x80) >> 7);

				/* third byte, day bits 0-4 */
				StartPos++;
				day = (short) (b[StartPos] & 0x1F);

				/* year bits 0-2 */
				year = (short) ((b[StartPos] & 0xE0) >> 5);

				/* fourth byte, month bits 0-3 + year bits 3-6 */
				StartPos++;
				month = (short) (b[StartPos] & 0xF);
				year |= (short) ((b[StartPos] & 0xF0) >> 1);
			} else
			{
				/* LoHi Format erwartet */
				StartPos += 3;

				/* first byte, minute bits 0-5 */
				min = (short) (b[StartPos] & 0x3F);

				/* second byte, hour bits 0-4 */
				StartPos--;
				hour = (short) (b[StartPos] & 0x1F);

				/* Fall dst gesetzt ist */
				dst = (short) ((b[StartPos] & 0x80) >> 7);

				/* third byte, day bits 0-4 */
				StartPos--;
				day = (short) (b[StartPos] & 0x1F);

				/* year bits 0-2 */
				year = (short) ((b[StartPos] & 0xE0) >> 5);

				/* fourth byte, month bits 0-3 + year bits 3-6 */
				StartPos--;
				month = (short) (b[StartPos] & 0xF);
				year |= (short) ((b[StartPos] & 0xF0) >> 1);
			}

			year += 2000;
		} else
		{
			if (Format == TI_MBUS_DATE)
			{
				if (!HiLo)
				{
					/* first byte, day bits 0-4 */
					StartPos = 0;
					// This branch reads from index 0 whatever StartPos was passed in.
					day = (short) (b[StartPos] & 0x1F);

					/* year bits 0-2 */
					year = (short) ((b[StartPos] & 0xE0) >> 5);

					/* second byte, month bits 0-3 + year bits 3-6 */
					StartPos++;
					month = (short) (b[StartPos] & 0xF);
					year |= (short) ((b[StartPos] & 0xF0) >> 1);
				} else
				{
					/* LoHi Fall erwartet */
					StartPos += 3;

					/* first byte, day bits 0-4 */
					day = (short) (b[StartPos] & 0x1F);

					/* year bits 0-2 */
					year = (short) ((b[StartPos] & 0xE0) >> 5);

					/* second byte, month bits 0-3 + year bits 3-6 */
					StartPos--;
					month = (short) (b[StartPos] & 0xF);
					year |= (short) ((b[StartPos] & 0xF0) >> 1);
				}

				year += 2000;
			}
		}

		Calendar calendar = null;
		// When the summer-time bit is set, the JVM default time zone is used; otherwise a fixed
		// GMT+01:00 zone is used.
		if (dst == 1)
			calendar = Calendar.getInstance();
		else
			calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
		// Every field down to milliseconds is set explicitly, so nothing from the current time
		// leaks into the result.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		

		// For manufacturer 0x32A7 with a year offset of 0, the current year is used instead. If
		// the meter's month, day and time still lie ahead in the current year, the previous year
		// is taken, so a June reading seen in March falls in last year.
		if (getMBusHeader().getManufacturer() == 0x32A7 && calendar.get(Calendar.YEAR) == 2000)
		{ // year 2000: take the most recent year in which the date is not in the future
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			int cyear = c.get(Calendar.YEAR);
			c.set(Calendar.YEAR, 2000);
			if (c.compareTo(calendar) < 0)
			{
				cyear--;
			}
			calendar.set(Calendar.YEAR, cyear);
		}

		return calendar.getTimeInMillis();
	}

	/**
	 * After BCD decoding, any value above 10 loses its leading decimal digit; for example 12345678
	 * becomes 2345678.
	 */
	public int getUltraheatSerial(byte[] Data, int Pos, int Len)
	{
		int ret = (int) getBCDLongFromBuffer(Data, Pos, Len);
		if (ret > 10) ret = Integer.parseInt((ret + "").substring(1));

		return ret;
	}

	/**
	 * Requires data to be set, which only the frame constructor does; parseHeader must come first
	 * because findNextData reads the header.
	 */
	public void parse()
	{
		parseHeader();
		int index = 0;
		int pos = 0;
		int datalen = 0x10;
		byte[] vData = null;

		// The L byte counts from the control byte, so subtracting 15 (control, address and CI
		// bytes plus the 12-byte fixed header) leaves the variable block, which begins at offset
		// 19.
		datalen = (data[2] & 0xFF) - 0x0F;
		values = new ArrayList<DataRow>();
		vData = new byte[datalen];
		DataRow row = null;
		System.arraycopy(this.data, 19, vData, 0, datalen);
		// The loop ends on a negative marker from findNextData or when fewer than two bytes
		// remain.
		while (pos < datalen - 1 && pos > -1)
		{
			row = new DataRow();
			row.setIndex(index);
			index++;
			try
			{
				pos = findNextData(vData, pos, row, false);
				values.add(row);
			} catch (Exception ex)
			{
				ex.printStackTrace();
				System.err.println("MBusparse.parse()(ca. Z.867): index:" + index + " pos:" + pos + " row:" + row);
				pos = datalen;
			}
		}
	} // parse

	public ArrayList<DataRow> values()
	{
		return values;
	}

	public MBusHeader getMBusHeader()
	{
		return mbusHeader;
	}

	public void parseHeader()
	{
		// The header takes the current address, so setAddress must be called before parse for a
		// new address to take effect.
		mbusHeader = new MBusHeader(address);
		byte[] bx = new byte[4];

		System.arraycopy(data, 7, bx, 0, 4);
		// Offsets 7 to 10 hold the identification number as BCD with the low byte first.
		mbusHeader.setSerialNr((int) getBCDLongFromBuffer(data, 7, 4));
		byte[] b = new byte[2];
		System.arraycopy(data, 11, b, 0, 2);
		// Manufacturer, and the signature at offsets 17 and 18, are read with the low byte first.
		// As readShortLOHI returns a short, values with the top bit set arrive as negative ints.
		mbusHeader.setManufacturer(readShortLOHI(b));
		mbusHeader.setGeneration(data[13] & 0xFF);
		mbusHeader.setMedium(data[14] & 0xFF);
		mbusHeader.setAccessMeter(data[15] & 0xFF);
		mbusHeader.setStatus(data[16] & 0xFF);
		System.arraycopy(data, 17, b, 0, 2);
		mbusHeader.setSignature(readShortLOHI(b));
		Debug.println("PrimaryAddress:" + address);
		Debug.println("Identifikationsnummer:" + mbusHeader.getSerialNr() + " - " + bits(mbusHeader.getSerialNr()));
		Debug.println("Hersteller:" + mbusHeader.getManufacturer() + "(" + mbusHeader.getManufacturerText() + ") - " + bits(mbusHeader.getManufacturer()));
		Debug.println("Generation:" + mbusHeader.getGeneration() + " - " + bits(mbusHeader.getGeneration()));
		Debug.println("Medium:" + mbusHeader.getMedium() + " - " + bits(mbusHeader.getMedium())+"  " +data[14]);
	}

	/**
	 * Builds all 32 bits from the highest down and returns the last 16, so 5 gives
	 * "0000000000000101".
	 */
	public String bits(int value)
	{
		String s = "";
		int x = 0;
		for (int i = 0; i < 32; i++)
		{
			x = (value << i & 0x80000000);
			if (x < 0)
			{
				s = s + "1";
			} else
				s = s + "0";
		}
		return s.substring(16);
	}

	/**
	 * The first byte is the high byte. The compound assignment narrows to short, so results above
	 * 0x7FFF come back negative. A one-byte buffer returns that byte.
	 */
	protected short readShortHILO(byte[] buf)
	{
		short i = 0;
		if (buf.length > 1)
		{
			i += (0xFF & buf[0]) << 8;
			i += (0xFF & buf[1]) << 0;
		} else
			i = (short) (0xFF & buf[0]);
		return i;
	}

	/**
	 * The first byte is the low byte, so {0x34, 0x12} gives 0x1234.
	 */
	protected short readShortLOHI(byte[] buf)
	{
		short i = 0;
		if (buf.length > 1)
		{
			i += (0xFF & buf[1]) << 8;
			i += (0xFF & buf[0]) << 0;
		} else
			i = (short) (0xFF & buf[0]);

		return i;
	}

	/*--------------------------*/
	/* rotate bytes */
	/* */

	public void rotateBytes(byte[] Data, int Pos, int Len)
	{

		// Reverses Len bytes in place from Pos by swapping the two ends inward; with an odd count
		// the middle byte stays, so 01 02 03 becomes 03 02 01.
		int EntPos = Pos + Len - 1;
		Len = Len >> 1;
		while (Len-- > 0)
		{
			byte Buf = Data[Pos];
			Data[Pos++] = Data[EntPos];
			Data[EntPos--] = Buf;
		}

	} /* rotateBytes() */

	/*--------------------------*/
	/* build up integer out of */
	/* given buffer */
	/* */
	public int getSensonicSerial(byte[] Data, int Pos, int Len)
	{
		// Reads four bytes from Pos. A 20-bit number nr is built from the low nibble of byte 2,
		// then byte 1, then byte 0. A prefix w is built from the high nibble of byte 2 and the low
		// nibble of byte 3. The decimal prefix and nr are concatenated, with "00" inserted below
		// 1000 and "0" below 10000. For example, bytes 39 30 00 01 give nr 12345 and w 16, so the
		// result is 1612345.
		byte[] b = new byte[4];
		byte w = 0;
		byte[] l = new byte[3];
		System.arraycopy(Data, Pos, b, 0, 4);

		l[0] = (byte) (b[2] & 0x0F);
		l[1] = b[1];
		l[2] = b[0];

		w = (byte) ((b[2] & 0xF0) >> 4);
		w |= (byte) ((b[3] & 0x0F) << 4);
		int nr = uInt(l[0]) << 16;
		nr += uInt(l[1]) << 8;
		nr += uInt(l[2]);
		if (nr < 1000)
			nr = Integer.parseInt(w + "00" + nr);
		else
		if (nr < 10000)
			nr = Integer.parseInt(w + "0" + nr);
		else
			nr = Integer.parseInt(w + "" + nr);

		return nr;
	} /* getSensonicSerial() */

	/**
	 * Maps a signed byte to 0 to 255; for example -1 becomes 255.
	 */
	public static synchronized int uInt(byte b)
	{
		int i = 0;
		if (b >= 0)
			i = b;
		else
			i = 256 + b;
		return i;
	}

	/**
	 * Reads Len bytes with the low byte first, sign-extending from the top bit of the last byte:
	 * {0x34, 0x12} gives 0x1234 and {0xFE, 0xFF} gives -2. For Len above 4, only the four
	 * lowest-address bytes remain in the int.
	 */
	public int getBinaryIntFromBuffer(byte[] Data, int Pos, int Len)
	{
		Pos += Len - 1;
		int ReturnVal = ((Data[Pos] & 0x80) > 0) ? -1 : 0;

		for (; Len > 0; Len--)
		{
			ReturnVal = ReturnVal << 8;
			ReturnVal |= (Data[Pos--] & 0xFF);
		}
		return ReturnVal;
	} /* getBinaryIntFromBuffer() */

	// ----------------------------------
	//  build up long (64bit) integer out of
	//  given buffer
	//
	public long getBinaryLongFromBuffer(byte[] Data, int Pos, int Len)
	{
		// Same low-byte-first, sign-extending reading as the int version, but in a long, so up to
		// 8 bytes fit.
		Pos += Len - 1;
		long ReturnVal = ((Data[Pos] & 0x80) > 0) ? -1 : 0;

		for (; Len > 0; Len--)
		{
			ReturnVal = ReturnVal << 8;
			ReturnVal |= (Data[Pos--] & 0xFF);
		}
		return ReturnVal;
	} /* getBinaryLongFromBuffer() */

	/**
	 * Each byte holds two digits with the high nibble as tens, and the last byte is the most
	 * significant, so {0x21, 0x43} gives 4321. Nibbles above 9 are not rejected; for example 0xFF
	 * counts as 165.
	 */
	public long getBCDLongFromBuffer(byte[] Data, int Pos, int Len)
	{
		long ReturnValue = 0;

		if (Len == 1)
			ReturnValue = ((Data[Pos] >> 4) & 0xF) * 10 + (Data[Pos] & 0xF);
		else
		{
			Pos += (Len - 1);
			while (Len-- > 0)
			{
				ReturnValue *= 100;
				int ThisByte = Data[Pos--];
				int ThisNumber = ((ThisByte >> 4) & 0xF) * 10 + (ThisByte & 0xF);

				ReturnValue += ThisNumber;
			}
		}
		return ReturnValue;
	} /* getBCDLongFromBuffer() */

	// ----------------------------------
	//  return the address

	public int getAddress()
	{
		return address;
	}

	public void setAddress(int address)
	{
		this.address = address;
	}

	/**
	 * True only after the frame constructor found a start byte and the checksum matched.
	 */
	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	/**
	 * Decodes a sample hex frame for address 8 and prints each row, then decodes a fixed four-byte
	 * date-time.
	 */
	public static void main(String[] args)
	{

		int address = 8;

		Debug.init();
		String pt1 = "68 D6 D6 68 08 00 72 02 72 00 00 30 51 02 02 B5 00 00 00 84 10 05 07 00 00 00 84 20 05 03 00 00 00 04 AA FC 01 22 01 00 00 04 AA FC 02 00 00 00 00 04 AA FC 03 00 00 00 00 04 2A 22 01 00 00 84 40 AA FC 01 8C 00 00 00 84 40 AA FC 02 00 00 00 00 84 40 AA FC 03 00 00 00 00 84 40 2A 8C 00 00 00 84 80 40 AA FC 01 4A 01 00 00 84 80 40 AA FC 02 00 00 00 00 84 80 40 AA FC 03 00 00 00 00 84 80 40 2A 4A 01 00 00 02 FD C8 FC 01 E1 08 02 FD C8 FC 02 00 00 02 FD C8 FC 03 00 00 02 FB 2E F4 01 02 FF 13 01 00 03 FD D9 FC 01 91 00 00 03 FD D9 FC 02 00 00 00 03 FD D9 FC 03 00 00 00 03 FD 59 91 00 00 01 FF F1 FC 01 59 01 FF F1 FC 02 64 01 FF F1 FC 03 64 01 FF 61 59 13 16";
		String pt = "68 56 56 68 08 00 72 21 08 00 15 77 04 14 03 18 00 00 00 0C 78 21 08 00 15 0D 7C 08 44 49 20 2E 74 73 75 63 0A 31 31 34 39 34 37 32 30 30 30 04 6D 15 08 E7 1C 02 7C 09 65 6D 69 74 20 2E 74 61 62 02 14 04 14 8E 59 08 00 04 94 7F 00 00 00 00 44 14 2D 87 07 00 0F 00 01 1F 17 16";
		pt = "68 4E 4E 68 08 01 72 48 87 24 53 24 23 49 07 AB 00 00 00 0C 14 06 03 00 00 8C 10 12 43 06 03 00 0B 3B 00 00 00 8C 20 14 09 03 00 00 8C 30 14 03 00 00 00 04 6D 2B 10 E8 1C 4C 14 00 00 00 00 42 6C E5 1A 42 EC 7E FF 1C 0A 92 2A 10 00 0A 92 2B 00 01 2D 16";

		pt = "68 4D 4D 68 08 00 72 49 68 00 00 77 04 09 04 04 10 00 00 0C 78 49 68 00 00 04 06 E8 10 00 00 0C 14 03 00 00 00 0B 2D 98 99 99 0B 3B 00 00 00 0A 5A 42 01 0A 5E 64 01 3B 61 99 99 99 04 6D 0B 09 04 1C 02 27 EF 00 09 FD 0E 19 09 FD 0F 44 0F 04 01 9B 16";
		pt = "68 56 56 68 08 09 72 90 12 00 14 77 04 14 07 E0 10 00 00 0C 78 90 12 00 14 0D 7C 08 44 49 20 2E 74 73 75 63 0A 30 30 30 30 30 30 30 30 30 30 04 6D 35 0A 0A 23 02 7C 09 65 6D 69 74 20 2E 74 61 62 03 0E 04 13 06 85 0E 00 04 93 7F 00 00 00 00 44 13 66 4D 0E 00 0F 00 00 1F C3 16";

		pt = "68 53 53 68 08 02 72 66 20 00 25 96 15 1F 00 1A 00 00 00 01 FD 1B 00 02 FC 03 48 52 25 74 16 16 22 FC 03 48 52 25 74 6A 09 12 FC 03 48 52 25 74 B8 24 02 65 24 07 22 65 83 FD 12 65 D0 0C 01 72 18 42 65 7D 07 82 01 65 28 07 0C 78 66 20 00 25 03 FD 0F 00 01 04 1F 86 16";
		pt = "68 27 27 68 08 06 72 00 68 27 27 68 08 06 72 00 00 00 00 F3 1A 16 02 18 00 00 00 F3 1A 16 02 18 00 00 00 04 06 03 00 00 00 04 7C 05 68 72 61 56 00 00 00 04 06 03 00 00 00 04 7C 05 68 72 61 56 6B 02 00 00 00 04 2C 00 00 00 00 7D 16 6B 02 00 00 00 04 2C 00 00 00 00 7D 16";

		pt = "68 63 63 68 08 01 72 48 00 96 70 AE 4C 07 0D C2 10 00 00 04 6D 16 0C 2C 25 34 6D 00 00 01 01 34 FD 17 00 04 00 04 04 20 13 F2 4D 00 04 24 13 F2 4D 00 04 86 3B 00 00 00 00 04 13 00 00 00 00 05 2E 00 00 00 00 05 3E 00 00 00 00 05 5B 58 E7 BB 41 05 5F A8 BD BF 41 05 63 00 94 F5 BE 0C 78 48 00 96 70 02 7F 4C E6 5A 16";

		pt = "68 1B 1B 68 08 6E 72 03 47 03 14 AC 48 09 02 D0 00 00 00 06 6E 6D AC 68 1B 1B 68 08 6E 72 03 47 03 14 AC 48 09 02 D0 00 00 00 06 6E 6D AC 12 FC 00 00 0F 01 01 01 C5 16 12 FC 00 00 0F 01 01 01 C5 16";

		// Only the last string assigned to pt is turned into bytes and decoded.
		byte[] b = BitTool.getBytesFromHex(pt);

		MBusParser parser = new MBusParser(address, b);

		// The printed rows come from MBusData, which is built from the parser's header, rows and
		// raw frame.
		MBusData mBusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());

		Debug.println(parser.getMBusHeader().getManufacturerText() + " " + parser.getMBusHeader().getManufacturer());

		for (DataRow row : mBusData.mBusDataList())
		{
			Debug.println(row.getIndex() + " " + row.getName() 
													+ "-> \t\t\tDIF:"+BitTool.getHex(row.getDIF())+" DIFE:"+BitTool.getHex(row.getDIFE())+" VIF:"+BitTool.getHex(row.getVIF())+" VIFE:"+BitTool.getHex(row.getVIFE())
													+" N."+row.getVIFE()+" "+row.getValue()+" "+row.getUnit()
													+" " + row.getValue() +" "+ row.getFactor() + "[ "+row.getUnit()+" / " + row.getFactor() + "] Text:" + row.getText());
		}
		
		// The bytes follow getDate's 4-byte layout and are read with the low byte first, since
		// HiLo is false.
		byte[] dt =
		{
			0x2C, 0x0C, 0x0E, 0x24
		};
		long l = parser.getDate(dt, 0, TI_MBUS_DATETIME, false);
		Debug.p("Time:" + Toolbox.getTimeString(l));
	}

	/**
	 * Returns the L byte plus 6, or 0 when no start byte was found or the frameless constructor
	 * was used.
	 */
	public int getLength()
	{
		return length;
	}

}
