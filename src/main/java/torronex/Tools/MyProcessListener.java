/*
 * Two callbacks: each output line as it comes, then the exit value.
 */
package torronex.Tools;

/**
 * Receives the output lines and the exit value of a MyProcess.
 */
public interface MyProcessListener {
  public void myLine(String line);

  public void myExitValue(int exitValue);
}
