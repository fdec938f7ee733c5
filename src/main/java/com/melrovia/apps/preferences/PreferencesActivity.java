/*
 * Shows a preferences screen whose checkbox displays and edits a stored boolean flag for ads.
 * onCreate builds the window and action bar, then loads the saved flag into the checkbox. Each
 * click writes the flag back, and the home button closes the screen.
 */
package com.melrovia.apps.preferences;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.FontUtils;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.config.ConfigManager;

public class PreferencesActivity extends AppCompatActivity {
    private ConfigManager prefs;

    private CheckBox admobCheckBox;

    private void finishActivity() {
        finish();
    }

    private void loadAdsPreference() {
        // Reads the flag with a default of true, so the box appears ticked when nothing has been
        // saved yet.
        admobCheckBox.setChecked(prefs.getBoolean(PrefsKeys.ADMOB_ACTIVE, true)) ;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.preferences_title);
        getSupportActionBar().setIcon(R.drawable.action_bar_home_icon);
    }

    private void applyFonts() {
        FontUtils.applyFonts(this, getWindow().getDecorView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.preferences_theme);

        // Window features must be requested before setContentView, which is why this call precedes
        // it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_preferences);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));

        prefs = new ConfigManager(this);

        setupActionBar();
        applyFonts();

        findViewById(R.id.admob_layout);

        admobCheckBox = findViewById(R.id.admob_checkbox);

        TextView links = findViewById(R.id.links_text);
        links.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs last because it needs both prefs and admobCheckBox to be set.
        loadAdsPreference();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in setupActionBar arrives with this id, and it simply finishes the
        // activity.
        if (id == android.R.id.home) {
            finishActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPersonalisedAdsClick(View view) {
        // isChecked is read after the toggle, so the stored value matches what the box now shows.
        prefs.setBoolean(PrefsKeys.ADMOB_ACTIVE, admobCheckBox.isChecked());
    }
}
