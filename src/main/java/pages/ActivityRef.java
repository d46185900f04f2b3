/*
 * Two callbacks that each page implements; the pager calls them, not the page itself.
 */
package pages;

/**
 * A page of the main pager that is told when its activity pauses and resumes, and when its tab
 * is left and shown again.
 */
public interface ActivityRef {
    void onPagePause();

    void onPageResume();
}
