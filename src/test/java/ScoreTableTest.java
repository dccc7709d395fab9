/*
 * Checks the high score table as the game itself fills it, on an empty memory store with English
 * picked. The methods run in name order, so a_ sees no records before b_ adds three finished
 * games. gameOver() ends a game by dropping to one life with one health, names the player in the
 * TextBox and sets the score. It then submits, which shows the table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTableTest extends GameTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        startInEnglish();
    }

    /** Plays until the last life is lost, then enters the name with the given score. */
    private static void gameOver(String name, int score) throws Exception
    {
        newGame();
        Settings.lifeCount = 1;
        Settings.health = 1;
        waitFor("the name box", () -> midlet.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox)midlet.display.getCurrent();
        box.setString(name);
        // Set after the game ends and before the name is submitted, so the saved score is this
        // value rather than what play earned.
        Settings.score = score;
        canvas.commandAction(null, box);
        assertEquals(3, GameCanvas.screenMode);
        press(53);
    }

    @Test
    public void a_theTableWithNoRecordsIsEmpty() throws Exception
    {
        // 8 twice and then 5 open the table from the title; with nothing saved, the table is null.
        press(56);
        press(56);
        press(53);
        assertEquals(3, GameCanvas.screenMode);
        assertNull(canvas.settings.scoreTable);
        press(53);
        assertEquals(1, GameCanvas.screenMode);
    }

    @Test
    public void b_finishedGamesAreSavedBestFirst() throws Exception
    {
        // Entered in the order 300, 900, 100, the rows come back as 900, 300, 100.
        gameOver("ANN", 300);
        gameOver("BEN", 900);
        gameOver("CY", 100);
        String[][] table = canvas.settings.scoreTable;
        assertArrayEquals(new String[] {"BEN", "900", "1"}, table[0]);
        assertArrayEquals(new String[] {"ANN", "300", "1"}, table[1]);
        assertArrayEquals(new String[] {"CY", "100", "1"}, table[2]);
    }
}
