// Stand-in for controlP5's ControlEvent; written from the sketch's calls. It tells which control
// acted.
package controlP5;

public class ControlEvent {

  Controller<?> controller;

  ControlEvent(Controller<?> controller) {
    this.controller = controller;
  }

  public boolean isFrom(Controller<?> c) {
    return controller == c;
  }
}
