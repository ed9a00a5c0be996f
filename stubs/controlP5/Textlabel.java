// Stand-in for controlP5's Textlabel; written from the sketch's calls. A line of text.
package controlP5;

import processing.core.PApplet;

public class Textlabel extends Controller<Textlabel> {

  Textlabel(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Textlabel setColorValue(int c) {
    color = c;
    return this;
  }

  // A label takes no clicks.
  boolean inside(float mx, float my) {
    return false;
  }

  void draw(PApplet p) {
    p.textFont(font);
    p.fill(color);
    p.text(text, absX(), absY());
  }
}
