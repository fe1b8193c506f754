/*
 * Base for text menu items: wraps the text, given directly or as a Lang id, to wrapWidth with the
 * given font once at construction, and reports height as line count times that font's line height.
 */
package unnamed;

import engine.Lang;

public abstract class TextBase extends MenuItem {
   protected String[] lines;
   public int align;
   public int x;
   protected int height;

   public TextBase(int textId, int x, int wrapWidth, int align, Font2 font) {
      this.lines = font.wrap(Lang.getString(textId), wrapWidth);
      this.x = x;
      this.align = align;
      this.height = this.lines.length * font.getHeight();
   }

   public TextBase(String text, int x, int wrapWidth, int align, Font2 font) {
      this.lines = font.wrap(text, wrapWidth);
      this.x = x;
      this.align = align;
      this.height = this.lines.length * font.getHeight();
   }

   public int getHeight() {
      return this.height;
   }
}
