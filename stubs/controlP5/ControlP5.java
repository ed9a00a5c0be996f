// Stand-in for the controlP5 library, which no registry here serves; written from the sketch's
// calls. It makes the controls, draws them, hands them the mouse and keys, and calls the sketch's
// method of a control's name, and its controlEvent, when the control acts.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PFont;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {

  public static final int SWITCH = 1;

  PApplet p;
  PFont font;
  List<Controller<?>> controllers = new ArrayList<Controller<?>>();
  String activeTab = "default";
  Controller<?> pressed;
  Textfield focus;

  public ControlP5(PApplet parent) {
    p = parent;
    font = p.createFont("SansSerif", 12);
    new Tab(this, "default");
    p.registerMethod("draw", this);
    p.registerMethod("mouseEvent", this);
    p.registerMethod("keyEvent", this);
  }

  public Tab getTab(String name) {
    for (Controller<?> c : controllers) {
      if (c instanceof Tab && c.name.equals(name)) {
        return (Tab) c;
      }
    }
    return null;
  }

  public Tab addTab(String name) {
    return new Tab(this, name);
  }

  public Group addGroup(String name) {
    return new Group(this, name);
  }

  public Button addButton(String name) {
    return new Button(this, name);
  }

  public ListBox addListBox(String name) {
    return new ListBox(this, name);
  }

  public Textfield addTextfield(String name) {
    return new Textfield(this, name);
  }

  public Textarea addTextarea(String name) {
    return new Textarea(this, name);
  }

  public Textlabel addTextlabel(String name) {
    return new Textlabel(this, name);
  }

  public Toggle addToggle(String name) {
    return new Toggle(this, name);
  }

  public Slider addSlider(String name) {
    return new Slider(this, name);
  }

  public ColorPicker addColorPicker(String name) {
    return new ColorPicker(this, name);
  }

  // Off, the sketch draws the controls itself by calling draw().
  public void setAutoDraw(boolean auto) {
    if (auto) {
      p.registerMethod("draw", this);
    } else {
      p.unregisterMethod("draw", this);
    }
  }

  public void draw() {
    p.pushStyle();
    p.textAlign(PConstants.LEFT, PConstants.TOP);
    for (Controller<?> c : controllers) {
      if (c.isShown()) {
        p.noStroke();
        c.draw(p);
      }
    }
    p.popStyle();
  }

  // A press goes to the last created control shown under the mouse; a locked one ignores it.
  public void mouseEvent(MouseEvent e) {
    if (e.getAction() == MouseEvent.PRESS) {
      pressed = null;
      focus = null;
      for (int i = controllers.size() - 1; i >= 0; i--) {
        Controller<?> c = controllers.get(i);
        if (c.isShown() && c.inside(e.getX(), e.getY())) {
          if (!c.locked) {
            pressed = c;
            c.press(e.getX(), e.getY());
          }
          return;
        }
      }
    } else if (e.getAction() == MouseEvent.DRAG && pressed != null) {
      pressed.drag(e.getX(), e.getY());
    } else if (e.getAction() == MouseEvent.RELEASE) {
      pressed = null;
    }
  }

  public void keyEvent(KeyEvent e) {
    if (focus == null || e.getAction() != KeyEvent.PRESS) {
      return;
    }
    char k = e.getKey();
    if (k == PConstants.BACKSPACE) {
      focus.text = focus.text.substring(0, Math.max(0, focus.text.length() - 1));
    } else if (k >= ' ' && k != PConstants.DELETE && k != PConstants.CODED) {
      focus.text += k;
    }
  }

  // Calls the sketch's method of the control's name (a button's with no arguments, the others'
  // with the value), then the sketch's controlEvent.
  void broadcast(Controller<?> c) {
    if (c instanceof Button) {
      call(c.name, new Class<?>[0]);
    } else {
      call(c.name, new Class<?>[] {float.class}, c.getValue());
    }
    call("controlEvent", new Class<?>[] {ControlEvent.class}, new ControlEvent(c));
  }

  void call(String method, Class<?>[] types, Object... args) {
    try {
      p.getClass().getMethod(method, types).invoke(p, args);
    } catch (NoSuchMethodException e) {
      // the sketch has no handler for this control
    } catch (InvocationTargetException e) {
      e.getCause().printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }
}
