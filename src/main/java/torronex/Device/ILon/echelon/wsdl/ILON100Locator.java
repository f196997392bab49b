/*
 * Creates MainSoapBindingStub proxies for the iLON100 MainSoapPort, each bound to an endpoint URL
 * and tagged with the WSDD service name. The mutable MainSoapPort_address field is shared state.
 * setAddress and the String overload of getMainSoapPort write it, while the no-argument
 * getMainSoapPort and getPort(Class) read it, so a writer must run before those readers. The
 * getMainSoapPort overloads end in getMainSoapPort(URL), which builds the stub.
 */
package torronex.Device.ILon.echelon.wsdl;

import torronex.Debug;

public class ILON100Locator extends org.apache.axis.client.Service implements torronex.Device.ILon.echelon.wsdl.ILON100 {

    private static final long serialVersionUID = -725650106713731189L;

    // Use to get a proxy class for MainSoapPort
    public java.lang.String MainSoapPort_address = null;

	public void setAddress(String address) {
		MainSoapPort_address = address;
	}
    
    public java.lang.String getMainSoapPortAddress() {
        return MainSoapPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String MainSoapPortWSDDServiceName = "MainSoapPort";

    public java.lang.String getMainSoapPortWSDDServiceName() {
        return MainSoapPortWSDDServiceName;
    }

    public void setMainSoapPortWSDDServiceName(java.lang.String name) {
        MainSoapPortWSDDServiceName = name;
    }

    /**
     * Prints the current stack trace to standard error and logs the stored address before parsing
     * it. An address that is not a valid URL surfaces as a ServiceException.
     */
    public torronex.Device.ILon.echelon.wsdl.MainSoapPort getMainSoapPort() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
        	Thread.dumpStack();
        	Debug.println("MainSoapPort_address:"+MainSoapPort_address);
            endpoint = new java.net.URL(MainSoapPort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getMainSoapPort(endpoint);
    }

    public torronex.Device.ILon.echelon.wsdl.MainSoapPort getMainSoapPort(java.lang.String address) throws javax.xml.rpc.ServiceException {
     java.net.URL endpoint;
      try {
    	  // The address is stored before it is parsed, so a malformed one still replaces the
    	  // previous value even though this call then throws.
    	  MainSoapPort_address = address;
          endpoint = new java.net.URL(MainSoapPort_address);
      }
      catch (java.net.MalformedURLException e) {
          throw new javax.xml.rpc.ServiceException(e);
      }
      return getMainSoapPort(endpoint);
  }
    
    public torronex.Device.ILon.echelon.wsdl.MainSoapPort getMainSoapPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // An AxisFault here is swallowed and null is returned, so callers must check the
            // result before using it.
            MainSoapBindingStub _stub = new MainSoapBindingStub(portAddress, this);
            _stub.setPortName(getMainSoapPortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts MainSoapPort or any subtype of it. Any failure while building the stub,
            // including a bad stored address, is rethrown as a ServiceException.
            if (torronex.Device.ILon.echelon.wsdl.MainSoapPort.class.isAssignableFrom(serviceEndpointInterface)) {
                MainSoapBindingStub _stub = new MainSoapBindingStub(new java.net.URL(MainSoapPort_address), this);
                _stub.setPortName(getMainSoapPortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached for an interface that is neither MainSoapPort nor a subtype of it.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Without a port name, the lookup falls back to matching by interface.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the QName's local part is compared, so any namespace with local part "MainSoapPort"
        // takes this branch and uses the stored address.
        if ("MainSoapPort".equals(inputPortName)) {
            return getMainSoapPort();
        }
        else  {
            // For any other name, the stub is built by interface and then renamed to the requested
            // port QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://wsdl.echelon.com/web_services_ns/ilon100/v1.0/wsdl/", "iLON100");
    }

    private java.util.HashSet<javax.xml.namespace.QName> ports = null;

    public java.util.Iterator<javax.xml.namespace.QName> getPorts() {
        // The set of port names is built on the first call and reused afterwards.
        if (ports == null) {
            ports = new java.util.HashSet<>();
            ports.add(new javax.xml.namespace.QName("MainSoapPort"));
        }
        return ports.iterator();
    }

}
