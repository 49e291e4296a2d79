/*
 * Builds the About list from XML, then drops account rows: premium users lose the purchase and
 * trial rows, others lose the member row, and the user row goes when nobody is signed in. Every
 * leaf row's click goes to one shared listener. setClickListener may run before or after
 * onCreatePreferences: it stores the listener, and whichever of the two runs last wires it onto
 * the rows.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.parse.ParseUser;

import app.di.AppLaunchGate;
import vn.dalrarix.VOALearningEnglish.R;

/**
 * The About screens' list: account (VIP, trial, the signed-in user) and about rows. Each row's
 * click goes to the listener the screen sets.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Null until setClickListener; rows wired while it is null get no click listener until
     * setClickListener runs again.
     */
    private Preference.OnPreferenceClickListener clickListener;

    public void setClickListener(Preference.OnPreferenceClickListener listener) {
        clickListener = listener;
        // Before the screen is inflated there are no rows yet; the stored listener is then applied
        // by onCreatePreferences.
        if (getPreferenceManager() != null && getPreferenceScreen() != null) listenTo(getPreferenceScreen());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.about_preferences, rootKey);
        PreferenceGroup account = findPreference("pref_account");

        // A VIP member sees the member row; others the purchase and trial rows
        if (AppLaunchGate.INSTANCE.isPremium(requireContext())) {
            account.removePreference(findPreference("pref_become_vip"));
            account.removePreference(findPreference("pref_restore_purchase"));
            account.removePreference(findPreference("pref_7day_trial"));
        } else {
            account.removePreference(findPreference("pref_vip_member"));
        }

        // The signed-in user, whose row signs out
        ParseUser user = ParseUser.getCurrentUser();
        Preference userInfo = findPreference("pref_user_info");
        if (user == null) {
            account.removePreference(userInfo);
        } else {
            // A user without a "name" field is titled by username instead.
            String name = user.getString("name");
            userInfo.setTitle(name != null ? name : user.getUsername());
            if (user.getEmail() != null) userInfo.setSummary(user.getEmail());
        }
        // Runs after the removals, so only rows still on the screen get the listener.
        listenTo(getPreferenceScreen());
    }

    /**
     * Recurses into groups such as pref_account, so only leaf rows get the listener; groups
     * themselves get none.
     */
    private void listenTo(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) listenTo((PreferenceGroup) preference);
            else preference.setOnPreferenceClickListener(clickListener);
        }
    }
}
