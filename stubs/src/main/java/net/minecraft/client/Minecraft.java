// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent.*;
import java.io.*;
import java.util.*;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.*;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraftforge.client.event.GuiOpenEvent;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class Minecraft {
  private static Minecraft current;
  public int field_71443_c = 854, field_71440_d = 480;
  public EntityClientPlayerMP field_71439_g;
  public final GameSettings field_71474_y = new GameSettings();
  public final FontRenderer field_71466_p = new FontRenderer();
  public GuiScreen field_71462_r;
  public GuiIngame field_71456_v = new GuiIngame(this);
  private final TextureManager textures = new TextureManager();
  private final SoundHandler sounds = new SoundHandler();
  /** Stand-in only: the links the player chose to open. */
  public final List<String> openedUrls = new ArrayList<>();

  public Minecraft(File gameDir) { current = this; }

  public static Minecraft func_71410_x() { return current; }
  public TextureManager func_110434_K() { return textures; }
  public SoundHandler func_147118_V() { return sounds; }

  public void func_147108_a(GuiScreen screen) {
    GuiOpenEvent event = new GuiOpenEvent(screen);
    if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return;
    if (field_71462_r != null && field_71462_r != event.gui) field_71462_r.func_146281_b();
    // Screens get half the window size, as at GUI scale 2, where the game sizes them by its
    // ScaledResolution.
    if ((field_71462_r = event.gui) != null) field_71462_r.func_146280_a(this, field_71443_c / 2, field_71440_d / 2);
  }

  public void func_71407_l() {
    FMLCommonHandler.instance().bus().post(new ClientTickEvent(Phase.START));
    field_71456_v.field_73837_f++;
    if (field_71462_r != null) field_71462_r.func_73876_c();
    FMLCommonHandler.instance().bus().post(new ClientTickEvent(Phase.END));
    // Draws a frame after every tick, whereas the game renders frames apart from its ticks.
    render();
  }

  /** Stand-in only: a frame, as the game draws one after each tick: the HUD chat, then the open screen. */
  public void render() {
    GL11.glPushMatrix();
    GL11.glTranslatef(0, field_71440_d / 2 - 48, 0);
    field_71456_v.field_73840_e.func_146230_a(field_71456_v.field_73837_f);
    GL11.glPopMatrix();
    if (field_71462_r != null) field_71462_r.func_73863_a(Mouse.getX() / 2, (field_71440_d - Mouse.getY()) / 2 - 1, 0);
  }

  /** Stand-in only: a frame at GUI scale 2, as PNG. */
  public void screenshot(File png) throws IOException {
    java.awt.image.BufferedImage image = GL11.begin(field_71443_c, field_71440_d);
    try {
      render();
    } finally {
      GL11.frame = null;
    }
    png.getAbsoluteFile().getParentFile().mkdirs();
    javax.imageio.ImageIO.write(image, "png", png);
  }
}
