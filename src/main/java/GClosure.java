public final class GClosure extends GameObject
{
  public int kind;
  public int state;
  public int timer;
  
   
public final GameEngine owner;



    
public int speed;
    public int cooldown;
    public boolean hit;

    public GClosure( GameEngine owner,int x, int y, int w, int h, int hp, int speed, int type)
    {
    	this.owner=owner;
        this.speed = -3;
        this.hit = false;
        this.kind = type;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        health = hp;
        this.speed = speed;
        if(kind == 12) cooldown = 50;
        else if((kind == 13) | (kind == 14)) cooldown = 100;
        else cooldown = 10;
    }

    public final void update()
    {
        if(state != 11) x += speed;
        if(kind == 13)
        {
            if(y < (Settings.playHeight / 5) * 4)
            {
                hit = true;
                y -= speed;
            }
        }
        else if(kind == 14)
        {
            if(y > Settings.playHeight / 5)
            {
                hit = true;
                y += speed;
            }
        }
        else if(kind == 15)
        {
            if((x > Settings.screenWidth / 2) & (GameEngine.frameOf(owner) % 8 == 3))
            {
                hit = true;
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
