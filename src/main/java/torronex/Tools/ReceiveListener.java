/*
 * Callback handed the bytes of each frame; TCPPort calls it from its writer's receive.
 */
package torronex.Tools;

/**
 * Receives the bytes of a frame that a port has read.
 */
public interface ReceiveListener {
  public void receive(byte[] data);
}
