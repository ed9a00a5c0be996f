// Stand-in for the controlP5 library, which no registry here serves; written from the sketch's
// calls. What every control shares: its place in its group or tab, its size, colours and text.
package controlP5;

import processing.core.PApplet;
import processing.core.PFont;

public abstract class Controller<T extends Controller<T>> {

  ControlP5 cp5;
  String name;
  String tab = "default";
  Group parent;
  float x, y, value;
  int w = 100, h = 20;
  boolean visible = true, locked = false, labelVisible = true;
  int colorBackground = 0xff003652, colorForeground = 0xff00709b, colorActive = 0xff08a2cf;
  int colorLabel = 0xffffffff, color = 0xffffffff;
  PFont font;
  String text = "";

  Controller(ControlP5 cp5, String name) {
    this.cp5 = cp5;
    this.name = name;
    font = cp5.font;
    cp5.controllers.add(this);
  }

  @SuppressWarnings("unchecked")
  T me() {
    return (T) this;
  }

  public T setPosition(float x, float y) {
    this.x = x;
    this.y = y;
    return me();
  }

  public T setSize(int w, int h) {
    this.w = w;
    this.h = h;
    return me();
  }

  public T setWidth(int w) {
    this.w = w;
    return me();
  }

  public T setVisible(boolean visible) {
    this.visible = visible;
    return me();
  }

  public T setGroup(Group group) {
    parent = group;
    return me();
  }

  public T moveTo(String tab) {
    this.tab = tab;
    parent = null;
    return me();
  }

  public T setLock(boolean locked) {
    this.locked = locked;
    return me();
  }

  public T setLabelVisible(boolean labelVisible) {
    this.labelVisible = labelVisible;
    return me();
  }

  public T setColorBackground(int c) {
    colorBackground = c;
    return me();
  }

  public T setColorForeground(int c) {
    colorForeground = c;
    return me();
  }

  public T setColorActive(int c) {
    colorActive = c;
    return me();
  }

  public T setColorLabel(int c) {
    colorLabel = c;
    return me();
  }

  public T setColor(int c) {
    color = c;
    return me();
  }

  public T setFont(PFont font) {
    this.font = font;
    return me();
  }

  public T setText(String text) {
    this.text = text;
    return me();
  }

  public String getText() {
    return text;
  }

  public float getValue() {
    return value;
  }

  float absX() {
    return x + (parent == null ? 0 : parent.absX());
  }

  float absY() {
    return y + (parent == null ? 0 : parent.absY());
  }

  boolean isShown() {
    return visible && (parent == null ? tab.equals(cp5.activeTab) : parent.isShown());
  }

  boolean inside(float mx, float my) {
    return mx >= absX() && mx < absX() + w && my >= absY() && my < absY() + h;
  }

  void label(PApplet p, String s, float lx, float ly) {
    p.textFont(cp5.font);
    p.fill(colorLabel);
    p.text(s, lx, ly);
  }

  abstract void draw(PApplet p);

  void press(float mx, float my) {
  }

  void drag(float mx, float my) {
  }
}
