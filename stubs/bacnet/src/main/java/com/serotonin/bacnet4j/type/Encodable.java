/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type): a value of a property.
 */
package com.serotonin.bacnet4j.type;

public interface Encodable {
}
