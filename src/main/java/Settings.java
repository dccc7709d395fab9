/*
 * Holds the game's shared state and tuning values as static fields that other classes read and
 * change directly. Player's reset, for example, lowers weaponLevel and refills health.
 * Constructing an instance reads /phonesetting.txt to replace the movement, slot-count and
 * level-size defaults. resetGame restores per-game values and then sets both damage values from
 * difficulty, so a file value for collisionDamage lasts only until the next resetGame.
 */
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
    public static int score;
    public static int screenWidth;
    public static int playHeight;
    public static int enemyCount;
    public static int bonusCount;
    public static int screenHeight;
//当前关卡
    public static int mission;
//生命值
    public static int health=100;
//生命
    public static int lifeCount=3;
//武器等级
    public static int weaponLevel=0;
//枪弹
    public static int ammo=3;
    public static int weapon;
//侧射等级,初始化为0
    public static int sideShotLevel=0;
//声效
    public static boolean sfxOn=true;
    public static int pauseFlag=0;
    
//语言编号
    public static int languageId=-1;
//难度
    public static byte difficulty=1;
//关卡相关的变量
    public static int levelNumber=1;
    /**
     * playerSpeed through stageBoundary are defaults that loadPhoneSettings can replace, matched
     * by the position of each value in /phonesetting.txt.
     */
    public static int playerSpeed=1;
    public static int jumpHeight=80;
    public static int maxSpeed=3;
//玩家每步移动的距离
    public static int playerStep=14;
    /**
     * Replaced by applyDifficulty on every resetGame: 15, 25 or 35 for difficulty 0, 1 or any
     * other value.
     */
    public static int collisionDamage=10;
    public static int playerShotSlots=100;
    public static int enemyShotSlots=50;
    public static int enemySlots=60;
    public static int pickupSlots=8;
    public static int dungeonEnemySlots=20;
    public static int levelLength=600;
    public static int stageBoundary=300;
    public static int dungeonHitDamage=5;

 /**
  * Starts a new game with five lives even though the field starts at 3, and reapplies the stored
  * difficulty instead of choosing a new one.
  */
 public final void resetGame()
    {
        mission = 0;
        health = 100;
        lifeCount = 5;
        ammo=3;
        weapon=0;
        sideShotLevel=0;
        weaponLevel=0;
        applyDifficulty(difficulty);
    }


    public String[][] scoreTable;
//加载手机设置
    public Settings()
    {
        loadPhoneSettings();
    }
    private void loadPhoneSettings()
    {
        // Recorded at each stage so the error message shows how far loading got: 0 while reading,
        // 1 while splitting, 2 while parsing.
        int phase = 0;
        try
        {
            // Only the first 3024 bytes are read; unused bytes stay zero, and trim removes them
            // because it strips every character up to the space.
            byte[] temp = new byte[3024];
            InputStream is = getClass().getResourceAsStream("/phonesetting.txt");
            is.read(temp);
            String settingStr = new String(temp);
            settingStr = settingStr.trim();
            is.close();
            phase = 1;

            String[] param = new String[30];
            boolean openMark = false;
            int paramCount = 0;
            // Text between a pair of '|' marks becomes one value and anything outside pairs is
            // ignored, so |3||80| gives 3 for playerSpeed and 80 for jumpHeight; more than 30
            // values overflow param and end in the catch.
            for(int i = 0; i < settingStr.length(); i++)
            {
                String s = settingStr.substring(i, i + 1);
                if(s.equals("|"))
                {
                    if(!openMark) openMark = true;
                    else
                    {
                        openMark = false;
                        paramCount++;
                    }
                }
                else if(openMark)
                {
                    // Each slot starts null, so string concatenation puts the four characters null
                    // in front of the first character, which the later substring(4) removes.
                    param[paramCount] += s;
                }
            }
            phase = 2;

            // Values are assigned by position; one that is not an integer stops parsing there,
            // keeping earlier values and the defaults for the rest.
            for(int i = 0; i < paramCount; i++)
            {
                param[i] = param[i].substring(4, param[i].length());
                if(i == 0) playerSpeed = Integer.parseInt(param[i]);
                else if(i == 1) jumpHeight = Integer.parseInt(param[i]);
                else if(i == 2) maxSpeed = Integer.parseInt(param[i]);
                else if(i == 3) playerStep = Integer.parseInt(param[i]);
                else if(i == 4) collisionDamage = Integer.parseInt(param[i]);
                else if(i == 5) playerShotSlots = Integer.parseInt(param[i]);
                else if(i == 6) enemyShotSlots = Integer.parseInt(param[i]);
                else if(i == 7) enemySlots = Integer.parseInt(param[i]);
                else if(i == 8) pickupSlots = Integer.parseInt(param[i]);
                else if(i == 9) dungeonEnemySlots = Integer.parseInt(param[i]);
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

    
    
 /**
  * Any level other than 0 or 1 gets the hardest damage values and is still stored as the
  * difficulty.
  */
 private static void applyDifficulty(byte level)
		{
			difficulty = level;
			if(level == 0)
			{
				 collisionDamage = 15;
				 dungeonHitDamage=10;
			}
			else if(level == 1)
			{
				 collisionDamage = 25;
				 dungeonHitDamage=20;
			}
			else
			{
				collisionDamage = 35;
				 dungeonHitDamage=30;
			}
		}



}
