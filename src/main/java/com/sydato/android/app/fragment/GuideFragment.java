package com.sydato.android.app.fragment;

/**
 * A guide module shown inside a guide's screen; FragmentResolver gives it the guide id, the title
 * and the link it was opened with as arguments.
 */
public abstract class GuideFragment extends ModuleFragment {

    public static final String GUIDE_ID = "guideId";
    public static final String TITLE = "title";
    public static final String URL = "url";

    /**
     * The id is stored with putInt, e.g. in PlaceholderFragment, so it is read as an int and
     * widened. A missing key gives 0.
     */
    protected long getGuideId() {
        return getArguments().getInt(GUIDE_ID);
    }

    protected String getUrl() {
        return getArguments().getString(URL);
    }
}
