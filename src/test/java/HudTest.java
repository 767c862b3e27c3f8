import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HudTest {
    /** Settings in the pause menu turn music and sound off and on, stopping and starting the player. */
    @Test
    public void pauseMenuSettingsToggleMusicAndSound() throws Exception {
        Emulator.start();
        RaceScreen race = Emulator.hostedRace(0);
        assertNotNull(Music.player);          // the race music started with the race
        race.paint();                         // the HUD
        race.handleKey(-7);                   // pause
        assertTrue((Boolean) Emulator.get(race, "menuOpen"));
        race.handleKey(-7);                   // Music/Sound
        assertEquals(1, Emulator.get(race, "menuMode"));
        race.handleKey(-4);
        assertFalse(Derby.musicEnabled);
        assertNull(Music.player);
        race.handleKey(-3);
        assertTrue(Derby.musicEnabled);
        assertNotNull(Music.player);
        race.handleKey(-2);                   // the sound row
        race.handleKey(-4);
        assertFalse(Derby.soundEnabled);
        assertTrue(Derby.musicEnabled);
        race.handleKey(-4);
        assertTrue(Derby.soundEnabled);
        race.handleKey(-6);                   // back to the pause menu
        assertEquals(0, Emulator.get(race, "menuMode"));
        race.paint();
    }
}
