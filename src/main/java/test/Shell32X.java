/*
 * Declares a JNA mapping of shell32 that adds ShellExecuteEx and the SHELLEXECUTEINFO structure it
 * fills. INSTANCE loads the library with Unicode options, so the wide function and WString fields
 * are used.
 */
package test;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinDef.HINSTANCE;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinReg.HKEY;
import com.sun.jna.win32.W32APIOptions;

/**
 * shell32.dll with ShellExecuteEx (the wide-character form), which jna-platform's Shell32 does not
 * have: CheckDriver starts the driver setup elevated ("runas") through it. Windows only: loading
 * the library fails on any other system.
 */
public interface Shell32X extends Shell32 {
	/**
	 * Loaded when the interface is first initialised, and shared by every caller.
	 */
	Shell32X INSTANCE = (Shell32X) Native.loadLibrary("shell32", Shell32X.class, W32APIOptions.UNICODE_OPTIONS);

	boolean ShellExecuteEx(SHELLEXECUTEINFO lpExecInfo);

	public static class SHELLEXECUTEINFO extends Structure {
		public int cbSize;
		public int fMask;
		public HWND hwnd;
		public WString lpVerb;
		public WString lpFile;
		public WString lpParameters;
		public WString lpDirectory;
		public int nShow;
		public HINSTANCE hInstApp;
		public Pointer lpIDList;
		public WString lpClass;
		public HKEY hKeyClass;
		public int dwHotKey;
		public HANDLE hMonitor;
		public HANDLE hProcess;

		public SHELLEXECUTEINFO() {
			// cbSize must hold the native size of the structure. size() can compute it here only
			// because getFieldOrder names every field.
			cbSize = size();
		}

		@Override
		protected List getFieldOrder() {
			// JNA lays out native memory from this list, so it must follow the native
			// SHELLEXECUTEINFO layout field for field.
			return Arrays.asList(new String[] { "cbSize", "fMask", "hwnd", "lpVerb", "lpFile", "lpParameters",
					"lpDirectory", "nShow", "hInstApp", "lpIDList", "lpClass", "hKeyClass", "dwHotKey", "hMonitor",
					"hProcess" });
		}
	}
}
