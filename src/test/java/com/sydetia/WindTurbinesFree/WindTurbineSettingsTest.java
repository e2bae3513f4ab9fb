/*
 * Checks the settings screen's entries and that choices saved there reach a running engine. The
 * screen is a real PreferenceActivity under Robolectric, so setting a preference writes the
 * default shared preferences and fires the engine's listener; the test then waits for fresh frames
 * and reads the effect from the recorded GL calls.
 */
package com.sydetia.WindTurbinesFree;

import static com.sydetia.WindTurbinesFree.WallpaperHost.*;
import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext.Call;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindTurbineSettingsTest
{
    /**
     * Each test gets its own activity, made as the field initialiser runs.
     */
    private final WindTurbineSettings screen = Robolectric.setupActivity(WindTurbineSettings.class);

    @Test
    public void screenListsTheFiveSettingsAndSavesAChoice()
    {
        assertEquals(5, screen.getPreferenceScreen().getPreferenceCount());
        ListPreference style = (ListPreference) screen.findPreference("turbineStyle");
        // The style values are strings because the engine parses them with Integer.parseInt.
        assertEquals(List.of("1", "3", "4"), List.of(style.getEntryValues()));
        assertEquals(4, ((ListPreference) screen.findPreference("skyColor")).getEntries().length);
        style.setValue("4");
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("turbineStyle", null));
    }

    @Test
    public void theWallpaperFollowsTheChoices()
    {
        WallpaperService.Engine engine = start();
        float normal = spinRate();
        choose("turbineSpeed", "4");
        // Two frames are let pass so the rate is measured only after the new speed is in effect.
        frames(2);
        // Speed 4 against the default of 2 is expected to double the spin rate; the tolerance of
        // 0.4 allows for uneven frame times.
        assertEquals(2, spinRate() / normal, 0.4);

        choose("skyColor", "#2040A0");
        choose("turbineStyle", "3");
        choose("turbineDensity", "2");
        ((CheckBoxPreference) screen.findPreference("showStars")).setChecked(false);
        // One frame is skipped, since a frame under way may predate the last change; the next one
        // is read.
        frames(1);
        List<Call> frame = frames(1).get(0);
        float[] colors = (float[]) last(frame, "glColorPointer", GL10.GL_TRIANGLE_FAN)[3];
        for (int i = 0; i < 4; i++)
        {
            float alpha = i == 0 || i == 3 ? 0 : 1;
            // #2040A0 gives 0x20, 0x40 and 0xA0 over 255 per channel; corners 0 and 3, the upper
            // ones, carry alpha 0 and the lower ones alpha 1.
            assertEquals(List.of(0x20 / 255f, 0x40 / 255f, 0xA0 / 255f, alpha),
                    List.of(colors[i * 4], colors[i * 4 + 1], colors[i * 4 + 2], colors[i * 4 + 3]));
        }
        assertEquals(Map.of(0, 76, 2, 100, 3, 76), bound(frame));
        // The front band's last turbine stands at -650 + 450 * density * 5.
        assertEquals(1, translations(frame, -650 + 450 * 2 * 5, 0));
        stop(engine);
    }

    private void choose(String key, String value)
    {
        ((ListPreference) screen.findPreference(key)).setValue(value);
    }

    /**
     * The first propeller's turn in degrees per ms over ten frames. A frame draws the angle that
     * the frame before it turned by its own time, so angles and times are a frame apart.
     */
    private static float spinRate()
    {
        List<List<Call>> frames = frames(11);
        // Spanning ten frame intervals spreads any single uneven frame over the whole measured
        // time.
        return ((float) propeller(frames.get(10)).args[0] - (float) propeller(frames.get(1)).args[0])
                / (propeller(frames.get(9)).time - propeller(frames.get(0)).time);
    }
}
