/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.service.unconfirmed): an unconfirmed request
 * (sent without answer).
 */
package com.serotonin.bacnet4j.service.unconfirmed;

public abstract class UnconfirmedRequestService {
}
