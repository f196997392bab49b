/*
 * Two-call lifecycle: startService may fail with an exception, stopService may not.
 */
package torronex.job;

/**
 * A program part that MainService starts and stops as a service.
 */
public interface IServiceable {

  public void startService() throws Exception;

  public void stopService();
}
