/*
 * Supplies ViewPager2 with two pages, each a FriendsListFragment created with its page index and
 * the shared selection listener. The listener is copied into a page only when that page is
 * created.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragments.FriendsListFragment;

/**
 * Pages of the home friends dialog: page 0 is the friends list, page 1 the invite list. Both are
 * FriendsListFragments (the page number is their "state") and report to the same listener.
 */
public class FriendListAdapter extends FragmentStateAdapter {
    private FriendsListFragment.FriendSelectionListener selectionListener;

    public FriendListAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void setSelectionListener(FriendsListFragment.FriendSelectionListener selectionListener) {
        // Set this before the pager creates its pages: createFragment hands the current value to
        // each new page, and pages created earlier keep whatever they received.
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The page index is passed as the fragment's first argument, so page 0 and page 1 differ
        // only by that value.
        FriendsListFragment page = FriendsListFragment.newInstance(position, false);
        page.setSelectionListener(selectionListener);
        return page;
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages, matching the indexes 0 and 1 that createFragment passes on.
        return 2;
    }
}
