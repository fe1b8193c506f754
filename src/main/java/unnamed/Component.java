/*
 * Menu item base whose label is a fixed string or a Lang lookup by labelId, the fixed string
 * taking precedence; activating it passes cmd, the target menu, targetFocus and itself to the
 * parent's onAction.
 */
package unnamed;

import engine.Lang;

public abstract class Component extends MenuItem {
   protected int cmd;
   private Menu target;
   private int targetFocus;
   protected int labelId;
   private String label = null;

   public Component(int labelId, int cmd, Menu target, int targetFocus) {
      this.labelId = labelId;
      this.cmd = cmd;
      this.target = target;
      this.targetFocus = targetFocus;
   }

   public Component(String label, int cmd, Menu target, int targetFocus) {
      this.label = label;
      this.cmd = cmd;
      this.target = target;
      this.targetFocus = targetFocus;
   }

   public void onActivate() {
      this.parent.onAction(this.cmd, this.target, this.targetFocus, this);
   }

   public String getLabel() {
      return this.label == null ? Lang.getString(this.labelId) : this.label;
   }
}
