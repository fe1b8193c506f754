/*
 * Menu row that shows a range value as centred "label: value" text, using language strings in
 * place of the number at the range's minimum and maximum, and switches colour when focused.
 */
package unnamed;

import engine.Lang;
import engine.Scene;
import engine.Settings;
import javax.microedition.lcdui.Graphics;

public final class LabelItem
  extends RangeSelector
{
  public LabelItem(MainMenu2 screen, int labelId)
  {
    super(27, 0, Settings.graphicsQuality, 0, 7);
  }
  
  public final int getHeight()
  {
    // Five pixels taller than the font, giving room for the text drawn 2 pixels below the row top.
    return Scene.font.getHeight() + 5;
  }
  
  public final void paint(Graphics g, int y)
  {
    Scene.font.drawAligned(g, getLabel(), Scene.screenWidth / 2, y + 2, this.focused ? Font2.focusColor : Font2.normalColor, 2);
  }
  
  public final String getLabel()
  {
    if (this.value == this.minValue) {
      return Lang.getString(this.labelId) + ": " + Lang.getString(12);
    }
    if (this.value == this.maxValue) {
      return Lang.getString(this.labelId) + ": " + Lang.getString(14);
    }
    return Lang.getString(this.labelId) + ": " + this.value;
  }
}
