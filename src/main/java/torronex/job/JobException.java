/*
 * Checked exception carrying only a message, with no cause or code.
 */
package torronex.job;

/**
 * Thrown by a job when its device could not be read; the message is written into the job log.
 */
public class JobException extends Exception {

  public JobException(String message) {
    super(message);
  }
}
