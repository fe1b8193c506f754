/*
 * A message dialog drawn on the map. The constructor wraps the text to the message-box sprite
 * width, sizes the box in whole sprite rows, decides whether it must scroll, and stores itself in
 * MapScene.cutscene. update first grows the box two rows per call, then moves the scroll offset,
 * either toward a touch-drag target or by key-driven velocity. render draws the rows, icon,
 * clipped text and scroll bar. A confirm key or a tap above or below the box re-enters MapScene
 * and clears MapScene.cutscene. A static helper also reads resource bytes.
 */
package unnamed;

import engine.GameMidlet;
import engine.Scene;
import engine.Settings;

import javax.microedition.lcdui.Graphics;

public class Banner {
   public int touchX;
   public int touchY;
   private String[] lines;
   private Sprite icon;
   private int iconFrame;
   private int visibleLines;
   private int scrollOffset;
   private int maxScroll;
   private int textTop;
   private int top;
   private boolean scrollable;
   private int textIndent;
   private int viewHeight;
   private int left;
   private int iconX;
   private static int margin;
   private int textHeight;
   private int velocity;
   private boolean downKeyHeld;
   private boolean upKeyHeld;
   private int revealed;
   private int targetScroll;

   public Banner(String text, Sprite icon, int iconFrame) {
      this.icon = icon;
      this.iconFrame = iconFrame;
      this.scrollOffset = 0;
      // margin is static, so each new Banner overwrites it: a sixth of the screen height on touch
      // screens, otherwise 16 px.
      margin = Scene.touchEnabled ? Scene.screenHeight / 6 : 16;
      int dialogWidth;
      if (MapScene.msgboxSprite.frameWidth > Scene.screenWidth) {
         dialogWidth = Scene.screenWidth;
         this.left = 0;
      } else {
         dialogWidth = MapScene.msgboxSprite.frameWidth;
         this.left = (Scene.screenWidth - dialogWidth) / 2;
      }

      int iconHeight = 0;
      if (this.icon != null) {
         this.iconX = (Scene.screenWidth - this.icon.frameWidth) / 2;
         iconHeight = this.icon.frameHeight;
      }

      // The 14 px taken from the width leaves padding on both sides of the wrapped text.
      this.lines = Scene.altFont.wrap(text, dialogWidth - 12 - 2);
      this.textHeight = this.lines.length * Scene.altFont.getHeight();
      int dialogHeight = 6 + this.textHeight + 12;
      dialogHeight += iconHeight;
      // This rounds the height up to a multiple of the frame height. With frame 16 and height 70:
      // (16 - 6) % 16 = 10, giving 80. For 64 the outer % yields 0, so exact multiples stay
      // unchanged.
      dialogHeight += (MapScene.msgboxSprite.frameHeight - dialogHeight % MapScene.msgboxSprite.frameHeight) % MapScene.msgboxSprite.frameHeight;
      if (dialogHeight > Scene.screenHeight - (margin << 1)) {
         this.scrollable = true;
         int available = Scene.screenHeight - (margin << 1);
         // The space left by the two margins is rounded down to whole rows. For example, a 320 px
         // touch screen gives margin 53, available 214, then 214 - 6 = 208, which is 13 rows.
         int sizeMinusPartialLine = available - available % MapScene.msgboxSprite.frameHeight;
         this.top = (Scene.screenHeight - sizeMinusPartialLine) / 2;
         this.textTop = this.top + iconHeight + 12;
         this.visibleLines = sizeMinusPartialLine / MapScene.msgboxSprite.frameHeight;
         this.textIndent = 4;
         // screenHeight - 2*top is the box height (up to one odd pixel), so the text window is
         // that minus 18 px padding and the icon.
         this.viewHeight = Scene.screenHeight - 6 - 12 - (this.top << 1) - iconHeight;
         this.maxScroll = this.textHeight - this.viewHeight;
      } else {
         this.textIndent = 7;
         this.scrollable = false;
         this.top = (Scene.screenHeight - dialogHeight) / 2;
         this.textTop = this.top + iconHeight + 6 + 6;
         // dialogHeight is already a multiple of the frame height, so this row count is exact.
         this.visibleLines = dialogHeight / MapScene.msgboxSprite.frameHeight;
         this.maxScroll = 0;
         this.viewHeight = this.textHeight;
      }

      this.revealed = 0;
      this.touchX = -1;
      this.touchY = -1;
      // targetScroll starts equal to the offset so that update does not begin a touch glide.
      this.targetScroll = this.scrollOffset;
      MapScene.cutscene = this;
   }

   public final void render(Graphics g) {
      int y;
      int i;
      if (this.revealed < this.visibleLines) {
         // opening animation: the background grows from the middle of the screen
         y = Scene.screenHeight - MapScene.msgboxSprite.frameHeight * this.revealed >> 1;

         for(i = 0; i < this.revealed; ++i) {
            MapScene.msgboxSprite.drawFrame(g, 0, this.left, y);
            y += MapScene.msgboxSprite.frameHeight;
         }
      } else {
         y = this.top;

         for(i = 0; i < this.visibleLines; ++i) {
            MapScene.msgboxSprite.drawFrame(g, 0, this.left, y);
            y += MapScene.msgboxSprite.frameHeight;
         }

         if (this.icon != null) {
            this.icon.drawFrame(g, this.iconFrame, this.iconX, this.top + 6);
         }

         if (this.scrollable) {
            // Only a scrolling dialog clips, so lines partly outside the text window are cut at
            // its edges. The clip is reset before the scroll bar is drawn.
            g.setClip(0, this.textTop, Scene.screenWidth, this.viewHeight);
         }

         g.setColor(0xFFFFFF);
         g.setFont(Scene.altFont.getFont());
         y = this.textTop - this.scrollOffset;

         for(i = 0; i < this.lines.length; ++i) {
            // Lines wholly outside the window are skipped. A line that overlaps it is drawn and
            // trimmed by the clip.
            if (!this.scrollable || y + Scene.altFont.getHeight() >= this.textTop && y <= this.textTop + this.viewHeight) {
               g.drawString(this.lines[i], this.left + this.textIndent, y, 0);
            }

            y += Scene.altFont.getHeight();
         }

         g.setFont(Scene.font.getFont());
         if (this.scrollable) {
            // scroll bar
            g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
            // The bar sits 6 px inside the dialog's right edge, assuming the dialog is centred,
            // and is 2 px wide.
            y = Scene.screenWidth - this.left - 4 - 2;
            // The thumb length is proportional to the visible share: view 150 and text 300 give
            // 150*150/300 = 75.
            i = this.viewHeight * this.viewHeight / this.textHeight;
            g.setColor(0);
            g.fillRect(y, this.textTop, 2, this.viewHeight);
            g.setColor(0xFFFFFF);
            // The thumb moves from textTop to textTop + view - thumb as the offset goes from 0 to
            // maxScroll. For example, offset 75 of 150 places it 75*75/150 = 37 px down.
            g.fillRect(y, this.textTop + this.scrollOffset * (this.viewHeight - i) / this.maxScroll, 2, i);
         }
      }

   }

   public final void update() {
      if (this.revealed < this.visibleLines) {
         // The box reveals two rows per update, clamped so an odd row count ends exactly at
         // visibleLines.
         this.revealed += 2;
         if (this.revealed > this.visibleLines) {
            this.revealed = this.visibleLines;
         }
      } else if (this.scrollable) {
         int diff;
         // While a drag target differs, the offset covers half the remaining distance per update
         // and snaps once within 2 px. A gap of 40 closes by 20, 10, 5, 2 and 1, then snaps.
         // Velocity is zeroed so key inertia does not fight the drag.
         if (Scene.touchEnabled && this.targetScroll != this.scrollOffset) {
            this.velocity = 0;
            diff = this.targetScroll - this.scrollOffset;
            if (diff >= -2 && diff <= 2) {
               this.scrollOffset = this.targetScroll;
            } else {
               this.scrollOffset += diff / 2;
            }

         } else {
            if (this.velocity != 0) {
               this.scrollOffset += this.velocity;
               if (this.scrollOffset < 0) {
                  this.scrollOffset = 0;
               } else if (this.scrollOffset > this.maxScroll) {
                  this.scrollOffset = this.maxScroll;
               }
            }

            // A held key adds 2 to the velocity per update, up to 12 px. With no key held, the
            // velocity decays by 2 toward 0 without overshooting.
            if (this.downKeyHeld) {
               this.velocity += 2;
               if (this.velocity > 12) {
                  this.velocity = 12;
               }
            } else if (this.upKeyHeld) {
               this.velocity -= 2;
               if (this.velocity < -12) {
                  this.velocity = -12;
               }
            } else if (this.velocity > 0) {
               this.velocity -= 2;
               if (this.velocity < 0) {
                  this.velocity = 0;
               }
            } else if (this.velocity < 0) {
               this.velocity += 2;
               if (this.velocity > 0) {
                  this.velocity = 0;
               }
            }

            // The target follows the offset so that a later drag starts from the current position.
            this.targetScroll = this.scrollOffset;
         }
      }
   }

   public final void onKey(int k) {
      // Keys are ignored until the box is fully open.
      if (this.revealed >= this.visibleLines) {
         if (k == 8 || k == 14) {
            // Pressing toward later lines while moving the other way sets the velocity straight to
            // 2, so the direction reverses at once.
            if (this.velocity < 0) {
               this.velocity = 2;
            }

            this.downKeyHeld = true;
            return;
         }

         if (k == 2 || k == 12) {
            if (this.velocity > 0) {
               this.velocity = -2;
            }

            this.upKeyHeld = true;
            return;
         }

         // Any of these codes closes the dialog: it re-enters MapScene.instance, drops the text
         // and icon, and clears MapScene.cutscene.
         if (k == 5 || k == 16 || k == 17 || k == 18 || k == 19) {
            MapScene.instance.enter();
            this.lines = null;
            this.icon = null;
            MapScene.cutscene = null;
         }
      }

   }

   public final void onKeyReleased(int k) {
      if (this.revealed >= this.visibleLines) {
         if (k == 8 || k == 14) {
            this.downKeyHeld = false;
            return;
         }

         if (k == 2 || k == 12) {
            this.upKeyHeld = false;
         }
      }

   }

   public final void onPointerPressed(int x, int y) {
      // The position is stored even during the opening animation, so a later drag measures from
      // it.
      this.touchX = x;
      this.touchY = y;
      if (this.revealed >= this.visibleLines) {
         // a tap outside the dialog closes it
         if (y < this.top || y > this.top + MapScene.msgboxSprite.frameHeight * this.visibleLines) {
            this.onKey(5);
         }

      }
   }

   public final void onPointerDragged(int x, int y) {
      if (this.scrollable) {
         if (this.revealed >= this.visibleLines) {
            // Both coordinates stay -1 until the first press, so a drag with no prior press only
            // records its position.
            if (this.touchX != -1 && this.touchY != -1) {
               // The target moves opposite to the finger: dragging up 10 px raises it by 10,
               // clamped to 0..maxScroll.
               int newTarget = this.targetScroll - y + this.touchY;
               if (newTarget < 0) {
                  newTarget = 0;
               } else if (newTarget > this.maxScroll) {
                  newTarget = this.maxScroll;
               }

               this.targetScroll = newTarget;
            }

            this.touchX = x;
            this.touchY = y;
         }
      }
   }

   /**
    * All fields stay at their defaults and MapScene.cutscene is not set.
    */
   public Banner() {}

   /**
    * The path is resolved against GameMidlet.inst's class. Any exception is logged with a "file: "
    * prefix and null is returned, so callers must handle null.
    */
   public static byte[] readResource(String path, boolean skipHeader) {
      try {
         return ArchiveEntry.readAllBytes(GameMidlet.inst.getClass().getResourceAsStream(path), skipHeader);
      } catch (Exception e) {
         Settings.log(new StringBuffer().append("file: ").append(e).toString());
         return null;
      }
   }
}
