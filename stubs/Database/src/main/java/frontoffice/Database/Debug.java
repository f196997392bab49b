/*
 * Stands in for the FrontOffice database library (frontoffice.Database): trace output.
 */
package frontoffice.Database;

public class Debug {

	public static void p(String text) {
		System.out.println(text);
	}

	public static void println(String text) {
		System.out.println(text);
	}
}
