/*
 * Keeps a randomly drifting wind in windX and windY, advanced by one call to step per tick. Every
 * 120 to 240 ticks each axis draws a drift direction from a set chosen by the current strength.
 * Each tick the wind then moves that way by 0 to 2 on X or 0 to 1 on Y, clamped to ±40 and ±20.
 * reset restores the wind and refills MapScene.particles.
 */
package unnamed;

import engine.Settings;

/**
 * Wind that drifts randomly over time.
 *
 */
public final class Scroller {
	
	/**
	 * Despite their names, the sets used for positive wind hold mostly -1 and those for negative
	 * wind mostly +1, so strong wind tends back toward zero.
	 */
	private static int[] strongPositive = { -1, -1, 0 };
    private static int[] positive = { -1, -1, -1, 0, 1 };
    private static int[] weakPositive = { -1, -1, 0, 1 };
    private static int[] neutralSet = { -1, 1 };
    private static int[] weakNegative = { -1, 0, 1, 1 };
    private static int[] negative = { -1, 0, 1, 1, 1 };
    private static int[] strongNegative = { 0, 1, 1 };
    private static int[] calm = { -1, 0, 0, 0, 1 };
	
	public static int windX 		 	 = 0;
	public static int windY 		     = 0;
	
	private static int ticksUntilXChange = 0;
	private static int ticksUntilYChange = 0;
	
	private static int dirX 		     = 0;
	private static int dirY 			 = 0;
	
	public static void step()
	{
		// pick a new drift direction, biased back towards zero the stronger the wind is
		if (ticksUntilXChange == 0)
		{
			ticksUntilXChange = Settings.randomInt(120, 240);
			// Example: windX 30 draws from the five-entry set with three -1 entries, so a
			// weakening drift comes up 3 times in 5.
			if (windX >= 40)
			{
				dirX = strongPositive[Settings.randomInt(0, strongPositive.length - 1)];
			}
			else if (windX >= 20)
			{
				dirX = positive[Settings.randomInt(0, positive.length - 1)];
			}
			else if (windX > 0)
			{
				dirX = weakPositive[Settings.randomInt(0, weakPositive.length - 1)];
			}
			else if (windX == 0)
			{
				// At zero X always drifts one way or the other, while Y at zero uses calm and
				// keeps still 3 times in 5.
				dirX = neutralSet[Settings.randomInt(0, neutralSet.length - 1)];
			}
			else if (windX > -20)
			{
				dirX = weakNegative[Settings.randomInt(0, weakNegative.length - 1)];
			}
			else if (windX > -40)
			{
				dirX = negative[Settings.randomInt(0, negative.length - 1)];
			}
			else
			{
				dirX = strongNegative[Settings.randomInt(0, strongNegative.length - 1)];
			}
		}
		
		if (ticksUntilYChange == 0)
		{
			ticksUntilYChange = Settings.randomInt(120, 240);
			if (windY >= 20)
			{
				dirY = strongPositive[Settings.randomInt(0, strongPositive.length - 1)];
			}
			else if (windY > 0)
			{
				dirY = positive[Settings.randomInt(0, positive.length - 1)];
			}
			else if (windY == 0)
			{
				dirY = calm[Settings.randomInt(0, calm.length - 1)];
			}
			else if (windY > -20)
			{
				dirY = negative[Settings.randomInt(0, negative.length - 1)];
			}
			else
			{
				dirY = strongNegative[Settings.randomInt(0, strongNegative.length - 1)];
			}
		}
		
		if (dirX > 0)
		{
			windX += Settings.randomInt(0, 2);
		}
		else if (dirX < 0)
		{
			windX -= Settings.randomInt(0, 2);
		}
		if (dirY > 0)
		{
			windY += Settings.randomInt(0, 1);
		}
		else if (dirY < 0)
		{
			windY -= Settings.randomInt(0, 1);
		}
		
		// Hitting a limit sets the timer to 1, and the decrement below turns it into 0, so the
		// very next step draws a new direction.
		if (windX > 40)
		{
			windX = 40;
			ticksUntilXChange = 1;
		}
		else if (windX < -40)
		{
			windX = -40;
			ticksUntilXChange = 1;
		}
		if (windY > 20)
		{
			windY = 20;
			ticksUntilYChange = 1;
		}
		else if (windY < -20)
		{
			windY = -20;
			ticksUntilYChange = 1;
		}
		
		--ticksUntilXChange;
		--ticksUntilYChange;
	}
	
	/**
	 * Resets the wind and creates the particles.
	 */
	public static void reset()
	{
		windX = 20;
        windY = 0;
        dirX = 0;
        dirY = 0;
        ticksUntilXChange = Settings.randomInt(120, 240);
        ticksUntilYChange = Settings.randomInt(120, 240);
    	// A new ten-particle array is made on each reset, replacing any earlier one.
    	MapScene.particles = new Particle[10];
    	for (int i = 0; i < MapScene.particles.length; ++i)
    	{
    		MapScene.particles[i] = new Particle();
    	}
	}
}
