/**
 * An enemy of the side-scrolling stage. update() shifts x by speed until startExplosion() sets
 * state 11 with a 4-frame timer, and counts timer down to 0. Kind 13 moves y by -speed while y is
 * under four fifths of playHeight, and kind 14 by +speed while y is over one fifth, both raising
 * firing. Kind 15 raises firing right of centre when the owner's frame is 3 modulo 8. Kills score
 * 50 for kind 12, 100 for 13 and 14, and 10 otherwise.
 */
public final class SideEnemy extends GameObject
{
  public int kind;
  public int state;
  public int timer;
  
   
public final GameEngine owner;



    
public int speed;
    public int score;
    public boolean firing;

    public SideEnemy( GameEngine owner,int x, int y, int w, int h, int hp, int speed, int type)
    {
    	this.owner=owner;
        this.firing = false;
        this.kind = type;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        health = hp;
        this.speed = speed;
        if(kind == 12) score = 50;
        else if((kind == 13) | (kind == 14)) score = 100;
        else score = 10;
    }

    public final void update()
    {
        if(state != 11) x += speed;
        if(kind == 13)
        {
            if(y < (Settings.playHeight / 5) * 4)
            {
                firing = true;
                y -= speed;
            }
        }
        else if(kind == 14)
        {
            if(y > Settings.playHeight / 5)
            {
                firing = true;
                y += speed;
            }
        }
        else if(kind == 15)
        {
            if((x > Settings.screenWidth / 2) & (GameEngine.frameOf(owner) % 8 == 3))
            {
                firing = true;
            }
        }
        if(timer > 0) timer--;
    }

    public final void startExplosion()
    {
        state = 11;
        timer = 4;
    }
}
