/*
 * No-argument callback for refreshing texts after the resources change.
 */
package torronex.Tools;

/**
 * Told when the language resources have been reloaded.
 */
public interface ResListener {
  public void reloadResource();
}
