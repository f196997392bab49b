/*
 * Plain bean with two nullable strings, both null until set.
 */
package torronex.Tools;

/**
 * Address and gateway of one network adapter, as MyIP reads them.
 */
public class MyIPData {

  String ip = null;
  String gateway = null;

  public String getIP() {
    return ip;
  }

  public void setIP(String ip) {
    this.ip = ip;
  }

  public String getGateway() {
    return gateway;
  }

  public void setGateway(String gateway) {
    this.gateway = gateway;
  }
}
