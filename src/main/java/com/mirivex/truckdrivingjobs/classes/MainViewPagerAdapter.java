/*
 * Supplies the pages of the main ViewPager: position 0 is the jobs list, 1 the job history list
 * and 2 the article list. getItem creates each fragment on first request and caches it in a field,
 * so later calls and the getters return the same instance. The swipe-refresh flag is read only
 * when the jobs list fragment is created, so it must be set before position 0 is first requested.
 */
package com.mirivex.truckdrivingjobs.classes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mirivex.truckdrivingjobs.ArticleListFragment;
import com.mirivex.truckdrivingjobs.JobHistoryListFragment;
import com.mirivex.truckdrivingjobs.JobsListFragment;
import com.mirivex.truckdrivingjobs.UserApplicationFragment;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount returns this value, so the pager asks only for positions 0 to 2.
     */
    private static final int NUM_ITEMS = 3;
    private JobsListFragment jobsListFragment;
    private JobHistoryListFragment jobHistoryListFragment;
    private UserApplicationFragment userApplicationFragment;
    private ArticleListFragment articleListFragment;
    private boolean swipeRefreshLayoutEnabled = true;

    public MainViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                if (jobsListFragment == null) {
                    jobsListFragment = JobsListFragment.newInstance(swipeRefreshLayoutEnabled);
                }
                fragment = jobsListFragment;
                break;
            case 1:
                if (jobHistoryListFragment == null) {
                    jobHistoryListFragment = JobHistoryListFragment.newInstance();
                }

                fragment = jobHistoryListFragment;
                break;
            case 2:
                if (articleListFragment == null) {
                    articleListFragment = ArticleListFragment.newInstance();
                }

                fragment = articleListFragment;
                break;
            // Any other position builds a new jobs list fragment and replaces the cached one.
            default:
                jobsListFragment = JobsListFragment.newInstance(swipeRefreshLayoutEnabled);
                fragment = jobsListFragment;
        }

        return fragment;
    }

    /**
     * Takes effect only for a jobs list fragment created after this call; a cached one keeps the
     * value it was built with.
     */
    public void setSwipeRefreshLayoutEnabled(boolean enabled) {
        swipeRefreshLayoutEnabled = enabled;
    }

    /**
     * Returns null until the pager has asked for position 0.
     */
    public JobsListFragment getJobsListFragment() {
        return jobsListFragment;
    }

    public JobHistoryListFragment getJobHistoryListFragment() {
        return jobHistoryListFragment;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
}
