/**
 * The player's ship in the missions and in the dungeon view.
 */
public final class Player extends GameObject
{
    /**
     * Movement values match the numeric keypad digits of their directions, with 5 left out; DEAD
     * and BLINKING are set by code, not by keys.
     */
    public static final int STILL = 0;
    public static final int UPLEFT = 1;
    public static final int UP = 2;
    public static final int UPRIGHT = 3;
    public static final int LEFT = 4;
    public static final int RIGHT = 6;
    public static final int DOWNLEFT = 7;
    public static final int DOWN = 8;
    public static final int DOWNRIGHT = 9;
    public static final int DEAD = 11;
    public static final int BLINKING = 12;

    public int state;
    /**
     * Counts down ticks for hit protection and for the dead and blinking states.
     */
    public int stateTimer;
    /**
     * Set by the view on a hit and cleared after a single ring is drawn.
     */
    public boolean showRing = false;

    public Player()
    {
    }

    public Player(DungeonView view, int x, int y)
    {
        // view is not kept; only the starting position is stored.
        this.x = x;
        this.y = y;
    }

    /**
     * Restores full health and puts the player back in the centre of the screen.
     */
    public final void reset()
    {
        // weaponLevel drops by one per respawn, and any value at or below zero becomes 0.
        if(Settings.weaponLevel > 0)
        {
            Settings.weaponLevel--;
        }
        else
        {
            Settings.weaponLevel = 0;
        }
        Settings.health = 100;
        if(Settings.sideShotLevel == 2)
        {
            Settings.sideShotLevel = 1;
        }
        x = Settings.screenWidth / 2;
        y = Settings.playHeight / 2;
        // Gives ten updates of blinking, during which hits do no damage.
        stateTimer = 10;
    }

    /**
     * Puts the player into the dead state.
     */
    public final void die()
    {
        state = DEAD;
        // The view waits these nine updates before taking a life.
        stateTimer = 9;
        if(Settings.sideShotLevel == 2)
        {
            Settings.sideShotLevel = 1;
        }
    }

public final void update()
{
    Settings.health = 100;
    	if(Settings.weaponLevel > 0) Settings.weaponLevel--;
    	else Settings.weaponLevel = 0;
    	if(Settings.sideShotLevel == 2) Settings.sideShotLevel = 1;
    	health = 100;
		x = Settings.screenWidth / 2 ;
		y = Settings.playHeight * 3 / 4;
		stateTimer = 20;
}

   public final void startExplosion()
    {
		state = DEAD;
        stateTimer = 7;
    }
}
