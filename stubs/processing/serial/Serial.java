// Stand-in for Processing's serial library (processing.serial.Serial), which no registry here serves.
// Written from the sketch's calls; the port work is handed to jssc.
package processing.serial;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import processing.core.PApplet;

public class Serial {

  SerialPort port;
  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  Method serialEvent;

  public static String[] list() {
    return SerialPortList.getPortNames();
  }

  /**
   * Unlike Processing's Serial, which registers a dispose method with the sketch so its port is
   * closed when the sketch ends, this stub registers nothing with the parent and has no way to
   * close the port.
   */
  public Serial(PApplet parent, String portName, int baud) {
    try {
      serialEvent = parent.getClass().getMethod("serialEvent", Serial.class);
    } catch (NoSuchMethodException e) {
      serialEvent = null;
    }
    port = new SerialPort(portName);
    try {
      port.openPort();
      port.setParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
      port.addEventListener(event -> {
        try {
          byte[] bytes = port.readBytes();
          for (int i = 0; bytes != null && i < bytes.length; i++) {
            synchronized (buffer) {
              buffer.write(bytes[i]);
            }
            if (serialEvent != null) {
              serialEvent.invoke(parent, this);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }, SerialPort.MASK_RXCHAR);
    } catch (SerialPortException e) {
      throw new RuntimeException(e);
    }
  }

  public void write(int b) {
    try {
      port.writeByte((byte) b);
    } catch (SerialPortException e) {
      throw new RuntimeException(e);
    }
  }

  public void clear() {
    synchronized (buffer) {
      buffer.reset();
    }
  }

  public String readStringUntil(int end) {
    synchronized (buffer) {
      byte[] bytes = buffer.toByteArray();
      for (int i = 0; i < bytes.length; i++) {
        if (bytes[i] == end) {
          buffer.reset();
          buffer.write(bytes, i + 1, bytes.length - i - 1);
          return new String(bytes, 0, i + 1);
        }
      }
      return null;
    }
  }
}
