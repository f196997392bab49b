package torronex;

/**
 * Marks the classes that handle control-character framed (IEC 62056-21 style) device texts.
 */
public interface ControlChars {
}
