/*
 * Static console-logging helpers that tag each message with the caller's file and line. init
 * switches the gated helpers on when a .project file exists in the working directory, and sets a
 * second flag from a marker file. p, pt and pe print nothing until then, while println, printerr
 * and exit always print.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.File;

public class Debug {
	static boolean show = false;
	static boolean writeMSL3PeriodData = false;

	public static void init(){
		if (new File(".project").exists()){
			show = true;
		}
		if (new File("writeMSL3PeriodData.txt").exists()){
			writeMSL3PeriodData = true;
		}
	}
	
	public static boolean show(){
		return show;
	}
	
	public static boolean writeMSL3PeriodData(){
		return writeMSL3PeriodData;
	}
	
	public static void p(String s){
		if (show){
			System.out.println(s+" ["+Debug.getCurrentLine()+"]");
		}
	}
	
	public static void pt(String s){
		if (show){
			System.out.println(Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss") + ">" + s+" ["+Debug.getCurrentLine()+"]");
		}
	}
	
	public static void pe(String s){
		if (show){
			System.err.println(s+" ["+Debug.getCurrentLine()+"]");
		}
	}
	
	public static void println(String s){
		System.out.println(s+" ["+Debug.getCurrentLine()+"]");
	}

	/**
	 * Returns the source position of the caller of the calling debug method.
	 */
	public static String getCurrentLine(){
		String ret = "";
		try{
			// Index 0 is this method and index 1 the Debug helper that called it, so index 2 is
			// that helper's caller; a direct call reports its own caller instead.
			StackTraceElement[] trace = new Throwable().getStackTrace();
			ret = trace[2].toString();
			int start = ret.indexOf("(");
			int end = ret.indexOf(")");
			if (start > 0 && end > 0){
				ret = ret.substring(start+1, end);
				// For example "torronex.Foo.bar(Foo.java:42)" becomes "Foo:42"; only the last 26
				// characters are kept.
				ret = ret.replaceAll("\\.java", "");
				if (ret.length() > 26)
					ret = ret.substring(ret.length()-26);
			}
			else{
				if (ret.length() > 30)
					ret = ret.substring(ret.length()-30);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void println(int t){
		System.out.println(t+" ["+Debug.getCurrentLine()+"]");
	}
	
	public static void printerr(String s){
		System.err.println(s+" ["+Debug.getCurrentLine()+"]");
	}

	public static void exit(){
		System.err.println("EXIT ["+Debug.getCurrentLine()+"]");
	
	}

	public static void main(String[] args) {
		new Debug();
	}


	protected static long t1 = 0;
	protected static long t2 = 0;

	public static void timing(){
		t1 = System.nanoTime();
	}

	/**
	 * Prints the milliseconds elapsed since the last timing call.
	 */
	public static void timing(String s){
		t2 = System.nanoTime();
		// Integer division truncates, so 2,500,000 ns prints 2. t1 is reset after printing, so the
		// next interval leaves out the print.
		System.out.println(s+" "+(t2 - t1)/1000000);
		t1 = System.nanoTime();
	}

}
