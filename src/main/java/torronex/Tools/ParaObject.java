/*
 * Serializable triple of class name, setting name and value; only the value can change after
 * construction. The fixed serialVersionUID keeps stored objects readable as long as the fields
 * stay the same.
 */
package torronex.Tools;

import java.io.Serializable;

/**
 * One setting of a class, kept by InitPara in initpara.obj.
 */
public class ParaObject implements Serializable {

  private static final long serialVersionUID = 1L;

  String className = null;
  String name = null;
  String value = null;

  public ParaObject(String className, String name, String value) {
    this.className = className;
    this.name = name;
    this.value = value;
  }

  public String getClassName() {
    return className;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
