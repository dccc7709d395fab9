/**
 * Holds one enemy's position, step and remaining life. Each move() shifts it by dx and dy and
 * spends speed from life, which starts at 24; it drops straight to 1 when a speed above 2 would
 * overshoot. destroy() zeroes hits, adds 30 to Settings.score and starts a three-frame death
 * countdown.
 */
public final class Enemy
{
    public int width;
    public int height;
    public int x;
    public int y;
    public int life = 24;
    public int dx;
    public int dy;
    public int speed;
    public int hits = 2;
    public int deathFrame = 0;

    public Enemy(int startX, int startY, int finalDx, int finalDy, int finalSpeed)
    {
        x = startX;
        y = startY;
        width = 25 * 3 / 4;
        height = 25 * 3 / 4;
        dx = finalDx;
        dy = finalDy;
        speed = finalSpeed;
    }

    public final void destroy()
    {
        Settings.score += 30;
        deathFrame = 3;
        hits = 0;
    }

    public final void move()
    {
        if(life > 0)
        {
            x += dx;
            y += dy;
            if(life > 2 && speed > 2 && life - speed <= 0)
            {
                life = 1;
                return;
            }
            life -= speed;
        }
    }
}
