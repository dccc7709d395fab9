import javax.microedition.lcdui.Graphics;

/**
 * Draws HUD text with one of the fonts GameCanvas.loadFonts() prepares.
 */
public final class TextRenderer
{
    public static void drawText(Graphics g, int x, int y, String text, int font, int anchor)
    {
        g.setFont(GameCanvas.fonts[font]);
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, anchor);
    }
}
