// Stand-in for controlP5's ListBox; written from the sketch's calls. A bar with its name, then
// its items; clicking an item makes the list's value that item's value.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class ListBox extends Controller<ListBox> {

  int itemHeight = 20, barHeight = 20;
  List<String> names = new ArrayList<String>();
  List<Float> values = new ArrayList<Float>();
  int selected = -1;

  ListBox(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public ListBox setItemHeight(int itemHeight) {
    this.itemHeight = itemHeight;
    return this;
  }

  public ListBox setBarHeight(int barHeight) {
    this.barHeight = barHeight;
    return this;
  }

  public ListBox addItem(String item, float itemValue) {
    names.add(item);
    values.add(itemValue);
    return this;
  }

  public ListBox removeItem(String item) {
    int i = names.indexOf(item);
    if (i >= 0) {
      names.remove(i);
      values.remove(i);
      selected = selected == i ? -1 : selected > i ? selected - 1 : selected;
    }
    return this;
  }

  /**
   * Items past the height are skipped and nothing scrolls, unlike controlP5's list, which scrolls.
   */
  void draw(PApplet p) {
    p.fill(colorBackground);
    p.rect(absX(), absY(), w, barHeight);
    label(p, name, absX() + 4, absY() + 4);
    for (int i = 0; i < names.size() && barHeight + (i + 1) * itemHeight <= h; i++) {
      float top = absY() + barHeight + i * itemHeight;
      boolean over = p.mouseX >= absX() && p.mouseX < absX() + w && p.mouseY >= top && p.mouseY < top + itemHeight;
      p.fill(i == selected ? colorActive : over ? colorForeground : colorBackground);
      p.rect(absX(), top + 1, w, itemHeight - 1);
      label(p, names.get(i), absX() + 4, top + 4);
    }
  }

  /**
   * A click on the bar does nothing here; in controlP5 it opens or closes the list.
   */
  void press(float mx, float my) {
    int i = (int) Math.floor((my - absY() - barHeight) / itemHeight);
    if (i >= 0 && i < names.size()) {
      selected = i;
      value = values.get(i);
      cp5.broadcast(this);
    }
  }
}
