package unnamed;

public final class Particle {
	
	public int x;
	public int y;
	public int vx;
	public int vy;
	
	public int life 		= -1;
	public int age;
	public int maxAge;
	public boolean alive;
	public int color;
	public int alpha;
	public int size;
	public int rotation;
}
