/*
 * ArrayList whose addDistinct appends only when no equal element is present, returning false for a
 * duplicate.
 */
package torronex;

import java.util.ArrayList;

/**
 * A list that adds an object only once.
 */
public class BasicObjectList<T> extends ArrayList<T> {

  private static final long serialVersionUID = 1L;

  public boolean addDistinct(T object) {
    if (contains(object)) {
      return false;
    }
    return add(object);
  }
}
