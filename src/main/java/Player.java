public final class Player extends GameObject
{
	public int width;
	public int height;

public final void update()
{
    Settings.gameSpeed = 100;
    	if(Settings.fadeTimer > 0) Settings.fadeTimer--;
    	else Settings.fadeTimer = 0;
    	if(Settings.hitState == 2) Settings.hitState = 1;
    	health = 100;
		positionX = Settings.screenWidth / 2 ;
		positionY = Settings.playHeight * 3 / 4;
		height = 20;
}

   public final void startExplosion()
    {
		width=11;
        height = 7;
    }
}
