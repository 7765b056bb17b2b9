/*
 * Supplies the five main pager pages: shelf, news, bookstore, communication and profile. Each page
 * fragment is created lazily on its first request and then cached in a field. instantiateItem
 * overwrites those fields with whatever instance the FragmentManager actually hands back, so the
 * cache tracks the live fragment. The titles are resolved once, when the adapter is built, and
 * their count fixes the page count. handleEvent sends an event to every fragment cached so far.
 */
package com.norsavik.android.sfreader.ui;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZQReaderApp;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreFragment;
import com.norsavik.android.sfreader.ui.news.NewsFragment;
import com.norsavik.android.sfreader.ui.nim.NimFragment;
import com.norsavik.android.sfreader.ui.profile.ProfileFragment;
import com.norsavik.android.sfreader.ui.shelf.ShelfFragment;

public class MainFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Field initializers run at construction, so ZQReaderApp.getInstance() must already return the
	 * application before any adapter is created. The title order must match the position cases in
	 * getItem.
	 */
	private final String[] titles = {
            getString(R.string.shelf),
            getString(R.string.news),
            getString(R.string.bookstore),
            getString(R.string.communication),
            getString(R.string.profile)
    };
    private ShelfFragment shelfFragment;
    private NewsFragment newsFragment;
    private BookstoreFragment bookstoreFragment ;
	private ProfileFragment profileFragment;
    private NimFragment nimFragment ;

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

    /**
     * Uses the application context, not an activity. The strings are read only once into the final
     * titles array and are never refreshed.
     */
    public String getString(@StringRes int id) {
        Context context = ZQReaderApp.getInstance().getApplicationContext();
        return context.getString(id);
    }

	@Override
	public Fragment getItem(int position) {
        // A position outside 0 to 4 matches no case, so null is returned.
        ViewPagerFragment fragment = null;

        switch (position) {
            case 0:
                if (null == shelfFragment) {
                    shelfFragment = ShelfFragment.newInstance();
                }
                fragment = shelfFragment;
                break;
            case 1:
                if (null == newsFragment) {
                    newsFragment = NewsFragment.newInstance();
                }
                fragment = newsFragment;
                break;
            case 2:
                if (null == bookstoreFragment) {
                    bookstoreFragment = BookstoreFragment.newInstance();
                }
                fragment = bookstoreFragment;
                break;
            case 3:
                if (null == nimFragment) {
                    nimFragment = NimFragment.newInstance();
                }
                fragment = nimFragment;
                break;
            case 4:
                if (null == profileFragment) {
                    profileFragment = ProfileFragment.newInstance();
                }
                fragment = profileFragment;
                break;
        }
        return fragment;
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter first looks for a fragment already attached under this position's
        // tag and calls getItem only if none is found. After a restore the returned fragment can
        // differ from the cached one, so the matching field is replaced here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof ShelfFragment) {
            shelfFragment = (ShelfFragment) item;
        } else if (item instanceof NewsFragment) {
            newsFragment = (NewsFragment) item;
        } else if (item instanceof BookstoreFragment) {
            bookstoreFragment = (BookstoreFragment) item;
        } else if (item instanceof NimFragment) {
            nimFragment = (NimFragment) item;
        } else if (item instanceof ProfileFragment) {
            profileFragment = (ProfileFragment) item;
        }
        return item;
    }

	@Override
	public int getCount() {
		// Always 5, one per title.
		return titles.length;
	}

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions yield an empty title instead of throwing.
        if (position >= 0 && position < titles.length) {
            return titles[position];
        }
        return "";
    }

    /**
     * Forwards the event identified by nEvent to every created fragment
     */
    public void handleEvent(final int nEvent,  final ZQBinder.BinderData data) {
        // A page whose fragment has not been created yet is skipped and never sees this event.
        // Delivery order is bookstore, shelf, news, nim, profile, which is not page order.
        if (bookstoreFragment != null) {
            bookstoreFragment.handleEvent(nEvent, data);
        }
        if (shelfFragment != null) {
            shelfFragment.handleEvent(nEvent, data);
        }
        if (newsFragment != null) {
            newsFragment.handleEvent(nEvent, data);
        }
        if (nimFragment != null) {
            nimFragment.handleEvent(nEvent, data);
        }
        if (profileFragment != null) {
            profileFragment.handleEvent(nEvent, data);
        }
    }

}
