public final class  GClosure3
{
	public int positionX;
	public int positionY;
	public int shotTimer=0;
	public int moveCounter=0;
	public int type;
	
    public GClosure3( GameEngine owner,int x, int y, int type)
    {
        positionX = x;
        positionY = y;
        this.type = type;
        if(type == 1)
        {
            shotTimer = 100;
        }
        else if(type == 2)
        {
            shotTimer = 100;
            moveCounter = 4;
        }
        else if(type == 14)
        {
            shotTimer = 7;
        }
        else if(type == 3)
        {
            moveCounter = 5;
        }
    }

    public final void move()
    {
        if(type == 3)
        {
            if(moveCounter > 0)
            {
                moveCounter--;
                positionX -= 5;
            }
            else
            {
                positionX += 10;
            }
        }
        else if(type == 11)
        {
            if((moveCounter == 0) & (positionY >= Settings.playHeight / 2))
            {
                positionX -= 6;
                positionY += 2;
            }
            else if((moveCounter == 1) & (positionY >= Settings.playHeight / 2))
            {
                positionX += 6;
                positionY += 2;
            }
            else if((moveCounter == 1) & (positionY < Settings.playHeight / 2))
            {
                positionX += 6;
                positionY -= 2;
            }
            else if((moveCounter == 0) & (positionY < Settings.playHeight / 2))
            {
                positionX -= 6;
                positionY -= 2;
            }
            if(positionX < 8)
            {
                moveCounter = 1;
            }
            else if(positionX > Settings.screenWidth - 10)
            {
                moveCounter = 0;
            }
        }
        else if(type == 14)
        {
            if(shotTimer > 0) shotTimer--;
        }
        else if(type == 2)
        {
            positionX += GameEngine.typeStats[type][1];
            positionY += GameEngine.typeStats[type][0];
            moveCounter--;
        }
        else
        {
            positionX += GameEngine.typeStats[type][1];
            positionY += GameEngine.typeStats[type][0];
        }
    }
}
