// Stand-in for the PeasyCam camera library, which no registry here serves. Written from the
// sketch's calls: it orbits a look-at point at a distance, turned by three rotations.
package peasy;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

public class PeasyCam {

  PApplet p;
  double distance, startDistance;
  double[] center = new double[3];
  double pitch, yaw, roll;
  boolean active = true;
  boolean resetOnDoubleClick = true;
  int lastX, lastY;

  public PeasyCam(PApplet parent, double distance) {
    p = parent;
    this.distance = startDistance = distance;
    p.registerMethod("pre", this);
    p.registerMethod("mouseEvent", this);
  }

  public void setRotations(double pitch, double yaw, double roll) {
    this.pitch = pitch;
    this.yaw = yaw;
    this.roll = roll;
  }

  public void lookAt(double x, double y, double z) {
    center = new double[] {x, y, z};
  }

  public void setDistance(double d) {
    distance = d;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setResetOnDoubleClick(boolean reset) {
    resetOnDoubleClick = reset;
  }

  // Turns (x, y, z) about Z by roll, then about Y by yaw, then about X by pitch.
  double[] turn(double x, double y, double z) {
    double x1 = x * Math.cos(roll) - y * Math.sin(roll), y1 = x * Math.sin(roll) + y * Math.cos(roll);
    double x2 = x1 * Math.cos(yaw) + z * Math.sin(yaw), z2 = -x1 * Math.sin(yaw) + z * Math.cos(yaw);
    double y3 = y1 * Math.cos(pitch) - z2 * Math.sin(pitch), z3 = y1 * Math.sin(pitch) + z2 * Math.cos(pitch);
    return new double[] {x2, y3, z3};
  }

  public void pre() {
    double[] eye = turn(0, 0, distance);
    double[] up = turn(0, 1, 0);
    p.camera((float) (center[0] + eye[0]), (float) (center[1] + eye[1]), (float) (center[2] + eye[2]),
        (float) center[0], (float) center[1], (float) center[2], (float) up[0], (float) up[1], (float) up[2]);
  }

  public void mouseEvent(MouseEvent e) {
    if (!active) {
      return;
    }
    // Only a left drag turns the view here, while PeasyCam also pans with the middle button and
    // zooms with the right.
    if (e.getAction() == MouseEvent.DRAG && e.getButton() == PConstants.LEFT) {
      yaw -= (e.getX() - lastX) * 0.01;
      pitch += (e.getY() - lastY) * 0.01;
    } else if (e.getAction() == MouseEvent.WHEEL) {
      distance = Math.max(1, distance * (1 + e.getCount() * 0.1));
    } else if (e.getAction() == MouseEvent.CLICK && e.getCount() == 2 && resetOnDoubleClick) {
      setRotations(0, 0, 0);
      lookAt(0, 0, 0);
      distance = startDistance;
    }
    lastX = e.getX();
    lastY = e.getY();
  }

  // Screen coordinates with no depth test, for controls drawn over the 3D view.
  public void beginHUD() {
    p.hint(PConstants.DISABLE_DEPTH_TEST);
    p.pushMatrix();
    p.camera();
  }

  public void endHUD() {
    p.popMatrix();
    p.hint(PConstants.ENABLE_DEPTH_TEST);
  }
}
