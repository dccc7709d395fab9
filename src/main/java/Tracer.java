/**
 * One beam in the dungeon view, from the ship to the aim point; it is drawn until life runs out.
 */
public final class Tracer
{
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int life = 3;

    public Tracer(DungeonView view, int startX, int startY, int endX, int endY)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public final void update()
    {
        if(life > 0)
        {
            life--;
        }
    }
}
