/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.service.unconfirmed): the Who-Is request: every
 * device that hears it answers I-Am.
 */
package com.serotonin.bacnet4j.service.unconfirmed;

public class WhoIsRequest extends UnconfirmedRequestService {
}
