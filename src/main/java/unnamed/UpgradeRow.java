/*
 * Shop row for one item type: icon, wrapped name, the count held and the price of one step with
 * the coin icon. Adjustments buy or sell upgradeSteps of the type for itemPrices, paid from
 * GameData.money, never below the count at row creation.
 */
package unnamed;

import engine.Lang;
import engine.Scene;

import javax.microedition.lcdui.Graphics;

public final class UpgradeRow extends MenuItem implements Adjustable {
   private int type;
   /**
    * Count held when the row was built; selling back never goes below it, so only items bought
    * while this row exists can be sold.
    */
   private int minCount;
   private String[] lines;
   private String costText;
   private int height;

   public UpgradeRow(int type) {
      this.type = type;
      this.minCount = GameData.itemCounts[this.type];
      // The wrap width leaves room for the item sprite, 15 pixels of margins and three '8' widths
      // for the count column.
      this.lines = Scene.font.wrap(Lang.getString(64 + this.type), Scene.screenWidth - MapScene.propSprite.frameWidth - 15 - Scene.font.getCharWidth('8') * 3);
      int lineCount;
      // At least two lines tall, because paint draws the count on the first text row and the price
      // on the second. Example: one wrapped line and a font height of 10 give 2 * 10 + 5 = 25.
      if ((lineCount = this.lines.length) < 2) {
         lineCount = 2;
      }

      this.height = lineCount * Scene.font.getHeight() + 5;
      // The price text is built once here; paint reads the count from GameData on every call but
      // reuses this text.
      this.costText = Integer.toString(GameData.itemPrices[this.type]);
   }

   public final int getHeight() {
      return this.height;
   }

   public final void paint(Graphics g, int y) {
      MapScene.propSprite.drawFrame(g, this.type, 2, y);
      int x = MapScene.propSprite.frameWidth + 4;
      y += 2;
      int lineY = y;

      for(int i = 0; i < this.lines.length; ++i) {
         Scene.font.drawText(g, this.lines[i], x, lineY, this.focused ? Font2.focusColor : Font2.normalColor);
         lineY += Scene.font.getHeight();
      }

      Scene.font.drawAligned(g, Integer.toString(GameData.itemCounts[this.type]), Scene.screenWidth - 6, y, this.focused ? Font2.focusColor : Font2.normalColor, 1);
      y += Scene.font.getHeight();
      int color = this.focused ? Font2.focusColor : Font2.normalColor;
      // The price switches to a second pair of colors, focused or not, when money is below the
      // price of one step.
      if (GameData.money < GameData.itemPrices[this.type]) {
         color = this.focused ? 16711680 : 8388608;
      }

      Scene.font.drawAligned(g, this.costText, Scene.screenWidth - 8 - MapScene.hudIcons.frameWidth, y, color, 1);
      // The icon is centered on the price row: (font height - icon height) / 2 below its top.
      MapScene.hudIcons.drawFrame(g, 0, Scene.screenWidth - 6 - MapScene.hudIcons.frameWidth, y + (Scene.font.getHeight() - MapScene.hudIcons.frameHeight) / 2);
   }

   /**
    * Only the sign of step counts and flag is unused. Example with upgradeSteps 10, price 5 and
    * minCount 50: buying moves 50 to 60 for 5 money, selling moves 60 back to 50 and refunds 5,
    * and a further sell is refused.
    */
   public final void adjust(int step, boolean flag) {
      if (step > 0) {
         if (GameData.money >= GameData.itemPrices[this.type]) {
            GameData.setItemCount(this.type, GameData.itemCounts[this.type] + GameData.upgradeSteps[this.type]);
            GameData.setMoney(GameData.money - GameData.itemPrices[this.type]);
         }
      } else if (step < 0 && GameData.itemCounts[this.type] - GameData.upgradeSteps[this.type] >= this.minCount) {
         GameData.setItemCount(this.type, GameData.itemCounts[this.type] - GameData.upgradeSteps[this.type]);
         GameData.setMoney(GameData.money + GameData.itemPrices[this.type]);
      }
   }

   public final void onActivate() {
      MainMenu.instance.showHelp(this.type);
   }
}
