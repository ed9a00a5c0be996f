// Stand-in for controlP5's Toggle; written from the sketch's calls. A click flips it; its value
// is 1 when on and 0 when off. In SWITCH mode it is drawn as a two-way switch.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller<Toggle> {

  int mode = 0;

  Toggle(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Toggle setValue(boolean on) {
    value = on ? 1 : 0;
    cp5.broadcast(this);
    return this;
  }

  public Toggle setMode(int mode) {
    this.mode = mode;
    return this;
  }

  void draw(PApplet p) {
    p.fill(mode == ControlP5.SWITCH || value == 0 ? colorBackground : colorActive);
    p.rect(absX(), absY(), w, h);
    if (mode == ControlP5.SWITCH) {
      p.fill(colorActive);
      p.rect(absX() + (value == 1 ? 0 : w / 2), absY(), w / 2, h);
    }
    if (labelVisible) {
      label(p, name, absX(), absY() + h + 3);
    }
  }

  void press(float mx, float my) {
    setValue(value == 0);
  }
}
