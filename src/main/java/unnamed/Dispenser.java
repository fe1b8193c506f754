/*
 * Spawn point with a fixed number of slots, each with its own coordinates and an id starting at
 * -1, that can place an actor at a slot.
 */
package unnamed;

public final class Dispenser {
   public int originX;
   public int originY;
   public boolean active;
   public int slotCount;
   public int[] slotIds;
   public int[] xs;
   public int[] ys;

   public Dispenser(int id, int originX, int originY, int slotCount) {
      this.originX = originX;
      this.originY = originY;
      this.slotCount = slotCount;
      this.slotIds = new int[this.slotCount];
      this.xs = new int[this.slotCount];
      this.ys = new int[this.slotCount];

      for(int i = 0; i < this.slotCount; ++i) {
         this.slotIds[i] = -1;
      }

      this.active = true;
   }

   // Places an actor of the given kind at the slot, using the first free actor entry.
   public final void spawn(int kind, int slot) {
      int i = 0;

      // An actor entry with type -1 counts as free; the slot coordinates fill both position pairs
      // of spawnActor, and if no entry is free nothing spawns.
      while(i < MapScene.actors.length) {
         if (MapScene.actors[i].type == -1) {
            MapScene.spawnActor(i, kind, this.xs[slot], this.ys[slot], this.xs[slot], this.ys[slot]);
            break;
         }

         ++i;
      }

   }
}
