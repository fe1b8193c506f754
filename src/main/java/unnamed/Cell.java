package unnamed;

/**
 * A grid cell's coordinates, kept in Vectors.
 */
public final class Cell
{
	public int x;
	public int y;
	
	public Cell(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
