/*
 * Menu item base whose label is a fixed string or a Lang lookup by labelId, the fixed string
 * taking precedence; activating it passes itemId, the target menu, style and itself to the
 * parent's onAction.
 */
package unnamed;

import engine.Lang;

public abstract class Component extends MenuItem {
   protected int itemId;
   private Menu target;
   private int style;
   protected int labelId;
   private String label = null;

   public Component(int labelId, int itemId, Menu target, int style) {
      this.labelId = labelId;
      this.itemId = itemId;
      this.target = target;
      this.style = style;
   }

   public Component(String label, int itemId, Menu target, int style) {
      this.label = label;
      this.itemId = itemId;
      this.target = target;
      this.style = style;
   }

   public void onActivate() {
      this.parent.onAction(this.itemId, this.target, this.style, this);
   }

   public String getLabel() {
      return this.label == null ? Lang.getString(this.labelId) : this.label;
   }
}
