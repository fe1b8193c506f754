/*
 * Lets a menu row react to an adjustment, the sign of step giving the direction.
 */
package unnamed;

public interface Adjustable {
   void onOptionChanged(int step, boolean flag);
}
