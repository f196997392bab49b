/*
 * Worker thread that takes each item the Scanner yields, split by whatever delimiter the caller
 * gave the Scanner. It passes each item to MyProcess.addLine until the input ends or stopIt is
 * called.
 */
package torronex.Tools;

import java.util.Scanner;

/**
 * Reads the lines of one output stream of a MyProcess and hands each to the process.
 */
public class MyScanner extends Thread {

  MyProcess process = null;
  Scanner scanner = null;
  boolean active = true;

  public MyScanner(MyProcess process, Scanner scanner) {
    super("MyScanner");
    this.process = process;
    this.scanner = scanner;
  }

  @Override
  public void run() {
    try {
      // next() can block, so active is checked again after it. An item read after stopIt is
      // dropped.
      while (active && scanner.hasNext()) {
        String line = scanner.next();
        if (active) {
          process.addLine(line);
        }
      }
    }
    catch (Exception e) {
      // Exceptions are printed only while the scanner is still active.
      if (active) {
        e.printStackTrace();
      }
    }
  }

  public void stopIt() {
    active = false;
  }
}
