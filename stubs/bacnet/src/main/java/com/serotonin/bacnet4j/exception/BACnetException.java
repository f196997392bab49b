/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.exception): the error of a BACnet request.
 */
package com.serotonin.bacnet4j.exception;

public class BACnetException extends Exception {

	private static final long serialVersionUID = 1L;

	public BACnetException(String message) {
		super(message);
	}
}
