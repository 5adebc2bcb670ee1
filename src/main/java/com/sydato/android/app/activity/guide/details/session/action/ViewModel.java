package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;

/**
 * Display model for one session action button, built in either its added or its not-added state.
 */
public abstract class ViewModel {

    public final boolean added;

    /**
     * The main label and icon both switch on added: remove text and icon once added, add text and
     * icon otherwise.
     */
    public String getMainText() {
        return added ? getMainRemoveText() : getMainAddText();
    }

    public int getMainIcon() {
        return added ? getMainRemoveIcon() : getMainAddIcon();
    }
    
    protected abstract String getMainAddText();
    protected abstract String getMainRemoveText();
    protected abstract int getMainAddIcon();
    protected abstract int getMainRemoveIcon();

    public abstract boolean isEnabled();
    
    public abstract int getStatusIcon();
    public abstract String getStatusString();
    
    public abstract boolean shouldShowProgressIndicator();
    public abstract boolean shouldShowStatusProgressIndicator();

    public abstract RegisterStatusViewModel getRegistrationViewModel();

    /**
     * Indicates whether the 'button' for the action should show in 'added' state.
     * Usually the actions shows in 'added' state if the user has clicked on it.
     * They can also show 'added' styling after making some change that doesn't correspond to showing the action view.
     * @return Should the main action view appear in 'added' state.
     */
    public abstract boolean shouldShowBackgroundSelected();

    /**
     * The added state is fixed at construction, so a change of state needs a new model.
     */
    protected ViewModel(boolean added) {
        this.added = added;
    }

    
}
