/*
 * Tests the launcher menu: the logo timing, starting each screen by digit, key or tap, and the
 * sound settings screen GameSet, which stores its values on OK and passes them to the games as
 * intent extras. The @Before method registers a length for each music resource with Robolectric's
 * MediaPlayer shadow so the games can play music in tests. The last test checks each game's own
 * player: a chosen track loops at the set volume and pauses with the activity, while track 17
 * moves to a new player when a track ends.
 */
package com.fenvonix.Master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {
    /**
     * 2100 ms is past the logo, so keys and taps reach the menu.
     */
    private static final String MENU = "wait:2100 ";

    @Before
    public void registerMusic() {
        // The host's part: Robolectric plays a raw resource only once it knows its length.
        for (int track = 0; track < 17; track++) {
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("c" + track, "raw", "com.fenvonix.Master");
            DataSource source = DataSource.toDataSource("android.resource://com.fenvonix.Master/" + id);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void logoGivesWayToTheMenuAfterTwoSeconds() throws Exception {
        Play host = new Play().launch();
        MainView menu = host.front().findViewById(R.id.myMain);
        // At 1800 ms the logo is still up; the tap lands on the place of the first menu button.
        host.run("wait:1800 tap:355,240");
        assertTrue(menu.showLogo);
        host.run("wait:300");
        assertFalse(menu.showLogo);
        // The tap on the logo started nothing from the menu not yet shown.
        assertEquals("Master", host.front().getClass().getSimpleName());
    }

    @Test
    public void digitsKeysAndTouchesStartEachScreenWithTheSoundSettings() throws Exception {
        // The cursor starts on chess, DPAD_RIGHT steps to the next game and DPAD_LEFT from chess
        // reaches help. Taps at (100, 240) and (355, 20) hit no button and stay on the menu.
        String[][] cases = {
            {"1", "CNXQ"}, {"2", "HappyGame"}, {"3", "FiveZiGame"}, {"0", "HappyHelp"},
            {"ENTER", "CNXQ"}, {"DPAD_RIGHT DPAD_CENTER", "HappyGame"},
            {"DPAD_RIGHT DPAD_RIGHT ENTER", "FiveZiGame"}, {"DPAD_LEFT ENTER", "HappyHelp"},
            {"tap:355,240", "CNXQ"}, {"tap:475,240", "HappyGame"}, {"tap:595,240", "FiveZiGame"},
            {"tap:715,240", "HappyHelp"}, {"tap:100,240", "Master"}, {"tap:355,20", "Master"},
        };
        for (String[] c : cases) {
            // A new launch for each case, so no case sees another's state.
            Play host = new Play().launch().run(MENU + c[0] + " wait:300");
            assertEquals(c[0], c[1], host.front().getClass().getSimpleName());
            // Only the three games receive the sound extras.
            if (!c[1].equals("Master") && !c[1].equals("HappyHelp")) {
                // The defaults: volume 50, music 50, track 17 and both switches on.
                assertEquals(50, host.front().getIntent().getIntExtra("nVol", -1));
                assertEquals(50, host.front().getIntent().getIntExtra("nMusic", -1));
                assertEquals(17, host.front().getIntent().getIntExtra("nMidi", -1));
                assertTrue(host.front().getIntent().getBooleanExtra("bVol", false));
                assertTrue(host.front().getIntent().getBooleanExtra("bMusic", false));
            }
        }
    }

    @Test
    public void soundSettingsAreStoredOnOkAndKeptOnCancel() throws Exception {
        Play host = new Play().launch().run(MENU + "MENU");
        assertEquals("GameSet", host.front().getClass().getSimpleName());
        assertEquals(50, ((SeekBar) host.view("myprog1")).getProgress());
        assertEquals(17, ((Spinner) host.view("spinner1")).getSelectedItemPosition());
        // chkVol toggles the sound switch off, and btnok stores everything and returns to the
        // menu.
        host.run("progress:myprog1=80 progress:myprog2=30 select:spinner1=5 click:chkVol click:btnok");
        SharedPreferences stored = host.front().getSharedPreferences("com.fenvonix.Master", 0);
        assertEquals("Master", host.front().getClass().getSimpleName());
        assertEquals(80, stored.getInt("nVol", -1));
        assertEquals(30, stored.getInt("nMusic", -1));
        assertEquals(5, stored.getInt("nMidi", -1));
        // The fallback true makes this check show that false was actually stored.
        assertFalse(stored.getBoolean("bVol", true));

        host.run("MENU");
        assertEquals(80, ((SeekBar) host.view("myprog1")).getProgress());
        // Cancel drops the new volume and the music toggle, and key 3 then starts a game with the
        // stored values.
        host.run("progress:myprog1=10 click:chkMusic click:btncancel 3 wait:300");
        assertEquals(80, stored.getInt("nVol", -1));
        assertTrue(stored.getBoolean("bMusic", false));
        // The extras come from the stored settings, not from the cancelled ones.
        assertEquals(80, host.front().getIntent().getIntExtra("nVol", -1));
        assertEquals(5, host.front().getIntent().getIntExtra("nMidi", -1));
        assertFalse(host.front().getIntent().getBooleanExtra("bVol", true));
    }

    @Test
    public void helpShowsItsText() throws Exception {
        Play host = new Play().launch().run(MENU + "0 wait:300");
        String text = ((TextView) host.view("myHelp")).getText().toString();
        assertTrue(text.contains("象棋:数字0开始新一局"));
    }

    /** Each game's own music: the chosen track loops, shuffle moves on, a pause pauses it. */
    @Test
    public void eachGamePlaysItsMusicAsSet() throws Exception {
        // Each row gives the menu key, the game's view id and the name of its MediaPlayer field.
        String[][] games = {
            {"1", "my", "musicPlayer"}, {"2", "myGame2", "music"}, {"3", "myGame3", "musicPlayer"},
        };
        for (String[] game : games) {
            // Track 4 at music volume 40, set through GameSet before the game starts.
            Play host = new Play().launch().run(MENU + "MENU select:spinner1=4 progress:myprog2=40 "
                    + "click:btnok " + game[0] + " wait:3500");
            View view = host.view(game[1]);
            assertNotNull(game[0], Play.field(view, game[2]));
            ShadowMediaPlayer music = shadowOf((MediaPlayer) Play.field(view, game[2]));
            assertEquals(R.raw.c4, music.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
            assertTrue(((MediaPlayer) Play.field(view, game[2])).isLooping());
            // Volume 40 reaches the player as 0.4.
            assertEquals(0.4f, music.getLeftVolume(), 0.001f);
            host.controller().pause();
            assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());

            // Track 17 is expected to give a player that does not loop.
            host = new Play().launch().run(MENU + "MENU select:spinner1=17 click:btnok " + game[0]
                    + " wait:3500");
            view = host.view(game[1]);
            MediaPlayer first = (MediaPlayer) Play.field(view, game[2]);
            assertFalse(first.isLooping());
            // 1100 ms is past the 1000 ms length registered in @Before, so the track completes and
            // a new player takes its place.
            host.run("wait:1100");
            MediaPlayer next = (MediaPlayer) Play.field(view, game[2]);
            assertNotSame(first, next);
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(next).getState());
        }
    }
}
