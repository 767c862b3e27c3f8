import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    /** The MIDlet starts on the menu's main page, and the canvas hands keys to the menu. */
    @Test
    public void startsOnTheMenuAndItTakesKeys() throws Exception {
        Emulator.start();
        assertSame(GameScreen.menu, Emulator.firstScreen);
        ScreenManager.show(1);
        Emulator.press(-2);
        assertEquals(1, Emulator.get(GameScreen.menu, "menuIndex"));
        assertEquals(3, Emulator.get(GameScreen.menu, "page"));
    }
}
