/*
 * Checks the first-run path from a fresh launch to a usable calculator. A launch before any
 * install sends the user to InitializeActivity and finishes. Its button extracts the runtime
 * archives into the files directory off the UI thread and writes version files, after which a
 * launch stays on the calculator. A failed install, whether an archive is missing or an entry
 * can't be written, toasts the name concerned, closes, and leaves the next launch asking again.
 */
package com.renbetix.pythoncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstStartOpensInitializeActivityAndCloses() throws Exception {
        MainActivity main = App.launch();
        // Nothing is installed in this test, so MainActivity starts InitializeActivity and
        // finishes itself.
        assertEquals(InitializeActivity.class.getName(), App.nextStarted(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void installExtractsTheRuntimeOffTheUiThreadAndTheNextStartGoesToTheCalculator() throws Exception {
        InitializeActivity initialize = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        File files = initialize.getFilesDir();
        initialize.findViewById(R.id.function_button).performClick();
        // The UI thread's queue is not run meanwhile, so the archives must be extracted off it.
        File runtimeVersion = new File(files, "versionPythonRuntime.db");
        // Polls for up to 1000 times 10 ms without idling the main looper; work queued on the UI
        // thread would never run here, so the file only appears if it is written elsewhere.
        for (int i = 0; i < 1000 && !runtimeVersion.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(runtimeVersion.exists());
        // Now idles the looper until the hint shows update_hint3 and the interpreter file is
        // executable.
        App.installed(initialize);
        assertTrue(new File(files, "process/main.py").isFile());
        assertEquals("1", read(new File(files, "versionProcess.db")));
        assertEquals("1", read(runtimeVersion));
        // After a good install the button's label becomes update_button2, and pressing it finishes
        // the activity.
        assertEquals(initialize.getString(R.string.update_button2), App.text(initialize, R.id.function_button));
        App.press(initialize, initialize.getString(R.string.update_button2));
        assertTrue(initialize.isFinishing());

        MainActivity main = App.launch();
        // A null next start means the calculator did not redirect to the installer.
        assertNull(App.nextStarted(main));
        assertFalse(main.isFinishing());
        main.process.destroy();
    }

    @Test
    public void aFailedInstallToastsAndClosesAndTheNextStartAsksAgain() throws Exception {
        // WithoutArchives can't find process.zip, so the install fails: the toast names the
        // archive and finished_update stays false.
        InitializeActivity initialize = App.install(Robolectric.buildActivity(WithoutArchives.class).setup().get());
        assertTrue(initialize.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("process.zip"));
        assertFalse(initialize.finished_update);
        // The failure recorded no install, so a new launch redirects again.
        assertEquals(InitializeActivity.class.getName(), App.nextStarted(App.launch()));

        // An entry that can't be written: a folder stands where the interpreter goes.
        initialize = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // mkdirs returning true confirms the folder now blocks the path where the interpreter file
        // is written, so extracting that entry fails and its path appears in the toast.
        assertTrue(new File(initialize.getFilesDir(), "libpython/python").mkdirs());
        App.install(initialize);
        assertTrue(initialize.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("libpython/python"));
        assertEquals(InitializeActivity.class.getName(), App.nextStarted(App.launch()));
    }

    /** InitializeActivity whose assets are the framework's alone, so the app's archives are missing. */
    public static class WithoutArchives extends InitializeActivity {
        @Override
        public AssetManager getAssets() {
            // The system resources carry only framework assets, so any lookup of the app's
            // archives fails.
            return Resources.getSystem().getAssets();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
