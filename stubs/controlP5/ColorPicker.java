// Stand-in for controlP5's ColorPicker; written from the sketch's calls. Red, green, blue and
// alpha bars to drag, and a swatch of the colour.
package controlP5;

import processing.core.PApplet;

public class ColorPicker extends Controller<ColorPicker> {

  static final int BAR = 12;
  int[] argb = {255, 255, 255, 255};
  int dragged;
  boolean events = true;

  ColorPicker(ControlP5 cp5, String name) {
    super(cp5, name);
    w = 255;
    h = 4 * BAR + 20;
  }

  public ColorPicker setColorValue(int c) {
    argb = new int[] {c >> 16 & 0xff, c >> 8 & 0xff, c & 0xff, c >>> 24};
    if (events) {
      cp5.broadcast(this);
    }
    return this;
  }

  public int getColorValue() {
    return argb[3] << 24 | argb[0] << 16 | argb[1] << 8 | argb[2];
  }

  public ColorPicker activateEvent(boolean events) {
    this.events = events;
    return this;
  }

  void draw(PApplet p) {
    int[] bars = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff};
    for (int i = 0; i < 4; i++) {
      p.fill(colorBackground);
      p.rect(absX(), absY() + i * BAR, w, BAR - 2);
      p.fill(bars[i]);
      p.rect(absX(), absY() + i * BAR, argb[i], BAR - 2);
    }
    p.fill(getColorValue());
    p.rect(absX(), absY() + 4 * BAR, w, 18);
  }

  void press(float mx, float my) {
    dragged = (int) Math.min(3, (my - absY()) / BAR);
    drag(mx, my);
  }

  void drag(float mx, float my) {
    argb[dragged] = (int) Math.max(0, Math.min(255, mx - absX()));
    setColorValue(getColorValue());
  }
}
