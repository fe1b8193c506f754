/*
 * Extends the MIDP game sprite so one image strip of equal-width frames is drawn frame by frame,
 * and adds image loaders, a nine-part tiled border and a per-pixel recoloring helper. Each draw
 * call rewrites the inherited frame, transform and position before painting, so no call depends on
 * an earlier one. Recoloring runs every pixel through HsvColor.adjustHsl and builds a new image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends javax.microedition.lcdui.game.Sprite {
   public int frameWidth;
   public int frameHeight;

   /**
    * Frame width is the image width divided by frameCount and truncated, so a 100-pixel strip with
    * 3 frames gives 33-pixel frames.
    */
   public Sprite(Image image, int frameCount) {
      super(image, image.getWidth() / frameCount, image.getHeight());
      this.frameWidth = image.getWidth() / frameCount;
      this.frameHeight = image.getHeight();
   }

   public static Image loadImage(String name) throws IOException {
      return Image.createImage(new StringBuffer().append("/images/").append(name).toString());
   }

   public static Sprite loadSprite(String name, int frameCount) throws IOException {
      Image img = Image.createImage(new StringBuffer().append("/images/").append(name).toString());
      return new Sprite(img, frameCount);
   }

   /**
    * The transform is reset so that a mirror left by an earlier call does not carry over.
    */
   public final void drawFrame(Graphics g, int index, int x, int y) {
      this.setFrame(index);
      this.setTransform(TRANS_NONE);
      this.setPosition(x, y);
      this.paint(g);
   }

   public final void drawFrameMirrored(Graphics g, int index, int x, int y, boolean mirror) {
      this.setFrame(index);
      if (mirror) {
         this.setTransform(TRANS_MIRROR);
      } else {
         this.setTransform(TRANS_NONE);
      }

      this.setPosition(x, y);
      this.paint(g);
   }

   public final void drawFrameTransformed(Graphics g, int index, int x, int y, int transform) {
      this.setFrame(index);
      this.setTransform(transform);
      this.setPosition(x, y);
      this.paint(g);
   }

   /**
    * Tiles stop at the first x that is not below totalWidth; with startX 16, frameWidth 16 and
    * totalWidth 80 they land at 16, 32, 48 and 64.
    */
   private void drawRow(Graphics g, int frame, int startX, int y, int totalWidth) {
      for(int x = startX; x < totalWidth; x += this.frameWidth) {
         this.drawFrame(g, frame, x, y);
      }

   }

   // Draws a nine-part frame from the left screen edge, from y down to the bottom coordinate height.
   public final void drawTiledBorder(Graphics g, int focused, int y, int width, int height) {
      // Frames 0 to 8 are the border pieces taken row by row: top 0-2, middle 3-5, bottom 6-8,
      // with corners at each end and edges tiled between them.
      this.drawFrame(g, 0, 0, y);
      this.drawRow(g, 1, 0 + this.frameWidth, y, width - this.frameWidth);
      this.drawFrame(g, 2, width - this.frameWidth, y);

      for(y += this.frameHeight; y < height - this.frameHeight; y += this.frameHeight) {
         this.drawFrame(g, 3, 0, y);
         this.drawRow(g, 4, 0 + this.frameWidth, y, width - this.frameWidth);
         this.drawFrame(g, 5, width - this.frameWidth, y);
      }

      // The bottom row is pinned to height minus frameHeight, so it can overlap the last middle
      // row.
      y = height - this.frameHeight;
      this.drawFrame(g, 6, 0, y);
      this.drawRow(g, 7, 0 + this.frameWidth, y, width - this.frameWidth);
      this.drawFrame(g, 8, width - this.frameWidth, y);
   }

   public static Image recolor(Image source, int hueDelta, int satDelta, int lightDelta, int alphaPercent) {
      int width = source.getWidth();
      int height = source.getHeight();
      int pixelCount = width * height;
      int[] pixels = new int[pixelCount];
      source.getRGB(pixels, 0, width, 0, 0, width, height);

      for(int i = 0; i < pixelCount; ++i) {
         HsvColor c = new HsvColor(pixels[i]);
         c.adjustHsl(hueDelta, satDelta, lightDelta, alphaPercent);

         // Values above 127 become negative so that alpha shifted left by 24 gives the right top
         // byte; 255 becomes -1, and -1 << 24 is 0xFF000000.
         for(int ch = 0; ch < 4; ++ch) {
            if (c.channels[ch] > 127) {
               c.channels[ch] -= 256;
            }
         }

         pixels[i] = (c.channels[2] & 0xFF) + ((c.channels[1] & 0xFF) << 8) + ((c.channels[0] & 0xFF) << 16) + (c.channels[3] << 24);
      }

      return Image.createRGBImage(pixels, width, height, true);
   }
}
