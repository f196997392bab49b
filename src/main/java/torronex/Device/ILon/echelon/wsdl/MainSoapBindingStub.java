/*
 * Implements the SOAP port on top of Apache Axis, building a new Call for every operation.
 * createCall copies the credentials, endpoint, timeout and port name cached on the stub into the
 * call, and fixes SOAP 1.1 with rpc style and encoded use. It also sets a SOAPAction of namespace
 * plus operation name. Most operations go through invoke, which sends one string and returns the
 * result text. The data point and web binder operations declare their own typed parameters and use
 * register to map a bean class as the return type.
 */
package torronex.Device.ILon.echelon.wsdl;

import torronex.Device.ILon.echelon.type.DataPointReadReturnType;
import torronex.Device.ILon.echelon.type.DataPointWriteReturnType;
import torronex.Device.ILon.echelon.type.WebBinderWriteReturnType;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis client stub of the i.LON 100 SOAP port: every operation is an rpc/encoded SOAP 1.1 call in
 * the i.LON message namespace. The string operations send one part "Data" and return the part
 * "Result"; the data point operations send their named parts and return a struct. The endpoint,
 * basic-auth user and password and the timeout are those set on the stub.
 */
public class MainSoapBindingStub extends org.apache.axis.client.Stub implements MainSoapPort {

    /**
     * Both the SOAPAction and the qualified operation name are built by appending the operation to
     * this string, so its trailing slash is what separates the two.
     */
    public static final String NAMESPACE = "http://wsdl.echelon.com/web_services_ns/ilon100/v1.0/message/";

    public MainSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // A null service is replaced by a new Axis Service, so the stub works when given only an
        // endpoint.
        if (service == null) {
            this.service = new org.apache.axis.client.Service();
        } else {
            this.service = service;
        }
        // Only the endpoint is stored here; the credentials and timeout come from the inherited
        // Stub setters and are read again for each call.
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Sets the endpoint URL of the following calls.
     */
    public void setAddress(String address) throws java.net.MalformedURLException {
        // A malformed address throws before the cached endpoint changes, so the previous endpoint
        // stays in use; a new one applies only to calls created afterwards.
        super.cachedEndpoint = new java.net.URL(address);
    }

    private Call createCall(String operation) throws java.rmi.RemoteException {
        try {
            // A new Call for every operation keeps parameters and type mappings registered for one
            // operation out of the next.
            Call call = _createCall();
            // Each cached setting is copied only when it has been set, so unset ones keep the
            // Call's own defaults.
            if (super.cachedUsername != null) call.setUsername(super.cachedUsername);
            if (super.cachedPassword != null) call.setPassword(super.cachedPassword);
            if (super.cachedEndpoint != null) call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedTimeout != null) call.setTimeout(super.cachedTimeout);
            if (super.cachedPortName != null) call.setPortName(super.cachedPortName);
            // Together these select SOAP 1.1 rpc/encoded messages, where each part is a child of a
            // body element named after the operation.
            call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
            call.setOperationStyle(Style.RPC);
            call.setOperationUse(Use.ENCODED);
            call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
            call.setUseSOAPAction(true);
            // For DataServerRead, the SOAPAction is NAMESPACE + "DataServerRead" and the body
            // element is DataServerRead in that namespace.
            call.setSOAPActionURI(NAMESPACE + operation);
            call.setOperationName(new QName(NAMESPACE, operation));
            return call;
        } catch (javax.xml.rpc.ServiceException e) {
            // The ServiceException is wrapped in an AxisFault, which is a RemoteException, so
            // callers only have to handle RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
    }

    /**
     * Calls a string operation: part "Data" in, part "Result" out.
     */
    private String invoke(String operation, String data) throws java.rmi.RemoteException {
        Call call = createCall(operation);
        // The part is unqualified and named Data. Because it is sent as an xsd:string, any markup
        // in the payload is escaped as text, not embedded as XML.
        call.addParameter(new QName("", "Data"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING, String.class);
        Object ret = call.invoke(new Object[] {data});
        // A null reply comes back as null rather than being turned into text.
        return ret == null ? null : ret.toString();
    }

    private void register(Call call, Class<?> type) {
        // The XML type name is the class's simple name in the message namespace, such as
        // DataPointReadReturnType, so renaming the class changes the type the reply must carry.
        QName q = new QName(NAMESPACE, type.getSimpleName());
        // The bean serializer and deserializer match the reply's child elements to the class's
        // properties by name.
        call.registerTypeMapping(type, q, new BeanSerializerFactory(type, q), new BeanDeserializerFactory(type, q));
        // register also sets the return type, so the typed operations do not call setReturnType
        // themselves.
        call.setReturnType(q, type);
    }

    /**
     * Each string operation passes the caller's text as Data and returns the Result text
     * unchanged. The quoted name becomes both the SOAPAction suffix and the body element, so it
     * must match the service's spelling and case exactly.
     */
    public String alarmGeneratorDelete(String data) throws java.rmi.RemoteException {
        return invoke("AlarmGeneratorDelete", data);
    }

    public String alarmGeneratorGet(String data) throws java.rmi.RemoteException {
        return invoke("AlarmGeneratorGet", data);
    }

    public String alarmGeneratorList(String data) throws java.rmi.RemoteException {
        return invoke("AlarmGeneratorList", data);
    }

    public String alarmGeneratorSet(String data) throws java.rmi.RemoteException {
        return invoke("AlarmGeneratorSet", data);
    }

    /**
     * Clear, Read and Write use the same one-string call as Get and Set; the service alone tells
     * them apart, by the operation name and the Data text.
     */
    public String alarmNotifierClear(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierClear", data);
    }

    public String alarmNotifierDelete(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierDelete", data);
    }

    public String alarmNotifierGet(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierGet", data);
    }

    public String alarmNotifierList(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierList", data);
    }

    public String alarmNotifierRead(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierRead", data);
    }

    public String alarmNotifierSet(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierSet", data);
    }

    public String alarmNotifierWrite(String data) throws java.rmi.RemoteException {
        return invoke("AlarmNotifierWrite", data);
    }

    public String analogFBDelete(String data) throws java.rmi.RemoteException {
        return invoke("AnalogFBDelete", data);
    }

    public String analogFBGet(String data) throws java.rmi.RemoteException {
        return invoke("AnalogFBGet", data);
    }

    public String analogFBList(String data) throws java.rmi.RemoteException {
        return invoke("AnalogFBList", data);
    }

    public String analogFBSet(String data) throws java.rmi.RemoteException {
        return invoke("AnalogFBSet", data);
    }

    /**
     * A SOAP fault returned by the service, like any transport failure, reaches the caller as an
     * AxisFault thrown from invoke.
     */
    public String connectionManagerDelete(String data) throws java.rmi.RemoteException {
        return invoke("ConnectionManagerDelete", data);
    }

    public String connectionManagerGet(String data) throws java.rmi.RemoteException {
        return invoke("ConnectionManagerGet", data);
    }

    public String connectionManagerList(String data) throws java.rmi.RemoteException {
        return invoke("ConnectionManagerList", data);
    }

    public String connectionManagerSet(String data) throws java.rmi.RemoteException {
        return invoke("ConnectionManagerSet", data);
    }

    public String eventCalendarDelete(String data) throws java.rmi.RemoteException {
        return invoke("EventCalendarDelete", data);
    }

    public String eventCalendarGet(String data) throws java.rmi.RemoteException {
        return invoke("EventCalendarGet", data);
    }

    public String eventCalendarList(String data) throws java.rmi.RemoteException {
        return invoke("EventCalendarList", data);
    }

    public String eventCalendarSet(String data) throws java.rmi.RemoteException {
        return invoke("EventCalendarSet", data);
    }

    /**
     * Clear and Read are added to the usual four. Each call is built from scratch, so the current
     * endpoint and credentials are picked up every time.
     */
    public String dataLoggerDelete(String data) throws java.rmi.RemoteException {
        return invoke("DataLoggerDelete", data);
    }

    public String dataLoggerGet(String data) throws java.rmi.RemoteException {
        return invoke("DataLoggerGet", data);
    }

    public String dataLoggerList(String data) throws java.rmi.RemoteException {
        return invoke("DataLoggerList", data);
    }

    public String dataLoggerClear(String data) throws java.rmi.RemoteException {
        return invoke("DataLoggerClear", data);
    }

    public String dataLoggerRead(String data) throws java.rmi.RemoteException {
        return invoke("DataLoggerRead", data);
    }

    public String dataLoggerSet(String data) throws java.rmi.RemoteException {
        return invoke("DataLoggerSet", data);
    }

    /**
     * These Java names start with an upper-case NVE, but only the string passed to invoke goes on
     * the wire, never the method name.
     */
    public String NVEDelete(String data) throws java.rmi.RemoteException {
        return invoke("NVEDelete", data);
    }

    public String NVEGet(String data) throws java.rmi.RemoteException {
        return invoke("NVEGet", data);
    }

    public String NVEList(String data) throws java.rmi.RemoteException {
        return invoke("NVEList", data);
    }

    public String NVESet(String data) throws java.rmi.RemoteException {
        return invoke("NVESet", data);
    }

    public String dataServerGet(String data) throws java.rmi.RemoteException {
        return invoke("DataServerGet", data);
    }

    public String dataServerDelete(String data) throws java.rmi.RemoteException {
        return invoke("DataServerDelete", data);
    }

    public String dataServerList(String data) throws java.rmi.RemoteException {
        return invoke("DataServerList", data);
    }

    public String dataServerSet(String data) throws java.rmi.RemoteException {
        return invoke("DataServerSet", data);
    }

    /**
     * This reset goes through the Data string, unlike dataPointResetPriority below, which sends
     * typed parts.
     */
    public String dataServerResetPriority(String data) throws java.rmi.RemoteException {
        return invoke("DataServerResetPriority", data);
    }

    public String dataServerWrite(String data) throws java.rmi.RemoteException {
        return invoke("DataServerWrite", data);
    }

    public String dataServerRead(String data) throws java.rmi.RemoteException {
        return invoke("DataServerRead", data);
    }

    public String eventSchedulerDelete(String data) throws java.rmi.RemoteException {
        return invoke("EventSchedulerDelete", data);
    }

    public String eventSchedulerGet(String data) throws java.rmi.RemoteException {
        return invoke("EventSchedulerGet", data);
    }

    public String eventSchedulerList(String data) throws java.rmi.RemoteException {
        return invoke("EventSchedulerList", data);
    }

    public String eventSchedulerSet(String data) throws java.rmi.RemoteException {
        return invoke("EventSchedulerSet", data);
    }

    /**
     * TypeTranslator and TypeTranslatorRule are separate operation families. Swapping their names
     * would still compile, since every string operation has the same signature.
     */
    public String typeTranslatorGet(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorGet", data);
    }

    public String typeTranslatorDelete(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorDelete", data);
    }

    public String typeTranslatorList(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorList", data);
    }

    public String typeTranslatorRuleGet(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorRuleGet", data);
    }

    public String typeTranslatorRuleDelete(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorRuleDelete", data);
    }

    public String typeTranslatorRuleList(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorRuleList", data);
    }

    public String typeTranslatorRuleSet(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorRuleSet", data);
    }

    public String typeTranslatorSet(String data) throws java.rmi.RemoteException {
        return invoke("TypeTranslatorSet", data);
    }

    /**
     * A null argument is passed on to invoke as it is.
     */
    public String systemInfoRead(String data) throws java.rmi.RemoteException {
        return invoke("SystemInfoRead", data);
    }

    /**
     * File content travels inside the Data and Result strings, so it is escaped as XML text like
     * any other string part.
     */
    public String fileWrite(String data) throws java.rmi.RemoteException {
        return invoke("FileWrite", data);
    }

    public String fileRead(String data) throws java.rmi.RemoteException {
        return invoke("FileRead", data);
    }

    public String fileDelete(String data) throws java.rmi.RemoteException {
        return invoke("FileDelete", data);
    }

    /**
     * DriverN2, DriverN2E and DriverMBS each offer Delete, Get, List and Set, and only the
     * operation name tells them apart on the wire.
     */
    public String driverN2Delete(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2Delete", data);
    }

    public String driverN2Get(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2Get", data);
    }

    public String driverN2List(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2List", data);
    }

    public String driverN2Set(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2Set", data);
    }

    public String driverN2EDelete(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2EDelete", data);
    }

    public String driverN2EGet(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2EGet", data);
    }

    public String driverN2EList(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2EList", data);
    }

    public String driverN2ESet(String data) throws java.rmi.RemoteException {
        return invoke("DriverN2ESet", data);
    }

    public String driverMBSDelete(String data) throws java.rmi.RemoteException {
        return invoke("DriverMBSDelete", data);
    }

    public String driverMBSGet(String data) throws java.rmi.RemoteException {
        return invoke("DriverMBSGet", data);
    }

    public String driverMBSList(String data) throws java.rmi.RemoteException {
        return invoke("DriverMBSList", data);
    }

    public String driverMBSSet(String data) throws java.rmi.RemoteException {
        return invoke("DriverMBSSet", data);
    }

    public DataPointReadReturnType dataPointRead(String UCPTpointName, String UCPTfieldName) throws java.rmi.RemoteException {
        Call call = createCall("DataPointRead");
        // The order of the addParameter calls must match the order of values in the invoke array,
        // because rpc encoding sends the parts in that order under these unqualified names.
        call.addParameter(new QName("", "UCPTpointName"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTfieldName"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        register(call, DataPointReadReturnType.class);
        // The result is cast to the registered bean, so a reply that deserializes to another type
        // ends in ClassCastException.
        return (DataPointReadReturnType) call.invoke(new Object[] {UCPTpointName, UCPTfieldName});
    }

    public DataPointWriteReturnType dataPointWrite(String UCPTpointName, String UCPTfieldName, String UCPTvalueDef, int UCPTpriority, int UCPTpropagate) throws java.rmi.RemoteException {
        Call call = createCall("DataPointWrite");
        call.addParameter(new QName("", "UCPTpointName"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTfieldName"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTvalueDef"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTpriority"), XMLType.XSD_INT, int.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTpropagate"), XMLType.XSD_INT, int.class, ParameterMode.IN);
        register(call, DataPointWriteReturnType.class);
        // The int arguments are boxed with Integer.valueOf because invoke takes an Object array,
        // and are sent as xsd:int as declared above.
        return (DataPointWriteReturnType) call.invoke(new Object[] {UCPTpointName, UCPTfieldName, UCPTvalueDef, Integer.valueOf(UCPTpriority), Integer.valueOf(UCPTpropagate)});
    }

    public String dataPointResetPriority(String UCPTpointName, int UCPTpriority) throws java.rmi.RemoteException {
        Call call = createCall("DataPointResetPriority");
        call.addParameter(new QName("", "UCPTpointName"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTpriority"), XMLType.XSD_INT, int.class, ParameterMode.IN);
        // This data point call returns plain text, so it sets a string return type instead of
        // registering a bean.
        call.setReturnType(XMLType.XSD_STRING, String.class);
        Object ret = call.invoke(new Object[] {UCPTpointName, Integer.valueOf(UCPTpriority)});
        return ret == null ? null : ret.toString();
    }

    public WebBinderWriteReturnType webBinderWrite(String UCPTsourceIP, String UCPTneuronID, String UCPTpointUpdateTime, String UCPTpointNameOut, String UCPTfieldNameOut, String UCPTpointNameIn, String UCPTfieldNameIn, String UCPTvalueDef, int UCPTpriority, String UCPTpointStatus, int UCPTpropagate) throws java.rmi.RemoteException {
        Call call = createCall("WebBinderWrite");
        // The eight leading string parts share one loop. Priority and propagate are ints, with
        // pointStatus as a string between them, so this order must match the invoke array below,
        // where index 8 is priority.
        String[] names = {"UCPTsourceIP", "UCPTneuronID", "UCPTpointUpdateTime", "UCPTpointNameOut", "UCPTfieldNameOut", "UCPTpointNameIn", "UCPTfieldNameIn", "UCPTvalueDef"};
        for (String n : names) {
            call.addParameter(new QName("", n), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        }
        call.addParameter(new QName("", "UCPTpriority"), XMLType.XSD_INT, int.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTpointStatus"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter(new QName("", "UCPTpropagate"), XMLType.XSD_INT, int.class, ParameterMode.IN);
        register(call, WebBinderWriteReturnType.class);
        // Eleven values in the declared order; the returned bean has no properties, so only a
        // successful return is visible to the caller.
        return (WebBinderWriteReturnType) call.invoke(new Object[] {UCPTsourceIP, UCPTneuronID, UCPTpointUpdateTime, UCPTpointNameOut, UCPTfieldNameOut, UCPTpointNameIn, UCPTfieldNameIn, UCPTvalueDef, Integer.valueOf(UCPTpriority), UCPTpointStatus, Integer.valueOf(UCPTpropagate)});
    }
}
