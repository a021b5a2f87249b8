/*
 * Preference screen loaded from help_prefrences that passes every preference tap on to the host.
 */
package com.ralroza.videoslide.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralroza.videoslide.R;

public class HelpPreference extends PreferenceFragmentCompat {
    public Preference.OnPreferenceClickListener clickListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement OnPreferenceClickListener, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        clickListener = (Preference.OnPreferenceClickListener) context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.help_prefrences, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The host's return value decides whether the tap counts as handled.
        return clickListener.onPreferenceClick(preference);
    }
}
