/*
 * Drives the running sketch through its jobs in a fixed order on one window, while socat links the
 * sketch's serial port to a second pseudo-terminal that the test reads and writes as the robot.
 * The tests share state: each starts from the nodes, selection and unread bytes left by the ones
 * before, so @Order matters and one failed step can break later ones. Calls into the sketch go
 * through FutureTask queues that a registered Hook drains on the animation thread, before or after
 * the sketch's draw(), and the test thread waits on them with a timeout. A reader thread pushes
 * every byte the sketch writes into received, which expect() drains byte by byte, while reply()
 * writes lines back as the robot.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.data.XML;
import processing.event.MouseEvent;
import processing.serial.Serial;

// Each job of the program, run in the live sketch one after another on one window, with the
// test playing the robot on the far end of a pseudo-terminal pair.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UI_main_5_7Test {

  /**
   * The sketch opens this link to socat's first pseudo-terminal, and Serial.list() must report it
   * for the Detect test.
   */
  static final String PORT = "/dev/ttyUSB97";
  static UI_main_5_7 sketch = new UI_main_5_7();
  static File dir;
  static Process socat;
  static FileOutputStream robotOut;
  /**
   * Bytes the sketch has written to the port, in order. The reader thread fills it and only
   * expect() drains it, so one byte left unread shifts every later expect().
   */
  static BlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();
  /**
   * Tasks run by Hook.pre() before the sketch's draw(); handlers and key presses are queued here.
   */
  static BlockingQueue<FutureTask<?>> beforeDraw = new LinkedBlockingQueue<FutureTask<?>>();
  /**
   * Tasks run by Hook.draw(), which Processing calls after the sketch's draw(), so pixel reads see
   * what draw() has painted.
   */
  static BlockingQueue<FutureTask<?>> afterDraw = new LinkedBlockingQueue<FutureTask<?>>();

  // Runs the queued calls on the sketch's animation thread, where the controls call the handlers.
  public static class Hook {
    public void pre() {
      // Polls until the queue is empty, so a task added during the loop still runs in this pass.
      for (FutureTask<?> f = beforeDraw.poll(); f != null; f = beforeDraw.poll()) f.run();
    }

    public void draw() {
      for (FutureTask<?> f = afterDraw.poll(); f != null; f = afterDraw.poll()) f.run();
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // This folder is also the sketch path, so files the sketch saves land under it, where
    // saveWritesEachJoint reads them back.
    dir = Files.createTempDirectory("arm").toFile();
    File robot = new File(dir, "robot");
    // socat joins two raw, echo-less pseudo-terminals linked at PORT and dir/robot, so bytes
    // written to one come out of the other; inheritIO shows socat's messages in the test output.
    socat = new ProcessBuilder("socat", "pty,rawer,link=" + PORT, "pty,rawer,link=" + robot).inheritIO().start();
    // The links exist only once socat has started.
    waitFor(() -> robot.exists() && new File(PORT).exists());
    robotOut = new FileOutputStream(robot);
    FileInputStream robotIn = new FileInputStream(robot);
    // Reads the robot end on its own thread, so bytes are captured even while the test thread
    // waits on a task; read blocks until data arrives and gives -1 at end of stream.
    Thread reader = new Thread(() -> {
      try {
        for (int b = robotIn.read(); b >= 0; b = robotIn.read()) received.add(b);
      } catch (Exception e) {
        // the pair is closed at the end
      }
    });
    // A daemon thread does not keep the JVM alive after the tests.
    reader.setDaemon(true);
    reader.start();
    // Two Hook objects, one per method name: Processing calls the "pre" one before draw() and the
    // "draw" one after it, every frame.
    sketch.registerMethod("pre", new Hook());
    sketch.registerMethod("draw", new Hook());
    // Returns once the sketch starts; setup() and all drawing then run on Processing's animation
    // thread.
    PApplet.runSketch(new String[] {"--sketch-path=" + dir, "UI_main_5_7"}, sketch);
    // A few frames in, setup() has run and the controls exist.
    waitFor(() -> sketch.frameCount > 3);
  }

  @AfterAll
  static void stop() {
    // Ending socat closes the pseudo-terminals, which stops the reader thread with an exception or
    // end of stream.
    socat.destroy();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 10 ms for up to 2000 tries, about 20 seconds; if the condition is still false,
    // the final assert fails the test.
    for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue(condition.getAsBoolean());
  }

  static void frames(int n) throws InterruptedException {
    // Counts from the current frame: at frame 40, frames(3) waits until frameCount reaches 43.
    int end = sketch.frameCount + n;
    waitFor(() -> sketch.frameCount >= end);
  }

  /**
   * The returned task lets the caller wait for the result; its get() rethrows an exception from
   * the call, wrapped in ExecutionException.
   */
  static FutureTask<Object> on(BlockingQueue<FutureTask<?>> queue, Callable<Object> call) {
    FutureTask<Object> f = new FutureTask<Object>(call);
    queue.add(f);
    return f;
  }

  static FutureTask<Object> later(Runnable r) {
    // Wraps the Runnable as a Callable returning null and queues it for the next frame, without
    // waiting.
    return on(beforeDraw, () -> { r.run(); return null; });
  }

  static void run(Runnable r) throws Exception {
    // Waits up to 10 seconds. A handler that needs the test to read its bytes or send a reply
    // while it runs is queued with later() instead.
    later(r).get(10, TimeUnit.SECONDS);
  }

  static int pixel(int x, int y) throws Exception {
    // The mask drops alpha, so the result is 0xRRGGBB, as in the tests' constants.
    return (Integer) on(afterDraw, () -> sketch.get(x, y) & 0xffffff).get(10, TimeUnit.SECONDS);
  }

  static int[] frame() throws Exception {
    // A copy, since the next frame overwrites the sketch's pixels array.
    return (int[]) on(afterDraw, () -> { sketch.loadPixels(); return sketch.pixels.clone(); }).get(10, TimeUnit.SECONDS);
  }

  static void click(int x, int y) throws InterruptedException {
    // postEvent queues the press and release; Processing hands them to the sketch and the controls
    // on the animation thread, and frames(3) gives time for that.
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PConstants.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, x, y, PConstants.LEFT, 1));
    frames(3);
  }

  static void expect(int... bytes) throws InterruptedException {
    int[] got = new int[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      // Waits up to 3 seconds for each byte; a missing one is stored as -1, so the failure shows
      // where the stream stopped.
      Integer b = received.poll(3, TimeUnit.SECONDS);
      got[i] = b == null ? -1 : b;
    }
    assertArrayEquals(bytes, got);
  }

  static void reply(String line) throws Exception {
    robotOut.write((line + "\r\n").getBytes());
    robotOut.flush();
  }

  static void motion(Runnable handler, int... frame) throws Exception {
    // Queued rather than run, so the frame is read while the handler runs or after it; the get()
    // afterwards fails the test if the handler threw or never ended.
    FutureTask<Object> f = later(handler);
    expect(frame);
    f.get(10, TimeUnit.SECONDS);
  }

  @Test
  @Order(1)
  void startShowsTheViewAndTabs() throws Exception {
    assertEquals(0x787878, pixel(500, 300)); // background
    assertEquals(0x323232, pixel(502, 430)); // base box
    assertEquals(0x00a064, pixel(195, 15)); // Settings tab
  }

  @Test
  @Order(2)
  void cameraKeysGiveFourViewsAndTheMouseOrbits() throws Exception {
    int[][] views = new int[5][];
    String keys = " zyx";
    for (int i = 0; i < 4; i++) {
      char k = keys.charAt(i);
      // Space, z, y and x each give a camera view; every view, and the orbited one, must differ
      // from all the others.
      run(() -> { sketch.key = k; sketch.keyPressed(); });
      frames(2);
      views[i] = frame();
    }
    // Press, drag by 60 and 40 pixels, then release to orbit the camera.
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 500, 600, PConstants.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.DRAG, 0, 560, 640, PConstants.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, 560, 640, PConstants.LEFT, 1));
    frames(3);
    views[4] = frame();
    for (int i = 0; i < 5; i++) {
      for (int j = 0; j < i; j++) assertFalse(Arrays.equals(views[i], views[j]));
    }
    // Back to the space view, so later pixel checks see the starting view.
    run(() -> { sketch.key = ' '; sketch.keyPressed(); });
  }

  @Test
  @Order(3)
  void detectListsThePorts() throws Exception {
    // The socat link must be among the ports the serial library finds; k is its index.
    int k = Arrays.asList(Serial.list()).indexOf(PORT);
    assertTrue(k >= 0);
    run(sketch::Detect);
    click(150, 10); // Settings
    // Items are 25 pixels apart with the first at y 137, so index k is clicked, and the list's
    // value must then be k.
    click(780, 137 + 25 * k);
    assertEquals(k, (int) sketch.COM_list.getValue());
  }

  @Test
  @Order(4)
  void connectSendsTheHandshake() throws Exception {
    run(sketch::Connect);
    // 'I' with 7, answered by "88" from the robot, marks the connection as good.
    expect('I', 7);
    reply("88");
    waitFor(() -> sketch.COM_status.getText().contains("Connection was successful"));
  }

  @Test
  @Order(5)
  void addSendsTheNodeAndLimitsAndReadsItsProperties() throws Exception {
    sketch.DH_a.setText("100");
    sketch.DH_d.setText("50");
    // Add waits for the robot's line, so it is queued: run() would wait for Add, while the reply
    // could only be sent after run() returned.
    FutureTask<Object> f = later(sketch::Add);
    expect('C', 7);
    // P, I, D, velocity and acceleration, tab-separated.
    reply("300\t50\t30\t4096\t2048");
    expect('W', 7, 0, 0x10, 0x00, 1, 0x10, 0x00); // +45 and -45 degrees: 4096 ticks each way
    f.get(10, TimeUnit.SECONDS);
    assertEquals(1, sketch.num_nodes);
    assertArrayEquals(new float[] {100, 0, 50, 0}, sketch.node_DH[0]);
    // Velocity 4096 and acceleration 2048 ticks come back as 45 and 22.5 degrees, at 4096 ticks
    // per 45 degrees.
    assertArrayEquals(new float[] {300, 50, 30, 45, 22.5f}, Arrays.copyOfRange(sketch.node_prop[0], 6, 11));
    assertEquals("No error with property loading :-)", sketch.PID_error_txt.getText());
  }

  @Test
  @Order(6)
  void addTakesTwelveBitAndRejectsGainsOfOneOrLess() throws Exception {
    sketch.DH_a.setText("0");
    sketch.DH_d.setText("0");
    // Off makes the next node 12-bit, with 4096 ticks a turn.
    run(() -> sketch.bit_type.setValue(false));
    FutureTask<Object> f = later(sketch::Add);
    expect('C', 8);
    // A P of 1 makes the property check fail.
    reply("1\t50\t30\t4096\t2048");
    expect('W', 8, 0, 0x10, 0x00, 1, 0x10, 0x00);
    f.get(10, TimeUnit.SECONDS);
    assertEquals(4096, sketch.bit_size[1]);
    assertEquals("Error with property loading", sketch.PID_error_txt.getText());
    assertEquals(50, sketch.node_prop[1][7]); // the defaults stay
  }

  @Test
  @Order(7)
  void selectingANodeShowsItsProperties() throws Exception {
    click(50, 10); // Main
    // Node rows are 25 pixels apart from y 262: node 1 at 262, node 2 at 287, node 4 at 337.
    click(100, 287); // node 2
    assertEquals("50.0", sketch.I.getText());
    assertEquals("0.0", sketch.P.getText());
    click(100, 262); // node 1
    assertEquals("300.0", sketch.P.getText());
    assertEquals("45.0", sketch.vel.getText());
  }

  @Test
  @Order(8)
  void applyChangesSendsTheSelectedNodesParameters() throws Exception {
    click(100, 287); // node 2, 12-bit: 4096/360 ticks a degree
    sketch.P.setText("400");
    sketch.vel.setText("90");
    sketch.accel.setText("45");
    sketch.point.setText("10");
    FutureTask<Object> f = later(sketch::Apply_Changes);
    // Each frame is a letter, node id 8, sign byte 0, then the high and low bytes: P 400 is
    // 0x0190, and I 50 and D 30 fit in the low byte.
    expect('A', 'P', 8, 0, 0x01, 0x90, 'I', 8, 0, 0, 50, 'D', 8, 0, 0, 30,
        'V', 8, 0, 0x04, 0x01, 'C', 8, 0, 0x02, 0x01, 'O', 8, 0, 0, 11);
    f.get(10, TimeUnit.SECONDS);
    assertEquals(400, sketch.node_prop[1][6]);
  }

  @Test
  @Order(9)
  void startUnlocksAndStopLocksTheMotionButtons() throws Exception {
    click(100, 262); // node 1
    run(sketch::Start);
    expect('S');
    // With 'S' sent, P_Move is unlocked and sends a zero velocity.
    click(935, 45); // P_Move
    expect('V', 7, 0, 0, 0);
    run(sketch::Stop);
    expect('T');
    // After Stop this click sends nothing; a byte here would spoil the 'H' expected next.
    click(935, 45);
    run(sketch::Halt);
    // Halt and the two resets carry the node count, 2.
    expect('H', 2);
    run(sketch::Start);
    expect('S');
  }

  @Test
  @Order(10)
  void resetsSendTheNodeCount() throws Exception {
    run(sketch::Reset_err);
    expect('R', 2);
    run(sketch::Reset_Inc);
    expect('N', 2);
  }

  @Test
  @Order(11)
  void pMoveSendsTheTypedProfiledVelocity() throws Exception {
    sketch.p_move.setText("-12");
    frames(3);
    // -12 degrees at 32768 ticks a turn is -1092.27, sent as sign 0x7F and 1092 = 0x0444.
    motion(sketch::P_Move, 'V', 7, 0x7F, 0x04, 0x44); // -12 degrees: -1092 ticks
    sketch.p_move.setText("abc");
    frames(3);
    // Text that is not a number sends the same frame as the -12 before it.
    motion(sketch::P_Move, 'V', 7, 0x7F, 0x04, 0x44);
  }

  @Test
  @Order(12)
  void pGoToSendsAProfiledPosition() throws Exception {
    sketch.p_position.setText("90");
    // 90 degrees is 8192 = 0x2000 ticks.
    motion(sketch::P_Go_to, 'P', 7, 0, 0x20, 0x00);
  }

  @Test
  @Order(13)
  void moveSendsTheTypedVelocity() throws Exception {
    sketch.move.setText("12");
    frames(3);
    motion(sketch::Move, 'M', 7, 0, 0x04, 0x44);
  }

  @Test
  @Order(14)
  void goToSendsAPosition() throws Exception {
    sketch.position.setText("45");
    // 45 degrees is 4096 = 0x1000 ticks, for node 1 (id 7).
    motion(sketch::Go_to, 'G', 7, 0, 0x10, 0x00);
    click(100, 287); // node 2, 12-bit: -90 degrees is -1024 ticks, whose low byte is 0
    sketch.position.setText("-90");
    motion(sketch::Go_to, 'G', 8, 0x7F, 0x04, 0x00);
  }

  @Test
  @Order(15)
  void resetPidSendsTheDefaultGains() throws Exception {
    run(sketch::Reset_PID);
    // One 'L', then an 'L' frame for each gain of node 2 (id 8): 300 = 0x012C, 50 and 30.
    expect('L', 'L', 8, 0, 0x01, 0x2C, 'L', 8, 0, 0, 50, 'L', 8, 0, 0, 30);
  }

  @Test
  @Order(16)
  void tickStreamTurnsTheJointsAndShowsTheConnection() throws Exception {
    // One tick count per node, tab-separated: 4096 of 32768 is 45 degrees for node 1, and -1000 of
    // 4096 is -87.890625 degrees for node 2.
    reply("4096\t-1000");
    waitFor(() -> sketch.node_DH[1][3] == -87.890625f);
    assertEquals(45, sketch.node_DH[0][3]);
    waitFor(() -> sketch.COM_warning.getText().contains("Connection: OK"));
    // An empty line, and later the unreadable "00m", each turn the status to a warning; a good
    // line turns it back to OK.
    reply("");
    waitFor(() -> sketch.COM_warning.getText().equals("Connection: Warning"));
    reply("4096\t0");
    waitFor(() -> sketch.COM_warning.getText().contains("Connection: OK"));
    reply("00m");
    waitFor(() -> sketch.COM_warning.getText().equals("Connection: Warning"));
  }

  @Test
  @Order(17)
  void doMathPrintsTheEndEffectorPosition() throws Exception {
    // 8192 ticks is 90 degrees.
    reply("8192\t0"); // node 1 at 90 degrees
    waitFor(() -> sketch.node_DH[0][3] == 90);
    sketch.DH_a.setText("30");
    sketch.DH_d.setText("0");
    run(sketch::End_effector);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      run(sketch::Do_math);
    } finally {
      System.setOut(out);
    }
    // Only the last three printed numbers are checked, each to within 1e-3.
    String[] words = printed.toString().trim().split("\\s+");
    int n = words.length;
    assertEquals(100, Double.parseDouble(words[n - 3]), 1e-3);
    assertEquals(30, Double.parseDouble(words[n - 2]), 1e-3);
    assertEquals(50, Double.parseDouble(words[n - 1]), 1e-3);
  }

  @Test
  @Order(18)
  void saveWritesEachJoint() throws Exception {
    // Stop's 'T' is read here, so it is not left in front of later frames.
    run(sketch::Stop);
    expect('T');
    sketch.SL_path.setText("arm");
    run(sketch::Save);
    XML tree = sketch.loadXML(new File(dir, "saves/arm.xml").getPath());
    assertEquals("2", tree.getString("Number_of_nodes"));
    // getChild takes a slash path of child names.
    assertEquals("100.0", tree.getChild("node_1/a").getContent());
    assertEquals("-45.0", tree.getChild("node_2/neg_limit").getContent());
    assertEquals("4096", tree.getChild("node_2/bit_type").getContent());
  }

  @Test
  @Order(19)
  void loadAppendsTheSavedJointsAndReadsTheirProperties() throws Exception {
    FutureTask<Object> f = later(sketch::Load);
    // 'U' with 4: the two joints on the sketch plus the two in the file.
    expect('U', 4);
    // Twenty values, five for each of the four nodes.
    reply("400\t50\t30\t4096\t2048\t300\t50\t30\t1024\t512\t300\t50\t30\t4096\t2048\t310\t50\t30\t2048\t1024");
    // Each node, ids 7 to 10, gets its limits frame.
    for (int id = 7; id < 11; id++) expect('W', id, 0, 0x10, 0x00, 1, 0x10, 0x00);
    f.get(10, TimeUnit.SECONDS);
    assertEquals(4, sketch.num_nodes);
    assertArrayEquals(new float[] {100, 0, 50, 0}, sketch.node_DH[2]);
    assertEquals(4096, sketch.bit_size[3]);
    assertEquals(310, sketch.node_prop[3][6]);
    // Node 4 is 12-bit, so 2048 ticks of 4096 a turn is 180 degrees.
    assertEquals(180, sketch.node_prop[3][9]);
    click(100, 337); // node 4
    assertEquals("310.0", sketch.P.getText());
  }

  @Test
  @Order(20)
  void deleteRemovesTheLastJoint() throws Exception {
    run(sketch::Delete);
    expect('D');
    assertEquals(3, sketch.num_nodes);
    assertEquals(3, sketch.node_DH.length);
    // Four deletes with three joints send only three 'D'; a fourth byte would break the expect
    // that follows.
    for (int i = 0; i < 4; i++) run(sketch::Delete); // one more than there are joints
    expect('D', 'D', 'D');
    FutureTask<Object> f = later(sketch::Add);
    expect('C', 7);
    // Once the joints are all gone, a new node takes id 7 again.
    reply("300\t50\t30\t4096\t2048");
    expect('W', 7, 0, 0x10, 0x00, 1, 0x10, 0x00);
    f.get(10, TimeUnit.SECONDS);
    assertEquals(1, sketch.num_nodes);
  }

  @Test
  @Order(21)
  void colorsChangeTheView() throws Exception {
    // Run on the animation thread, where control events are handled.
    run(() -> sketch.BG_cl.setColorValue(sketch.color(0, 0, 255)));
    frames(2);
    assertEquals(0x0000ff, pixel(500, 300));
  }

  @Test
  @Order(22)
  void informationTabShowsTheLogo() throws Exception {
    // The third tab; its logo is white at (950, 580), and clicking back to Main restores the view
    // for later checks.
    click(250, 10);
    assertEquals(0xffffff, pixel(950, 580));
    click(50, 10);
  }
}
