/*
 * Shows the about screen and answers its buttons with long toasts. It shows the hint string once
 * on creation, then the introduction, developer or hint string for each click handler.
 */
package com.renbetix.pythoncalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toast.makeText(this,getString(R.string.showHint),Toast.LENGTH_LONG).show();
    }


    /**
     * Has the public, View-taking form that a layout onClick attribute needs. The two handlers
     * below share that form.
     */
    public void showIntroduction(View v)
    {
        Toast.makeText(this,getString(R.string.app_introduction),Toast.LENGTH_LONG).show();
    }

    public void showDeveloper(View v)
    {
        Toast.makeText(this,getString(R.string.app_developer),Toast.LENGTH_LONG).show();
    }

    public void showHint(View v)
    {
        Toast.makeText(this,getString(R.string.showHint),Toast.LENGTH_LONG).show();
    }

}
