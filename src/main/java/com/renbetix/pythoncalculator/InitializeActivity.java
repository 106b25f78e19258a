/*
 * Installs the interpreter files. The first button press extracts the process and libpython
 * archives from assets into the app's files folder, records each version in a small file, and
 * marks the python binary executable. After success, a second press closes the screen. The
 * finished_update flag is set on the UI thread and switches the button from starting the work to
 * finishing the activity.
 */
package com.renbetix.pythoncalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InitializeActivity extends AppCompatActivity {

    TextView update_hint = null;
    Button update_button = null;
    /**
     * Stays false unless every step finishes; on an exception the activity finishes instead of
     * setting it.
     */
    Boolean finished_update = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        update_hint = findViewById(R.id.hint);
        update_button = findViewById(R.id.function_button);
    }

    public void onClickButton(View v)
    {
        if (!finished_update) {
            // An invisible button cannot be pressed, so a second extraction cannot start while
            // this one runs.
            update_button.setVisibility(View.INVISIBLE);
            update_hint.setText(getString(R.string.update_hint2));
            final String appDataPath = getFilesDir().getPath();
            final String libPath = appDataPath + "/libpython";

            // MainActivity later runs this binary directly, so it needs the execute bit set here.
            final String shell_chmod = "chmod +x " + libPath + "/python";

            // Extraction and the chmod run on this thread; only the screen updates are posted back
            // with runOnUiThread.
            Thread thread = new Thread()
            {
                @Override
                public void run() {
                    super.run();
                    try {
                        AssetsZipOperator.UnZip(InitializeActivity.this, "process.zip", appDataPath);
                        // Each version is written right after its own archive extracts. If
                        // libpython fails, versionProcess is already stored but
                        // versionPythonRuntime is not, so MainActivity's check still sees a
                        // mismatch.
                        create_db(AppConfig.versionProcess, AppConfig.versionProcessNow);
                        AssetsZipOperator.UnZip(InitializeActivity.this, "libpython.zip", appDataPath);
                        create_db(AppConfig.versionPythonRuntime, AppConfig.versionPythonRuntimeNow);
                        // exec starts chmod without waiting for it to exit, so the success text
                        // can appear before the mode change completes.
                        Runtime.getRuntime().exec(shell_chmod);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finished_update = true;
                                update_hint.setText(getString(R.string.update_hint3));
                                update_button.setText(getString(R.string.update_button2));
                                update_button.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(InitializeActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                }
            };
            thread.start();
        }
        else
        {
            finish();
        }
    }

    /**
     * Stores the integer as decimal text in the private file key + ".db", replacing earlier
     * contents. For example, key versionProcess with value 1 writes the text "1" to
     * versionProcess.db.
     */
    public void create_db(String key,int value)
    {
        try {
            FileOutputStream outputStream = openFileOutput(key+".db",MODE_PRIVATE);
            outputStream.write((""+value).getBytes());
            outputStream.close();
        }catch (Exception e)
        {
            Toast.makeText(InitializeActivity.this,getString(R.string.getDataError),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the whole file as decimal text. If the file is missing or not a number, it writes
     * default_value back and returns it.
     */
    public int get_db(String key,int default_value)
    {
        try
        {
            FileInputStream inputStream = openFileInput(key+".db");
            byte []getBytes = new byte[inputStream.available()];
            inputStream.read(getBytes);

            int value = Integer.valueOf(new String(getBytes));
            inputStream.close();
            return value;
        }catch (Exception e)
        {
            create_db(key,default_value);
        }
        return default_value;
    }
}
