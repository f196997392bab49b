/*
 * A callback interface; the finished thread is passed in so the tester knows which test ended.
 */
package torronex;

/**
 * Told when a PortTestThread has finished.
 */
public interface PortTester {
  public void testThreadReady(PortTestThread thread);
}
