/*
 * Mutable particle record holding position, velocity, animation frame state and timing, with kind
 * starting at -1.
 */
package unnamed;

public final class Particle {
	
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	
	public int kind 		= -1;
	public int frame;
	public int frameCount;
	public boolean looping;
	public int pixelX;
	public int pixelY;
	public int frameDelay;
	public int tick;
}
