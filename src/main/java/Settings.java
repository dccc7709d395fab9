import java.io.InputStream;

public final class Settings
{
/** 附加变量
 * regionDraw,debugMode,keyRepeat,showFps,musicOn
 * 都是布尔型
 * startLevel用来表示开始关卡
 * maxLevel表示最大关卡
 * screenWidth Canvas 的宽度
 * playHeight 游戏区域的高度
 * enemyCount 敌人数量
 * screenHeight屏幕高度
 * */
    public static boolean regionDraw=true;
    public static boolean debugMode=false;
    public static boolean keyRepeat=true;
    public static boolean showFps=true;
    public static boolean musicOn=true;
    public static int tempScore;
    public static int bestScore;
    public static byte startLevel;
    public static byte maxLevel;
    public static byte cheatCode;
    public static int spawnTimer;
    public static int screenWidth;
    public static int playHeight;
    public static int enemyCount;
    public static int bonusCount;
    public static int screenHeight;
//游戏状态
    public static int gameState;
//此处为速度
    public static int gameSpeed=100;
//生命
    public static int lifeCount=3;
//淡出
    public static int fadeTimer=0;
//枪弹
    public static int ammo=3;
    public static int combo;
//hit状态,初始化为0
    public static int hitState=0;
//声效
    public static boolean sfxOn=true;
    public static int pauseFlag=0;
    
//语言编号
    public static int languageId=-1;
//关卡速度的水平
    public static byte speedLevel=1;
//关卡相关的变量
    public static int levelNumber=1;
    public static int playerSpeed=1;
    public static int jumpHeight=80;
    public static int maxSpeed=3;
//跳跃间隔
    public static int gapSize=14;
    public static int scrollSpeed=10;
    public static int enemyRange=100;
    public static int enemyGap=50;
    public static int shootDelay=60;
    public static int bulletSize=8;
    public static int shieldTime=20;
    public static int levelLength=600;
    public static int stageBoundary=300;
    public static int shotCount=5;

 public final void resetGame()
    {
        gameState = 0;
        gameSpeed = 100;
        lifeCount = 5;
        ammo=3;
        combo=0;
        hitState=0;
        fadeTimer=0;
        applySpeedLevel(speedLevel);
    }


    public String[][] scoreTable;
//加载手机设置
    public Settings()
    {
        loadLanguage();
    }
    private void loadLanguage()
    {
        int phase = 0;
        try
        {
            byte[] temp = new byte[3024];;
            InputStream is = null;
            is = getClass().getResourceAsStream("/phonesetting.txt");
            is.read(temp);
            String settingStr = new String(temp);
            settingStr = settingStr.trim();
            is.close();
            phase = 1;

            String[] param = new String[30];
            boolean openMark = false;
            int paramCount = 0;
            for(int i = 0; i < settingStr.length(); i++)
            {
                String s = settingStr.substring(i, i + 1);
                if(s.equals("|"))
                {
                    if(openMark == false) openMark = true;
                    else
                    {
                        openMark = false;
                        paramCount++;
                    }
                }
                else if(openMark == true)
                {
                    param[paramCount] += s;
                }
            }
            phase = 2;

            for(int i = 0; i < paramCount; i++)
            {
                param[i] = param[i].substring(4, param[i].length());
                if(i == 0) playerSpeed = Integer.parseInt(param[i]);
                else if(i == 1) jumpHeight = Integer.parseInt(param[i]);
                else if(i == 2) maxSpeed = Integer.parseInt(param[i]);
                else if(i == 3) gapSize = Integer.parseInt(param[i]);
                else if(i == 4) scrollSpeed = Integer.parseInt(param[i]);
                else if(i == 5) enemyRange = Integer.parseInt(param[i]);
                else if(i == 6) enemyGap = Integer.parseInt(param[i]);
                else if(i == 7) shootDelay = Integer.parseInt(param[i]);
                else if(i == 8) bulletSize = Integer.parseInt(param[i]);
                else if(i == 9) shieldTime = Integer.parseInt(param[i]);
                else if(i == 10) Integer.parseInt(param[i]);
                else if(i == 11) levelLength = Integer.parseInt(param[i]);
                else if(i == 12) stageBoundary = Integer.parseInt(param[i]);
            }
        }
        catch(Exception e)
        {
            System.out.println("setting load err:" + e + "." + phase);
        }
    }

    
    
 private static void applySpeedLevel(byte level)
		{
			speedLevel = level;
			if(level == 0)
			{
				 scrollSpeed = 15;
				 shotCount=10;
			}
			else if(level == 1)
			{
				 scrollSpeed = 25;
				 shotCount=20;
			}
			else
			{
				scrollSpeed = 35;
				 shotCount=30;
			}
		}



}
