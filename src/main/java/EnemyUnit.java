/**
 * One unit of a mission wave. BattleScreen moves it by pattern, sets its health from the wave and
 * lowers it with damage(); destroy() starts its death frames.
 */
public final class EnemyUnit extends GameObject
{
    /**
     * Per unit type: speed, shot type (5 and above fire nothing) and the score of a kill.
     */
    private static final int[][] TYPES = {
        {1, 1, 500}, {2, 2, 3000}, {1, 2, 300}, {1, 3, 300}, {1, 0, 200}, {1, 0, 50},
        {1, 0, 50}, {1, 5, 30}, {1, 1, 80}, {1, 0, 100}, {2, 0, 100}, {1, 1, 100},
        {1, 5, 0}, {1, 0, 80}, {1, 5, 0}, {1, 5, 0}, {1, 5, 400}, {1, 5, 400},
        {1, 5, 0}, {1, 5, 0}, {2, 5, 0}, {2, 5, 0}};

    public int active;
    public int type;
    public int pattern;
    public int phase;
    public int speed;
    public int shotType;
    public int score;
    public int timer;
    public int tag;
    public boolean hitFlash;
    public int fadeTimer;
    /**
     * 0 draws the unit, 1 its death frames while fadeTimer counts down.
     */
    public int drawMode;

    public final void init(int unitType)
    {
        active = 1;
        type = unitType;
        phase = 0;
        timer = 0;
        tag = 0;
        hitFlash = false;
        fadeTimer = 0;
        drawMode = 0;
        speed = TYPES[unitType][0];
        shotType = TYPES[unitType][1];
        score = TYPES[unitType][2];
    }

    public final void destroy()
    {
        drawMode = 1;
        // BattleScreen draws frame 2 - fadeTimer / 3 (or / 2), so 5 keeps it within 0 to 2.
        fadeTimer = 5;
    }
}
