/*
 * Shows one checkbox for the banner setting and keeps it in the file-backed store that the other
 * activities share. onCreate reads the stored value, writing and using 0 when none exists, and
 * each click writes 1 or 0. MainActivity reads the same key when it is next created to decide
 * whether to clear the starting banner.
 */
package com.renbetix.pythoncalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SettingActivity extends AppCompatActivity {

    /**
     * Package-private so MainActivity reads and writes the same key.
     */
    static final String setting_showPoweredByPython = "showPoweredByPython";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CheckBox checkBox = findViewById(R.id.showPoweredByPython);
        int value = get_db(setting_showPoweredByPython,0);
        // Any non-zero stored value counts as checked, not only 1.
        if(value==0)
        {
            checkBox.setChecked(false);
        }
        else
        {
            checkBox.setChecked(true);
        }
    }

    /**
     * Writes the value as decimal text to key + ".db", replacing what was there; a failure only
     * shows a short toast.
     */
    public void create_db(String key,int value)
    {
        try {
            FileOutputStream outputStream = openFileOutput(key+".db",MODE_PRIVATE);
            outputStream.write((""+value).getBytes());
            outputStream.close();
        }catch (Exception e)
        {
            Toast.makeText(SettingActivity.this,getString(R.string.getDataError),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Parses the file's text as an int. A missing or unreadable file has default_value written
     * back, and that value is returned.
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


    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        switch(view.getId()) {
            // The checkbox has already toggled when the click handler runs, so checked holds the
            // new state to store.
            case R.id.showPoweredByPython:
                if (checked)
                    create_db(setting_showPoweredByPython,1);
                else
                    create_db(setting_showPoweredByPython,0);
                break;
        }
    }
}
