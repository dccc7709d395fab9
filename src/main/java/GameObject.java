/**
 * Anything on the playfield: a position, a box of width by height centred on it (everything is
 * drawn with anchor 3), and health.
 */
public class GameObject
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int health;

    public final void moveX(int dx)
    {
        x += dx;
    }

    public final void moveY(int dy)
    {
        y += dy;
    }

    /**
     * True when this box overlaps the box of w by h centred on boxX, boxY.
     */
    public final boolean collides(int boxX, int boxY, int w, int h)
    {
        return Math.abs(x - boxX) * 2 < width + w && Math.abs(y - boxY) * 2 < height + h;
    }

    /**
     * True when the point lies inside this box.
     */
    public final boolean collides(int pointX, int pointY)
    {
        return collides(pointX, pointY, 0, 0);
    }

    /**
     * Adds amount to health; callers pass a negative amount for a hit.
     */
    public final void damage(int amount)
    {
        health += amount;
    }
}
