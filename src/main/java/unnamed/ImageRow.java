/*
 * Non-selectable menu row showing one image centred horizontally, with the row height taken from
 * the image.
 */
package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRow extends MenuItem {
   private int padding = 0;
   private Image image;
   private int height;
   private int x;

   public ImageRow(Image image) {
      this.image = image;
      this.height = this.image.getHeight();
      // Computed once from Scene.screenWidth, so the row does not re-centre if the width changes later.
      this.x = (Scene.screenWidth - this.image.getWidth()) / 2;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void paint(Graphics g, int y) {
      g.drawImage(this.image, this.x, y, 0);
   }

   public final boolean isSelectable() {
      return false;
   }
}
