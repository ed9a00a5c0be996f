// Stand-in for the robot: an Arduino in front of a chain of servo nodes, a device that can't be had
// here. It reads the bytes the sketch sends on standard input and writes its lines on standard
// output, in the sketch's byte protocol; stubs/robot.sh puts it on a pseudo-terminal.
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RobotStandIn {

  static final int STARTING_ID = 7;
  static DataInputStream in = new DataInputStream(System.in);
  static final List<Node> nodes = new ArrayList<Node>();
  static boolean streaming = false;

  static class Node {
    int p = 300, i = 50, d = 30, velocity = 4096, acceleration = 2048;
    double position, speed;
    Integer target;

    String fields() {
      return p + "\t" + i + "\t" + d + "\t" + velocity + "\t" + acceleration;
    }

    // Moves towards a target at the node's velocity, or else at its set speed, both in ticks a second.
    void move(double seconds) {
      if (target != null) {
        double step = Math.max(velocity, 1) * seconds;
        double left = target - position;
        position = Math.abs(left) <= step ? target : position + Math.signum(left) * step;
      } else {
        position += speed * seconds;
      }
    }
  }

  public static void main(String[] args) throws IOException {
    Thread ticker = new Thread(RobotStandIn::tick);
    ticker.setDaemon(true);
    ticker.start();
    for (int command = in.read(); command >= 0; command = in.read()) {
      handle(command);
    }
  }

  static void handle(int command) throws IOException {
    if (command == 'I') {
      in.read();
      say("88");
    } else if (command == 'C') {
      int id = in.read();
      synchronized (nodes) { say(node(id).fields()); }
    } else if (command == 'W') {
      in.readFully(new byte[7]); // id and two limits: the robot keeps no limits
    } else if (command == 'U') {
      int n = in.read();
      synchronized (nodes) {
        while (nodes.size() > n) nodes.remove(nodes.size() - 1);
        String line = "";
        for (int k = 0; k < n; k++) line += (k == 0 ? "" : "\t") + node(STARTING_ID + k).fields();
        say(line);
      }
    } else if (command == 'D') {
      synchronized (nodes) { if (!nodes.isEmpty()) nodes.remove(nodes.size() - 1); }
    } else if (command == 'S' || command == 'T') {
      streaming = command == 'S';
    } else if (command == 'R' || command == 'N' || command == 'H') {
      in.read();
      synchronized (nodes) {
        for (Node n : nodes) {
          if (command == 'N') n.position = 0;
          if (command == 'H') n.speed = 0;
          if (command != 'R') n.target = null;
        }
      }
    } else if (command == 'A') {
      for (int k = 0; k < 6; k++) {
        int parameter = in.read();
        int id = in.read();
        int value = readValue();
        synchronized (nodes) {
          Node n = node(id);
          if (parameter == 'P') n.p = value;
          if (parameter == 'I') n.i = value;
          if (parameter == 'D') n.d = value;
          if (parameter == 'V') n.velocity = value;
          if (parameter == 'C') n.acceleration = value;
        }
      }
    } else if (command == 'L') {
      int[] gains = new int[3];
      int id = 0;
      for (int k = 0; k < 3; k++) {
        in.read();
        id = in.read();
        gains[k] = readValue();
      }
      synchronized (nodes) {
        Node n = node(id);
        n.p = gains[0];
        n.i = gains[1];
        n.d = gains[2];
      }
    } else if (command == 'V' || command == 'M' || command == 'P' || command == 'G') {
      int id = in.read();
      int value = readValue();
      synchronized (nodes) {
        Node n = node(id);
        if (command == 'V' || command == 'M') {
          n.speed = value;
          n.target = null;
        } else {
          n.target = value;
        }
      }
    }
  }

  // The rest of a frame after its wire id: sign (0x7F negative), MSB and LSB of the magnitude.
  static int readValue() throws IOException {
    int sign = in.read();
    int magnitude = in.readUnsignedShort();
    return sign == 0x7F ? -magnitude : magnitude;
  }

  static Node node(int id) {
    while (nodes.size() <= id - STARTING_ID) nodes.add(new Node());
    return nodes.get(id - STARTING_ID);
  }

  static void say(String line) {
    synchronized (System.out) {
      System.out.print(line + "\r\n");
      System.out.flush();
    }
  }

  static void tick() {
    while (true) {
      synchronized (nodes) {
        String line = "";
        for (int k = 0; k < nodes.size(); k++) {
          nodes.get(k).move(0.1);
          line += (k == 0 ? "" : "\t") + Math.round(nodes.get(k).position);
        }
        if (streaming) say(line);
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
