// Stand-in for controlP5's Tab; written from the sketch's calls. Tabs are labels along the top of
// the window: a click on one shows what was moved to it and hides the rest.
package controlP5;

import processing.core.PApplet;

public class Tab extends Controller<Tab> {

  static final int HEIGHT = 20;
  String label;

  Tab(ControlP5 cp5, String name) {
    super(cp5, name);
    label = name;
  }

  public Tab setLabel(String label) {
    this.label = label;
    return this;
  }

  float absX() {
    float left = 0;
    for (Controller<?> c : cp5.controllers) {
      if (c == this) {
        break;
      }
      left += c instanceof Tab ? c.w + 2 : 0;
    }
    return left;
  }

  boolean isShown() {
    return true;
  }

  boolean inside(float mx, float my) {
    return mx >= absX() && mx < absX() + w && my >= 0 && my < HEIGHT;
  }

  void draw(PApplet p) {
    p.fill(name.equals(cp5.activeTab) ? colorActive : colorBackground);
    p.rect(absX(), 0, w, HEIGHT);
    label(p, label, absX() + 6, 4);
  }

  void press(float mx, float my) {
    cp5.activeTab = name;
  }
}
