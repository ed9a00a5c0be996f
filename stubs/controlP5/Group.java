// Stand-in for controlP5's Group; written from the sketch's calls. Its background, with its name
// in a bar above it; the controls put in it are placed from its corner and hidden with it.
package controlP5;

import processing.core.PApplet;

public class Group extends Controller<Group> {

  int backgroundColor = 0x80000000;

  Group(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Group setBackgroundHeight(int height) {
    h = height;
    return this;
  }

  public Group setBackgroundColor(int c) {
    backgroundColor = c;
    return this;
  }

  void draw(PApplet p) {
    p.fill(backgroundColor);
    p.rect(absX(), absY(), w, h);
    p.fill(0xff000000);
    p.rect(absX(), absY() - 12, w, 12);
    label(p, name, absX() + 4, absY() - 12);
  }
}
