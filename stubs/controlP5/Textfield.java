// Stand-in for controlP5's Textfield; written from the sketch's calls. A click gives it the
// keyboard; its name is drawn under it.
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller<Textfield> {

  Textfield(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  void draw(PApplet p) {
    p.fill(colorBackground);
    if (cp5.focus == this) {
      p.stroke(colorActive);
    }
    p.rect(absX(), absY(), w, h);
    p.textFont(font);
    p.fill(color);
    p.text(text + (cp5.focus == this ? "|" : ""), absX() + 3, absY() + 2);
    label(p, name, absX(), absY() + h + 3);
  }

  void press(float mx, float my) {
    cp5.focus = this;
  }
}
