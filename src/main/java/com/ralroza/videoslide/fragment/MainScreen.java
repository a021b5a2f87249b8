/*
 * Fragment that only inflates the help_main_layout screen.
 */
package com.ralroza.videoslide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralroza.videoslide.R;

public class MainScreen extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The container supplies layout parameters only, since the fragment manager attaches the
        // view itself.
        return inflater.inflate(R.layout.help_main_layout, container, false);
    }
}
