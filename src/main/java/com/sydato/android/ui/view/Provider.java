package com.sydato.android.ui.view;

import android.widget.ImageView;

import com.sydato.android.controller.ProviderListener;

/**
 * A third-party service that an account can be linked to, and that signs the user in to give the
 * credentials for it.
 */
public interface Provider {

    String getTitle();

    void setIcon(ImageView view);

    /**
     * The service's name as the server knows it.
     */
    String getProvider();

    void getCredentials(ProviderListener listener);
}
