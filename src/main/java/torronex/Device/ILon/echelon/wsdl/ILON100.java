/*
 * Declares the JAX-RPC service view that hands out MainSoapPort proxies, either at its stored
 * address or at a given URL.
 */
package torronex.Device.ILon.echelon.wsdl;

public interface ILON100 extends javax.xml.rpc.Service {
    public String getMainSoapPortAddress();

    public MainSoapPort getMainSoapPort() throws javax.xml.rpc.ServiceException;

    public MainSoapPort getMainSoapPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

}
