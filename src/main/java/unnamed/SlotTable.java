/*
 * Holds a fixed number of spawn slots with ids and coordinates. spawn() puts a unit at a slot's
 * position into the first free actor entry.
 */
package unnamed;

public final class SlotTable 
{
	public int width;
	public int height;
	public boolean ready;
	
	public int count;
	public int[] slotIds;
	public int[] slotX;
	public int[] slotY;
	
	public SlotTable(int id, int width, int height, int count)
	{
		this.width = width;
		this.height = height;
		
		this.count = count;
		slotIds = new int[this.count];
		slotX = new int[this.count];
		slotY = new int[this.count];
		// Every slot id starts at -1, while slotX and slotY start at 0.
		for(int i=0; i<this.count; i++)
		{
			slotIds[i] = -1;
		}
		
		ready = true;
	}
	
	// Places the unit in the first free entry of MapScene.actors.
	public final void spawn(int id, int slot)
	{
		for(int i=0; i< MapScene.actors.length; i++)
		{
			// A type of -1 marks a free entry; if none is free, the unit is not spawned.
			if(MapScene.actors[i].type == -1)
			{
				MapScene.spawnActor(i, id, slotX[slot], slotY[slot], slotX[slot], slotY [slot]);
				return;
			}
		}
	}
	
}
