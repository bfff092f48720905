package com.norvatra.spike.app.tutorial;

/**
 * Simple object to hold the contents of a tutorial page
 *
 */
public class TutorialPage {

    private int mBackgroundImageResId;
    private int mPageTitleResId;
    private int mPageMessageResId;

    /**
     * Create a tutorial page with title & message
     *
     * @param backgroundImageResId the resource id of the image
     * @param pageTitleResId       the resource id of the title
     * @param pageMessageResId     the resource id of the message
     */
    public TutorialPage(int backgroundImageResId,
                        int pageTitleResId,
                        int pageMessageResId) {
        mBackgroundImageResId = backgroundImageResId;
        mPageTitleResId = pageTitleResId;
        mPageMessageResId = pageMessageResId;
    }

    public int getPageTitleResId() {
        return mPageTitleResId;
    }

    public int getBackgroundImageResId() {
        return mBackgroundImageResId;
    }

    public int getPageMessageResId() {
        return mPageMessageResId;
    }
}
