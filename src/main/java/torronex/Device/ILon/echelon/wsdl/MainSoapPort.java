/*
 * Declares the remote operations of the iLON100 web service as a JAX-RPC endpoint interface, which
 * is why it extends java.rmi.Remote and every method declares RemoteException. MainSoapBindingStub
 * implements it as the client proxy that ILON100Locator returns, and MainSoapBindingImpl
 * implements it with null-returning bodies. Most operations take one string and return a string,
 * while the data point and web binder operations take typed arguments. ILonService calls only data
 * point read and write, data logger read, and data server get, read, write and list.
 */
package torronex.Device.ILon.echelon.wsdl;

public interface MainSoapPort extends java.rmi.Remote {

    /**
     * The alarm generator operations take one string and return one string, grouped as Delete,
     * Get, List and Set.
     */
    public java.lang.String alarmGeneratorDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmGeneratorGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmGeneratorList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmGeneratorSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * The alarm notifier adds Clear, Read and Write to the Delete, Get, List and Set operations.
     */
    public java.lang.String alarmNotifierClear(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmNotifierDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmNotifierGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmNotifierList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmNotifierRead(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmNotifierSet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String alarmNotifierWrite(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Analog function block operations follow the same one-string pattern.
     */
    public java.lang.String analogFBDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String analogFBGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String analogFBList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String analogFBSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Connection manager operations, also one string in and one string out.
     */
    public java.lang.String connectionManagerDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String connectionManagerGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String connectionManagerList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String connectionManagerSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Event calendar operations.
     */
    public java.lang.String eventCalendarDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String eventCalendarGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String eventCalendarList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String eventCalendarSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Data logger operations, of which ILonService forwards only dataLoggerRead.
     */
    public java.lang.String dataLoggerDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataLoggerGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataLoggerList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataLoggerClear(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataLoggerRead(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataLoggerSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Takes a point name and a field name and returns a typed result, which ILonService reads for
     * its value and point status.
     */
    public torronex.Device.ILon.echelon.type.DataPointReadReturnType dataPointRead(java.lang.String UCPTpointName, java.lang.String UCPTfieldName) throws java.rmi.RemoteException;
    /**
     * Takes point, field and value, then two ints. ILonService passes its time and sure arguments
     * into UCPTpriority and UCPTpropagate in that order, so swapping them would compile and send
     * the wrong values.
     */
    public torronex.Device.ILon.echelon.type.DataPointWriteReturnType dataPointWrite(java.lang.String UCPTpointName, java.lang.String UCPTfieldName, java.lang.String UCPTvalueDef, int UCPTpriority, int UCPTpropagate) throws java.rmi.RemoteException;
    /**
     * Takes a point name and a priority number and returns a string.
     */
    public java.lang.String dataPointResetPriority(java.lang.String UCPTpointName, int UCPTpriority) throws java.rmi.RemoteException;
    /**
     * NVE operations, one string in and one string out.
     */
    public java.lang.String NVEDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String NVEGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String NVEList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String NVESet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Data server operations. ILonService forwards Get, List, Write and Read, while Delete, Set
     * and ResetPriority are reachable only by calling the stub directly.
     */
    public java.lang.String dataServerGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataServerDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataServerList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataServerSet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataServerResetPriority(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataServerWrite(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String dataServerRead(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Event scheduler operations.
     */
    public java.lang.String eventSchedulerDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String eventSchedulerGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String eventSchedulerList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String eventSchedulerSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Type translator operations, followed by the rule operations as a separate group.
     */
    public java.lang.String typeTranslatorGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorRuleGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorRuleDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorRuleList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorRuleSet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String typeTranslatorSet(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Takes eleven arguments in this order: source IP, neuron ID, update time, output point and
     * field, input point and field, value, priority, status and propagate. Adjacent string
     * parameters share a type, so a swapped pair compiles without error.
     */
    public torronex.Device.ILon.echelon.type.WebBinderWriteReturnType webBinderWrite(java.lang.String UCPTsourceIP, java.lang.String UCPTneuronID, java.lang.String UCPTpointUpdateTime, java.lang.String UCPTpointNameOut, java.lang.String UCPTfieldNameOut, java.lang.String UCPTpointNameIn, java.lang.String UCPTfieldNameIn, java.lang.String UCPTvalueDef, int UCPTpriority, java.lang.String UCPTpointStatus, int UCPTpropagate) throws java.rmi.RemoteException;
    /**
     * systemInfoRead returns the device's reply as a single string.
     */
    public java.lang.String systemInfoRead(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * File operations: write, read and delete, each with one string argument.
     */
    public java.lang.String fileWrite(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String fileRead(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String fileDelete(java.lang.String data) throws java.rmi.RemoteException;
    /**
     * Driver operations for the N2, N2E and MBS groups, each with Delete, Get, List and Set.
     */
    public java.lang.String driverN2Delete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2Get(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2List(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2Set(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2EDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2EGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2EList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverN2ESet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverMBSDelete(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverMBSGet(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverMBSList(java.lang.String data) throws java.rmi.RemoteException;
    public java.lang.String driverMBSSet(java.lang.String data) throws java.rmi.RemoteException;

}
