/*
 * Stands in for the E-Box database library (ebox.EBDatabase): the error of a database call.
 */
package ebox.EBDatabase;

public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}
}
