// Stand-in for controlP5's Button; written from the sketch's calls. A press calls the sketch's
// method of the button's name.
package controlP5;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PImage;

public class Button extends Controller<Button> {

  PImage[] images;

  Button(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  // The images shown normally, under the mouse and while pressed.
  public Button setImages(PImage normal, PImage over, PImage active) {
    images = new PImage[] {normal, over, active};
    return this;
  }

  public Button updateSize() {
    w = images[0].width;
    h = images[0].height;
    return this;
  }

  void draw(PApplet p) {
    int state = cp5.pressed == this ? 2 : inside(p.mouseX, p.mouseY) ? 1 : 0;
    if (images != null) {
      p.image(images[state], absX(), absY());
      return;
    }
    p.fill(new int[] {colorBackground, colorForeground, colorActive}[state]);
    p.rect(absX(), absY(), w, h);
    if (labelVisible) {
      p.textAlign(PConstants.CENTER, PConstants.CENTER);
      // A press broadcasts here; controlP5's Button acts on release by default.
      label(p, name, absX() + w / 2, absY() + h / 2);
      p.textAlign(PConstants.LEFT, PConstants.TOP);
    }
  }

  void press(float mx, float my) {
    cp5.broadcast(this);
  }
}
