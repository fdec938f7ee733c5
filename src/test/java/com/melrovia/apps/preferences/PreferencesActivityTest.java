/*
 * Checks that the personalised-ads checkbox round-trips: it starts checked, a click unchecks it
 * and stores false under prefs_admob_active, and a newly built PreferencesActivity shows the
 * stored false.
 */
package com.melrovia.apps.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    private static CheckBox adsBox() {
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get().findViewById(R.id.admob_checkbox);
    }

    @Test
    public void personalisedAdsChoiceIsStoredAndShownAgain() {
        CheckBox box = adsBox();
        assertTrue(box.isChecked());
        box.performClick();
        // The default is true, so a key that was never written cannot pass this check as false.
        assertFalse(new ConfigManager(box.getContext()).getBoolean("prefs_admob_active", true));
        assertFalse(adsBox().isChecked());
    }
}
