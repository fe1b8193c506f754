/*
 * Non-selectable menu spacer that draws nothing and reports the height stored in size, which
 * starts at 10.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FillerItem
  extends MenuItem
{
  private int size = 10;
  
  public FillerItem(int size) {}
  
  public final void paint(Graphics g, int y) {}
  
  public final int getHeight()
  {
    return this.size;
  }
  
  public final boolean isSelectable()
  {
    return false;
  }
}
