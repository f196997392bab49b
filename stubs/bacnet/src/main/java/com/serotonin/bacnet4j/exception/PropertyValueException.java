/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.exception): a property that could not be read.
 */
package com.serotonin.bacnet4j.exception;

public class PropertyValueException extends BACnetException {

	private static final long serialVersionUID = 1L;

	public PropertyValueException(String message) {
		super(message);
	}
}
