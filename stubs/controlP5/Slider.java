// Stand-in for controlP5's Slider; written from the sketch's calls. Dragging, or setValue, sets
// the value within the range and calls the sketch's method of the slider's name with it.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {

  float min = 0, max = 100;
  String caption;

  Slider(ControlP5 cp5, String name) {
    super(cp5, name);
    caption = name;
  }

  public Slider setRange(float min, float max) {
    this.min = min;
    this.max = max;
    return this;
  }

  public Slider setValue(float v) {
    value = Math.max(min, Math.min(max, v));
    cp5.broadcast(this);
    return this;
  }

  public Slider setCaptionLabel(String caption) {
    this.caption = caption;
    return this;
  }

  void draw(PApplet p) {
    p.fill(colorBackground);
    p.rect(absX(), absY(), w, h);
    p.fill(colorActive);
    p.rect(absX(), absY(), w * (value - min) / (max - min), h);
    label(p, PApplet.nf(value, 0, 2), absX() + 4, absY() + 3);
    label(p, caption, absX() + w + 4, absY() + 3);
  }

  void press(float mx, float my) {
    drag(mx, my);
  }

  void drag(float mx, float my) {
    setValue(min + (mx - absX()) / w * (max - min));
  }
}
