/*
 * Pages fragments for a ViewPager without removing them. A page that leaves the pager is hidden,
 * and when it comes back it is found by its tag and shown again. Every add, show and hide in one
 * update goes into a single transaction, which finishUpdate commits and runs at once.
 * setPrimaryItem gives the menu and the user-visible hint to the current page only.
 */
package com.youdao.note.data.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter of framework fragments that hides the pages it leaves instead of detaching
 * them, so they keep their state and views. Each page's fragment is found again by its tag.
 */
public abstract class HidenFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;

    /**
     * Opened lazily by transaction() and set back to null by finishUpdate.
     */
    private FragmentTransaction mCurTransaction;

    private Fragment mCurrentPrimaryItem;

    public HidenFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    protected String makeFragmentName(int containId, int position) {
        // Example: container id 5 and position 2 give android:switcher:5:2. instantiateItem uses
        // this tag to find a page it added earlier.
        return "android:switcher:" + containId + ":" + position;
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction().show(fragment);
        } else {
            fragment = getItem(position);
            // getItem runs only when no fragment carries the tag yet, so it is called once per
            // position while that fragment stays in the manager.
            transaction().add(container.getId(), fragment, name);
        }
        if (fragment != mCurrentPrimaryItem) {
            // A new or reshown page starts with no menu and no visible hint, unless it is already
            // the primary page.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().hide((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the update commit even after the activity state is
            // saved. executePendingTransactions then applies it at once, so the views exist when
            // isViewFromObject compares them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
