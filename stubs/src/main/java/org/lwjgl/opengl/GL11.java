// Stand-in for LWJGL: not the game. While a frame is set (stand-in only), drawing goes into its image.
package org.lwjgl.opengl;

import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;

public class GL11 {
  public static final int GL_ALPHA_TEST = 0x0BC0, GL_BLEND = 0x0BE2;
  /** Stand-in only: the frame being drawn, or null. */
  public static Graphics2D frame;
  private static final java.util.ArrayDeque<AffineTransform> stack = new java.util.ArrayDeque<>();

  /** Stand-in only: starts a frame at GUI scale 2. */
  public static BufferedImage begin(int width, int height) {
    System.setProperty("java.awt.headless", "true");
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    frame = image.createGraphics();
    paint(0, 0, width, height, 0xFF303838, null);
    frame.scale(2, 2);
    frame.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
    return image;
  }

  /** Stand-in only: a rectangle, or (text non-null) a glyph in the 6x9 cell at (x1, y1). */
  public static void paint(float x1, float y1, float x2, float y2, int argb, String text) {
    if (frame == null) return;
    frame.setColor(new Color(argb, true));
    if (text != null) frame.drawString(text, x1 + 0.6f, y1 + 7.5f);
    else frame.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
  }

  public static void glPushMatrix() { if (frame != null) stack.push(frame.getTransform()); }
  /**
   * An empty stack throws here, while OpenGL only flags underflow.
   */
  public static void glPopMatrix() { if (frame != null) frame.setTransform(stack.pop()); }
  public static void glTranslatef(float x, float y, float z) { if (frame != null) frame.translate(x, y); }
  public static void glScalef(float x, float y, float z) { if (frame != null) frame.scale(x, y); }
  public static void glEnable(int cap) {}
  public static void glDisable(int cap) {}
  /**
   * Colour is ignored here, unlike OpenGL, which tints later drawing.
   */
  public static void glColor4f(float r, float g, float b, float a) {}
}
