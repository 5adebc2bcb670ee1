package com.sydato.android.app.activity;

import com.sydato.android.activity.ObservableActivity;

/**
 * Base of the screens that show one module of a guide; they keep the theme's action bar.
 */
public abstract class ModuleActivity extends ObservableActivity {
}
