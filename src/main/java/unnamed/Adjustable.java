/*
 * Lets a menu row react to an adjustment, the sign of step giving the direction.
 */
package unnamed;

public interface Adjustable {
   void adjust(int step, boolean flag);
}
