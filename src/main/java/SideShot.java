/**
 * A shot of the side-scrolling stage, moved one step per move() call according to its type. Type 3
 * moves 5 pixels left on each of its first five moves, then 10 right on every move. Type 11 moves
 * 6 pixels sideways and 2 away from the middle of playHeight, and count holds its direction: it
 * turns right once x falls under 8 and left once x passes screenWidth - 10. Type 14 only counts
 * its 7-frame timer down. Every other type adds its GameEngine.shotStats row (column 1 to x,
 * column 0 to y), and type 2 also counts down from 4.
 */
public final class  SideShot
{
	public int x;
	public int y;
	public int timer=0;
	public int count=0;
	public int type;
	
    public SideShot( GameEngine owner,int x, int y, int type)
    {
        this.x = x;
        this.y = y;
        this.type = type;
        if(type == 1)
        {
            timer = 100;
        }
        else if(type == 2)
        {
            timer = 100;
            count = 4;
        }
        else if(type == 14)
        {
            timer = 7;
        }
        else if(type == 3)
        {
            count = 5;
        }
    }

    public final void move()
    {
        if(type == 3)
        {
            if(count > 0)
            {
                count--;
                x -= 5;
            }
            else
            {
                x += 10;
            }
        }
        else if(type == 11)
        {
            if((count == 0) & (y >= Settings.playHeight / 2))
            {
                x -= 6;
                y += 2;
            }
            else if((count == 1) & (y >= Settings.playHeight / 2))
            {
                x += 6;
                y += 2;
            }
            else if((count == 1) & (y < Settings.playHeight / 2))
            {
                x += 6;
                y -= 2;
            }
            else if((count == 0) & (y < Settings.playHeight / 2))
            {
                x -= 6;
                y -= 2;
            }
            if(x < 8)
            {
                count = 1;
            }
            else if(x > Settings.screenWidth - 10)
            {
                count = 0;
            }
        }
        else if(type == 14)
        {
            if(timer > 0) timer--;
        }
        else if(type == 2)
        {
            x += GameEngine.shotStats[type][1];
            y += GameEngine.shotStats[type][0];
            count--;
        }
        else
        {
            x += GameEngine.shotStats[type][1];
            y += GameEngine.shotStats[type][0];
        }
    }
}
