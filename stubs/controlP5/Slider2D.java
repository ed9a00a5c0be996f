// Stand-in for controlP5's Slider2D; the sketch only declares one, so it has no members.
package controlP5;

/**
 * Empty here, unlike controlP5's Slider2D, which is a full controller.
 */
public class Slider2D {
}
