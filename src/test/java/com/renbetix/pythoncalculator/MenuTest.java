/*
 * Checks the calculator's options menu, the banner setting and the About screen. Each test first
 * installs the runtime, so a launch reaches the calculator instead of the installer. Menu items
 * are picked through the window's options panel, and the activity they start is read from the
 * intents Robolectric records. The banner test opens a fresh SettingActivity for every read, so it
 * sees what the setting stored; it also launches a fresh calculator for every sum, so the screen
 * reflects the setting at that moment.
 */
package com.renbetix.pythoncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void installRuntime() throws Exception {
        App.installRuntime();
    }

    /** Picks an item of the options menu that the activity's window makes. */
    private static void select(MainActivity main, int item) {
        // Routes the item id through the window's options panel, as a menu tap would; the flags
        // are 0.
        main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
    }

    /**
     * Returns the class name of the activity that the item started, or null when it started none.
     */
    private static String started(MainActivity main, int item) {
        select(main, item);
        return App.nextStarted(main);
    }

    @Test
    public void menuItemsOpenSettingsAndAboutAndExit() throws Exception {
        MainActivity main = App.launch();
        assertEquals(SettingActivity.class.getName(), started(main, R.id.setting_item));
        assertEquals(AboutActivity.class.getName(), started(main, R.id.about_item));
        // Settings and About start their activities but leave the calculator open; only Exit
        // finishes it.
        assertFalse(main.isFinishing());
        select(main, R.id.exit_item);
        assertTrue(main.isFinishing());
        main.process.destroy();
    }

    private static CheckBox openSetting() {
        // Building a new activity each time reads the checkbox from the stored setting, not from a
        // view already clicked.
        return Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.showPoweredByPython);
    }

    private static String answerOnePlusTwo() throws Exception {
        MainActivity main = App.launch();
        App.press(main, "1");
        App.press(main, "+");
        App.press(main, "2");
        App.press(main, "Enter");
        // Enter has already waited for the answer, so destroying the process here leaves the
        // screen text complete.
        main.process.destroy();
        return App.text(main, R.id.textScreen);
    }

    @Test
    public void theBannerSettingDecidesWhatTheCalculatorKeeps() throws Exception {
        CheckBox box = openSetting();
        assertFalse(box.isChecked());
        // Unchecked by default, so the screen holds only the input line and its answer, with no
        // banner line.
        assertEquals(">>> 1+2\n3", answerOnePlusTwo());

        box = openSetting();
        assertFalse(box.isChecked());
        box.performClick();
        // A fresh activity showing it checked proves the click was stored, not just drawn.
        assertTrue(openSetting().isChecked());
        assertEquals("[Power by Python3.6.10]\n>>> 1+2\n3", answerOnePlusTwo());
    }

    @Test
    public void aboutShowsTheHintAndEachButtonItsText() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Opening About toasts the hint; each button then replaces the latest toast with its own
        // text, and the buttons are found by their string-resource labels.
        assertEquals(about.getString(R.string.showHint), ShadowToast.getTextOfLatestToast());
        App.press(about, about.getString(R.string.introduction));
        assertEquals(about.getString(R.string.app_introduction), ShadowToast.getTextOfLatestToast());
        App.press(about, about.getString(R.string.developer));
        assertEquals(about.getString(R.string.app_developer), ShadowToast.getTextOfLatestToast());
        App.press(about, about.getString(R.string.hint));
        assertEquals(about.getString(R.string.showHint), ShadowToast.getTextOfLatestToast());
    }
}
