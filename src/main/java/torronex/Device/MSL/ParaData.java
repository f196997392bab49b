package torronex.Device.MSL;

import torronex.Tools.MyTokenizer;

/**
 * One entry of text, telephone and two parameters. toString writes the same ';'-joined form the
 * string constructor reads.
 */
public class ParaData{
	int id = 0;
	String text = "";
	String telephone = "";
    String firstPara = "";
    String secPara = "";

	public ParaData(int id){
		this.id = id;
	}

	public ParaData(int id, String data){
		this.id = id;
		// A string with no ';' leaves all four fields empty.
		if(data.indexOf(";")>=0){
			MyTokenizer t = new MyTokenizer(data);
			text = t.get(0);
		    telephone = t.get(1);
		    firstPara = t.get(2);
		    secPara = t.get(3);
		}
	}

	public ParaData(int id, String text, String telephone, String firstP, String secPara){
		this.id = id;
		this.text = text;
		this.telephone = telephone;
		this.firstPara = firstP;
		this.secPara = secPara;
	}

	public int getID(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	public String getText(){
		return text;
	}

	public void setText(String text){
		this.text = text;
	}

	public String getTelephone(){
		return telephone;
	}

	public void setTelephone(String telephone){
		this.telephone = telephone;
	}

	public String getFirstPara(){
		return firstPara;
	}

	public void setFirstPara(String firstPara){
		this.firstPara = firstPara;
	}

	public String getSecPara(){
		return secPara;
	}

	public void setSecPara(String secPara){
		this.secPara = secPara;
	}

	public String toString(){
		// Null fields are written as empty text, so the field count stays at four.
		String ret = nvl(text) + ";" + nvl(telephone) + ";" + nvl(firstPara) + ";" + nvl(secPara);
		return ret;
	}

	public String nvl(String value){
		if(value==null)
		    return "";
		else
		    return value;
	}
}
