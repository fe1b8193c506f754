/*
 * Full-screen black layer drawing a centred row of small squares, lit up to progress out of total,
 * and once start is called it repaints the canvas about every 100 ms on its own thread until
 * stop.
 */
package unnamed;

import engine.GameMidlet;
import engine.Layer;
import engine.Scene;

import javax.microedition.lcdui.Graphics;

public final class LoadProgress extends Layer implements Runnable {
   public static boolean visible;
   public static int progress;
   public static int total;
   private volatile boolean running;

   public final void draw(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
      if (visible) {
         // The row spans total*6-2 pixels (4-pixel squares every 6), so for total 4 it is 22 wide
         // and starts at (Scene.screenWidth-22)/2.
         int x = (Scene.screenWidth - (total * 3 << 1) + 2) / 2;
         int y = Scene.screenHeight - 2 - 4;

         for(int i = 0; i < total; ++i) {
            if (i < progress) {
               if (total > 1) {
                  // Lit squares shade from (128,128,64) at the first to (128,255,0) at the last.
                  g.setColor(128, 128 + i * 127 / (total - 1), 64 - i * 64 / (total - 1));
               } else {
                  g.setColor(16777215);
               }
            } else {
               g.setColor(4210752);
            }

            g.fillRect(x, y, 4, 4);
            x += 6;
         }

      }
   }

   public final void start() {
      this.running = true;
      new Thread(this).start();
   }

   public final void stop() {
      this.running = false;
   }

   public final void run() {
      while(this.running) {
         GameMidlet.canvas.repaint();

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }

         Thread.yield();
      }

   }
}
