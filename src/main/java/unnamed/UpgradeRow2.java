/*
 * Menu row for one upgrade type: icon, wrapped description, a current/maximum counter and, below
 * the maximum, a cost with an icon. Adjustments move GameData.upgrades for the type between its
 * value at row creation and GameData.maxUpgrades, only while the stars pay for it, updating the stars
 * text each step.
 */
package unnamed;

import engine.Lang;
import engine.Scene;

import javax.microedition.lcdui.Graphics;

public final class UpgradeRow2 extends MenuItem implements Adjustable {
   private int type;
   private int minLevel;
   private String[] lines;
   private String costText;
   private int height;

   public UpgradeRow2(int type) {
      this.type = type;
      // The floor for decreases, so the row can undo only increases made since it was built.
      this.minLevel = GameData.upgrades[this.type];
      // Wrap width leaves room for the icon, a 15-pixel margin and three digit widths for the
      // counter.
      this.lines = Scene.font.wrap(Lang.getString(textId(this.type)), Scene.screenWidth - MapScene.propSprite.frameWidth - 15 - Scene.font.getCharWidth('8') * 3);
      int lineCount;
      if ((lineCount = this.lines.length) < 2) {
         lineCount = 2;
      }

      this.height = lineCount * Scene.font.getHeight() + 5;
      this.costText = Integer.toString(GameData.upgradePrices[this.type]);
   }

   public final int getHeight() {
      return this.height;
   }

   public final void paint(Graphics g, int y) {
      int value;
      // Types 0 and 1 use second-sheet frames 0 and 1, 9 and 10 its frames 2 and 3; types 2, 3 and
      // 8 use main frames 4, 8 and 0, others type+6, so type 5 draws frame 11.
      if (this.type != 0 && this.type != 1) {
         if (this.type == 9) {
            MapScene.secondIconSheet.drawFrame(g, 2, 2, y);
            value = MapScene.propSprite.frameWidth;
         } else if (this.type == 10) {
            MapScene.secondIconSheet.drawFrame(g, 3, 2, y);
            value = MapScene.propSprite.frameWidth;
         } else if (this.type == 2) {
            MapScene.propSprite.drawFrame(g, 4, 2, y);
            value = MapScene.propSprite.frameWidth;
         } else if (this.type == 3) {
            MapScene.propSprite.drawFrame(g, 8, 2, y);
            value = MapScene.propSprite.frameWidth;
         } else if (this.type == 8) {
            MapScene.propSprite.drawFrame(g, 0, 2, y);
            value = MapScene.propSprite.frameWidth;
         } else {
            MapScene.propSprite.drawFrame(g, this.type + 6, 2, y);
            value = MapScene.propSprite.frameWidth;
         }
      } else {
         MapScene.secondIconSheet.drawFrame(g, this.type, 2, y);
         // Text x is the main sheet width plus 4 even for second-sheet icons; value is later
         // reused as the cost colour.
         value = MapScene.propSprite.frameWidth;
      }

      y += 2;
      value += 4;
      int lineY = y;

      for(int i = 0; i < this.lines.length; ++i) {
         Scene.font.drawText(g, this.lines[i], value, lineY, this.focused ? Font2.focusColor : Font2.normalColor);
         lineY += Scene.font.getHeight();
      }

      Scene.font.drawAligned(g, new StringBuffer().append(Integer.toString(GameData.upgrades[this.type])).append("/").append(Integer.toString(GameData.maxUpgrades[this.type])).toString(), Scene.screenWidth - 6, y, this.focused ? Font2.focusColor : Font2.normalColor, 1);
      y += Scene.font.getHeight();
      if (GameData.upgrades[this.type] < GameData.maxUpgrades[this.type]) {
         value = this.focused ? Font2.focusColor : Font2.normalColor;
         if (!GameData.canAffordUpgrade(this.type)) {
            value = this.focused ? 16711680 : 8388608;
         }

         Scene.font.drawAligned(g, this.costText, Scene.screenWidth - 8 - MapScene.hudIcons.frameWidth, y, value, 1);
         MapScene.hudIcons.drawFrame(g, 1, Scene.screenWidth - 6 - MapScene.hudIcons.frameWidth, y + (Scene.font.getHeight() - MapScene.hudIcons.frameHeight) / 2);
      }
   }

   public final void adjust(int step, boolean flag) {
      if (GameData.canAffordUpgrade(this.type)) {
         if (step > 0) {
            if (GameData.upgrades[this.type] < GameData.maxUpgrades[this.type]) {
               // With minLevel 1 and a cap of 3, right steps go 1, 2, 3 and stop, and left steps
               // return to 1.
               GameData.upgrades[this.type]++;
               GameData.setStars(GameData.stars - GameData.upgradePrices[this.type]);
            }
         } else if (step < 0 && GameData.upgrades[this.type] > this.minLevel) {
            GameData.upgrades[this.type]--;
            GameData.setStars(GameData.stars + GameData.upgradePrices[this.type]);
         }

      }
   }

   public final void onActivate() {
      MainMenu.instance.showUnitInfo(this.type);
   }

   /**
    * Lang id of the description: 9 gives 189, 10 gives 190, others type+78, so type 2 gives 80.
    */
   public static int textId(int type) {
      if (type == 9) {
         return 189;
      } else {
         return type == 10 ? 190 : type + 78;
      }
   }
}
