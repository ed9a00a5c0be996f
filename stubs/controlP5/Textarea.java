// Stand-in for controlP5's Textarea; written from the sketch's calls. Its text wrapped in its box.
package controlP5;

import processing.core.PApplet;

public class Textarea extends Controller<Textarea> {

  int lineHeight = 14;

  Textarea(ControlP5 cp5, String name) {
    super(cp5, name);
    colorBackground = 0x00000000;
  }

  public Textarea setLineHeight(int lineHeight) {
    this.lineHeight = lineHeight;
    return this;
  }

  void draw(PApplet p) {
    if (colorBackground >>> 24 != 0) {
      p.fill(colorBackground);
      p.rect(absX(), absY(), w, h);
    }
    p.textFont(font);
    p.textLeading(lineHeight);
    p.fill(color);
    p.text(text, absX() + 2, absY() + 2, w - 4, h - 4);
  }
}
