package com.sydato.android.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that show one module of a guide inside an ObservableActivity.
 */
public abstract class ModuleFragment extends Fragment {
}
