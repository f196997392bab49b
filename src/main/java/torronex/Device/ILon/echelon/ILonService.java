/*
 * Wraps a SOAP stub for one iLON100 endpoint, which the constructor builds from a host string and
 * credentials. Every later method goes through the shared binding field, so construction must
 * succeed first. Data point read and write results are flattened into short text. Data logger and
 * data server replies come back unchanged.
 */
package torronex.Device.ILon.echelon;

import torronex.Device.ILon.echelon.type.DataPointReadReturnType;
import torronex.Device.ILon.echelon.type.DataPointWriteReturnType;
import torronex.Device.ILon.echelon.wsdl.ILON100Locator;
import torronex.Device.ILon.echelon.wsdl.MainSoapBindingStub;

import java.net.Socket;

public class ILonService {

	MainSoapBindingStub binding = null;
	Socket socket = null;
	String user = "ilon";
	String password = "ilon";
	int port = 0;
	String ip = null;

	public ILonService(String _ip, String _user, String _password) throws Exception {
		String address = "http://" + _ip + "/WSDL/iLON100.WSDL";
		binding = (MainSoapBindingStub) new ILON100Locator()
				.getMainSoapPort(address);
		binding.setAddress(address);
		// 15 * 60 * 1000 = 900000 milliseconds, so one call may block for up to fifteen minutes.
		binding.setTimeout(15 * 60 * 1000);
		binding.setUsername(_user);
		binding.setPassword(_password);
	}

	public String getIP(){
		return ip;
	}
	
	public String dataPointRead(String pointName, String fieldName)
			throws Exception {
		String text = null;
		DataPointReadReturnType vr = null;
		vr = binding.dataPointRead(pointName, fieldName);
		// Value "21.5" with status "S" gives "21.5  read:S", with two spaces because each
		// concatenated piece adds one.
		text = vr.getUCPTvalue() + " "
		+ " read:" + vr.getUCPTpointStatus();	
		return text;
	}

	public String dataPointWrite(String point, String field, String value,
			int time, int sure) throws Exception {
		String text = null;
		DataPointWriteReturnType vw = null;
		// time and sure fill the stub's UCPTpriority and UCPTpropagate parameters, in that order.
		vw = binding
				.dataPointWrite(point, field, value, time, sure);
		// Reports the echoed field and point names, not the value: field "F" and point "P" give "F
		// write:P".
		text = vw.getUCPTfieldName() + " "
				+ " write:" + vw.getUCPTpointName();	
		return text;
	}

	public String dataLoggerRead(String data) throws Exception {
		String value = null;
		value = binding.dataLoggerRead(data);
		return value;
	}

	public String dataServerGet(String data) throws Exception {
		String value = null;
		value = binding.dataServerGet(data);
		return value;
	}

	public String dataServerRead(String data) throws Exception {
		String value = null;
		value = binding.dataServerRead(data);
		return value;
	}

	public String dataServerWrite(String data) throws Exception {
		String value = null;
		value = binding.dataServerWrite(data);
		return value;
	}

	public String dataServerList(String data) throws Exception {
		String value = null;
		value = binding.dataServerList(data);
		return value;
	}
}
