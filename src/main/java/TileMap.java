/*
 * Draws and scrolls the vertical play-field background. Mission 1 repeats one image down the
 * screen with a mirrored copy on the right. Any other mission stacks two tile-map files into
 * mapData and keeps visibleMap, a screen-high window of its rows, which scrollMap slides down
 * three pixels per call and refills from the bottom of the map upward. loadLevel takes the mission
 * as a parameter while drawMap and scrollMap branch on Settings.mission, so loadLevel must run
 * first for the same mission.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap
{
    
    private static int tileWidth=16;
    private static int tileHeight=16;
    private byte[][] mapData;
    private byte[][] visibleMap; //可见地图
    private int mapRow=0; //地图行
    /**
     * Starts at -3 so the first scrollMap call brings it to 0; after that it stays within 0 to 15,
     * moving in steps of three.
     */
    private int scrollOffset=-3; //地图滚动偏移量 
    public static Image tilesImage; //贴图
    private static Image tilesImageFlipped; //镜像贴图 
    public static Image missionImage;
    public int scrollY=0; //贴图纵向偏移量
    public int mapWidth; //地图的宽度 
    public int mapHeight; //地图的高度 
    
/**将小地图拼制成一张大地图并加载。
 * @param mission表示当前关卡
 * */
    public final void loadLevel(int mission)
    {
        byte[][] tempA;
        byte[][] tempB;
        
        if(mission == 1)
        {
            try
            {
                tilesImage = Image.createImage("/data/tile1.png");
                // The mirrored copy is only made when regionDraw is false; otherwise drawMap
                // mirrors with drawRegion on every frame.
                if(!Settings.regionDraw) tilesImageFlipped = Image.createImage(tilesImage, 0, 0, tilesImage.getWidth(), tilesImage.getHeight(), Sprite.TRANS_MIRROR);
            }
            catch(Exception e)
            {
                System.out.println("tile load err:" + e);
            }
        }
        else
        {
            try
            {
            	missionImage = Image.createImage("/data/mission" + mission + ".png");
            	mapRow=0;
                tempA = readMapFile("/data/mission" + mission + "a_.dat"); 
                tempB = readMapFile("/data/mission" + mission + "b_.dat"); 
                System.out.println("a :"+tempA.length);
				// Rows of the a file come first, then those of the b file, and every row takes the
				// width of the a file's first row.
				mapData = new byte[tempA.length + tempB.length][tempA[0].length];
                for(int i = 0; i < tempA.length; i++)
                {
                    System.arraycopy(tempA[i], 0, mapData[i], 0, tempA[i].length);
                } 
                for(int i = 0; i < tempB.length; i++)
                {
                    System.arraycopy(tempB[i], 0, mapData[i + tempA.length], 0, tempB[i].length);
                }
                 
			mapWidth = mapData[0].length;
                mapHeight = mapData.length;
                visibleMap = null;
                System.gc();
                visibleMap =new byte[Settings.screenHeight / tileHeight][mapWidth];
				for(int i = 0; i < visibleMap.length; i++)
                {
                    // Fills the window from the bottom of the map: with screenHeight 320
                    // visibleMap has 20 rows and receives the last 20 map rows in order.
                    System.arraycopy(mapData[mapData.length - 1 - i], 0, visibleMap[visibleMap.length - 1 - i], 0, mapWidth);
                }

                // mapRow is the number of map rows already brought in from the bottom, minus one,
                // so the next scroll copies the row just above the window.
                mapRow = visibleMap.length - 1;
            }
            catch(Exception e)
            {
                System.out.println("load map err:" + e);
            }
        }
        System.gc();
    }

    private byte[][] readMapFile( String fileName)
    {
        try
        {
            byte[][] map = null;
            byte w, h;
            InputStream is = getClass().getResourceAsStream(fileName);
            DataInputStream dis = new DataInputStream( is );
            // File layout is four ints (width, height and two skipped values), then width times
            // height ints row by row, each kept only as its low byte; width and height are
            // narrowed to byte too, so only sizes up to 127 come through unchanged.
            w = (byte)(dis.readInt());
            h = (byte)(dis.readInt());
            dis.readInt();
            dis.readInt();
            map = new byte[h][w];
            for(int y = 0; y < h; y++)
            {
                for(int x = 0; x < w; x++)
                {
                    map[y][x] = (byte)(dis.readInt());
                }
            }
            is.close();
            return map;
        }
        catch(Exception e)
        {
            System.out.println("map load err:" + e);
            return null;
        }
    }

 public final void drawMap( Graphics g)
    {
        if(Settings.mission == 1)
        {
            int index;
            g.setColor(0x000000);
            g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            // time is one more than the number of whole images in the screen height, and the loop
            // runs to time inclusive, so copies anchored by their bottom edge at scrollY plus
            // multiples of the height still cover the screen as scrollY moves.
            int time = Settings.screenHeight / tilesImage.getHeight() + 1;
            int stepY = tilesImage.getHeight();
            for( index = 0; index <= time; index++)
            {
                g.drawImage(tilesImage, 0, scrollY + (index * stepY) , Graphics.BOTTOM | Graphics.LEFT);
                if(!Settings.regionDraw) g.drawImage(tilesImageFlipped, Settings.screenWidth, scrollY + (index * stepY) , Graphics.BOTTOM | Graphics.RIGHT);
                else g.drawRegion(tilesImage, 0, 0, tilesImage.getWidth(), tilesImage.getHeight(), Sprite.TRANS_MIRROR, Settings.screenWidth, scrollY + (index * stepY) , Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        else
        {
            int srcX=0;
            int srcY=0;
			int errCnt = 0;
            try
            {
                for(int y =0; y < visibleMap.length; y++)
                {
                    for(int x = 0; x < visibleMap[0].length; x++)
                    {
                        int cx = tileWidth * x;
                        int cy = tileHeight * y;
                        if((cx < Settings.screenWidth) & (cy < Settings.screenHeight))
                        {
                            // Tile codes pick a 16-pixel cell in missionImage, six per strip:
                            // codes 0 to 5 on the top strip, 6 to 11 at y 16, and so on, so code
                            // 14 gives srcX 32 and srcY 32.
                            if(visibleMap[y][x] < 6)
                            {
                                srcX = visibleMap[y][ x] * tileWidth;
                                srcY = 0;
                            }
                            else if((visibleMap[y][ x] > 5) & (visibleMap[y][ x] < 12))
                            {
                                srcX = (visibleMap[y][x] - 6) * tileWidth;
                                srcY = 16;
                            }
                            else if((visibleMap[y][x] > 11) & (visibleMap[y][ x] < 18))
                            {
                                srcX = (visibleMap[y][x] - 12) * tileWidth;
                                srcY = 32;
                            }
                            else if((visibleMap[y][x] > 17) & (visibleMap[y][ x] < 24))
                            {
                                srcX = (visibleMap[y][x] - 18) * tileWidth;
                                srcY = 48;
                            }
                            // The clip exposes one cell of missionImage drawn shifted by the
                            // source offset, then the full-screen clip is restored for the next
                            // tile and later drawing.
                            g.setClip((x * tileWidth) , (y * tileHeight) + scrollOffset - tileHeight, tileWidth, tileHeight + scrollOffset);
                            g.drawImage(missionImage, (x * tileWidth) - srcX, (y * tileHeight) - srcY + scrollOffset - tileHeight , Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("map drawing err:" + e+"-errCnt:");
            }
        }
    }

    public final void scrollMap()
    {
         if(Settings.mission == 1)
        {
            int stepY = tilesImage.getHeight();
            scrollY = scrollY + 3;
            // Wraps by the image height, so with a 64-pixel image 63 becomes 66 and then 2; the
            // copies are identical, so the wrap does not show.
            if(scrollY >= stepY) scrollY = scrollY - stepY;
        }
        else
        {
            scrollOffset = scrollOffset + 3;
            // Once a full tile height has passed (tileWidth equals tileHeight), rows shift down
            // one place and a new row enters at the top.
            if(scrollOffset >= tileWidth)
            {
                scrollOffset = scrollOffset - tileWidth;
                mapRow++;
                if(mapRow >= mapHeight)
                {
                    // After the top map row has entered, the window continues with the bottom row
                    // again, so the map loops.
                    mapRow = 0;
                }
                try
                {
                    // Copies from the second-to-last row upward so each row is moved before it is
                    // overwritten; the bottom row is dropped.
                    for(int i = visibleMap.length - 2; i >= 0; i--)
                    {
                        System.arraycopy(visibleMap[i], 0, visibleMap[i + 1], 0, mapWidth);
                    }
                    System.arraycopy(mapData[mapHeight - 1 - mapRow], 0, visibleMap[0], 0, mapWidth);
                }
                catch(Exception e)
                {
                    System.out.println("map move err:" + e);
                }
            }
        }
    }

}
