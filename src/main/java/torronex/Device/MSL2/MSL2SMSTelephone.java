/*
 * Holds four telephone numbers, a quit text and an email address for an MSL2 device. The MSL2Para
 * constructor parses these fields from a ';'-separated string in the parameter block. getData
 * rebuilds that string in the same field order and returns its bytes. Setters change only the
 * fields, and the bytes are rebuilt on the next getData call.
 */
package torronex.Device.MSL2;

import torronex.Tools.MyTokenizer;

public class MSL2SMSTelephone {
	byte[] data = null;
	MSL2Para para = null;
	String telephone1 = null;
	String telephone2 = null;
	String telephone3 = null;
	String telephone4 = null;
	String email = null;
	String quitText = null;

	public MSL2SMSTelephone() {
	}

	public MSL2SMSTelephone(MSL2Para para) {
		this.para = para;
		init();
	}

	protected void init(){
		String text = "";
		int dataLength = para.getDataLength();
		// getString reads end-start+1 characters starting at absolute offset 7, so a data length
		// of 50 reads 48 characters.
		text = getString(0, dataLength-3);

		MyTokenizer t = new MyTokenizer(text, ";");
		telephone1 = t.get(0);
		telephone2 = t.get(1);
		telephone3 = t.get(2);
		telephone4 = t.get(3);
		quitText = t.get(4);
		email = t.get(5);
	}

	protected void initData(){
		String text = "";
        // Null fields become empty fields, and a ';' follows every field, including email.
        text = nvl(telephone1) + ";" + nvl(telephone2) + ";" + nvl(telephone3) + ";" + nvl(telephone4) + ";" + nvl(quitText) + ";" + nvl(email) + ";";
		// Uses the platform default charset.
		data = text.getBytes();
	}

	public String nvl(String s){
		if(s==null)
			return "";
		else
			return s;
	}

	public String getString(int start, int end){
		String ret = null;
		ret = para.getStringAbs(7+start, end-start+1);
		return ret;
	}

	/**
	 * Writes into data, which exists only after getData has run; the bytes of s must fit from
	 * start onward.
	 */
	public void setString(int start, String s){
		if(s!=null){
			byte[] bytes = s.getBytes();
			System.arraycopy(bytes, 0, data, start, bytes.length);
		}
		else
			data[start] = 0;
	}

	public byte[] getData(){
		// Rebuilt on every call, so changes made through the setters are included.
		initData();
		return data;
	}

	public String getTelephone1() {
		return telephone1;
	}

	public void setTelephone1(String telephone1) {
		this.telephone1 = telephone1;
	}

	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	public String getTelephone3() {
		return telephone3;
	}

	public void setTelephone3(String telephone3) {
		this.telephone3 = telephone3;
	}

	public String getTelephone4() {
		return telephone4;
	}

	public void setTelephone4(String telephone4) {
		this.telephone4 = telephone4;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQuitText() {
		return quitText;
	}

	public void setQuitText(String quitText) {
		this.quitText = quitText;
	}
}
