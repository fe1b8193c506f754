package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FillerItem
  extends MenuItem
{
  private int size = 10;
  
  public FillerItem(int par1) {}
  
  public final void paint(Graphics par1, int par2) {}
  
  public final int getHeight()
  {
    return this.size;
  }
  
  public final boolean isSelectable()
  {
    return false;
  }
}
