/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.util): a listener to the progress of a read.
 */
package com.serotonin.bacnet4j.util;

public interface RequestListener {
}
