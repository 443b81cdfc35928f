/*
 * Builds its whole screen in code: one centred 20 sp TextView showing the app name and, on the
 * next line, the package's version name.
 */
package com.renvemex.screencapture.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.renvemex.screencapture.R;

/**
 * Support screen: the app's name and version.
 */
public class Application_Suport_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        // Stays empty if the package lookup fails, so the screen then shows the app name followed
        // by a bare "Version ".
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setText(getString(R.string.app_name) + "\nVersion " + version);
        setContentView(text);
    }
}
