// Stand-in for FML: not the game. Each property of its elements' categories is a labelled text field; Escape is Done.
package cpw.mods.fml.client.config;

import cpw.mods.fml.client.event.ConfigChangedEvent;
import cpw.mods.fml.common.FMLCommonHandler;
import java.util.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.resources.I18n;

public class GuiConfig extends GuiScreen {
  public final GuiScreen parentScreen;
  public final List<IConfigElement> configElements;
  public final String modID, title;
  private final List<Row> rows = new ArrayList<>();

  private class Row extends GuiTextField {
    final String label;
    final IConfigElement e;

    Row(IConfigElement e, int y, boolean property) {
      super(field_146289_q, field_146294_l / 2, y, field_146294_l / 2 - 10, 9);
      label = I18n.func_135052_a(e.getLanguageKey());
      this.e = property ? e : null;
      func_146203_f(1000);
      func_146180_a(property ? "" + e.get() : "");
    }
  }

  /**
   * Both restart flags are ignored here, unlike FML's GuiConfig, which keeps them.
   */
  public GuiConfig(GuiScreen parentScreen, List<IConfigElement> configElements, String modID,
      boolean allRequireWorldRestart, boolean allRequireMcRestart, String title) {
    this.parentScreen = parentScreen;
    this.configElements = configElements;
    this.modID = modID;
    this.title = title;
  }

  public void func_73866_w_() {
    rows.clear();
    int y = 10;
    for (IConfigElement cat : configElements) {
      rows.add(new Row(cat, y += 12, false));
      for (Object e : cat.getChildElements()) rows.add(new Row((IConfigElement) e, y += 11, true));
    }
  }

  public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    func_73734_a(0, 0, field_146294_l, field_146295_m, 0xC0101010);
    field_146289_q.func_78261_a(title, (field_146294_l - field_146289_q.func_78256_a(title)) / 2, 8, 0xFFFFFF);
    for (Row r : rows) {
      field_146289_q.func_78261_a(r.label, r.e == null ? 10 : 20, r.field_146210_g, r.e == null ? 0xFFFF55 : 0xFFFFFF);
      if (r.e != null) r.func_146194_f();
    }
  }

  public void func_73864_a(int x, int y, int button) { for (Row r : rows) r.func_146192_a(x, y, button); }

  /** Done (Escape): the edited values go to their properties, then OnConfigChangedEvent to FML's bus. */
  @SuppressWarnings("unchecked")
  public void func_73869_a(char c, int key) {
    // Escape saves the edits here; FML's GuiConfig leaves on Escape without saving, and only its
    // Done button applies them.
    boolean changed = false;
    for (Row r : rows) {
      if (r.e != null && key != 1) r.func_146201_a(c, key);
      else if (r.e != null && !r.func_146179_b().equals("" + r.e.get()) && (changed = true)) r.e.set(r.func_146179_b());
    }
    if (changed) FMLCommonHandler.instance().bus().post(new ConfigChangedEvent.OnConfigChangedEvent(modID));
    if (key == 1) field_146297_k.func_147108_a(parentScreen);
  }
}
