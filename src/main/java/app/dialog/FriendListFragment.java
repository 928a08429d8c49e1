/*
 * Hosts a two-page ViewPager2 in a full-width dialog, with friends on page 0, invites on page 1
 * and a tab label for each. onCreateView configures the window and inflates the layout.
 * onViewCreated binds the pager to a FriendListAdapter and opens the page stored by
 * setSelectedTab, and onStart sizes the window. Tab clicks move the pager and restyle the tabs
 * directly, and page selections reach updateTabStyles through FriendPageChangeListener.
 * filterFriends forwards a search query to the page-0 fragment, and an invite request from a page
 * opens a share sheet.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrenex.skipit.R;

import java.util.Objects;

import adapters.FriendListAdapter;
import app.fragments.FriendsListFragment;
import app.match.AppUtils;

public class FriendListFragment extends DialogFragment {
    private FriendListListener listener;
    private ViewPager2 pager;
    /**
     * Holds the page index to open, 0 by default. It is read only in onViewCreated, so
     * setSelectedTab must be called before the fragment's view is created.
     */
    private int selectedTab;
    private TextView friendListTab;
    private TextView inviteListTab;

    public void setListener(FriendListListener listener) {
        this.listener = listener;
    }

    public void setSelectedTab(int value) {
        selectedTab = value;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws if the fragment has no dialog, because the window calls below rely on one.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            // requestFeature works only before window content is added, which is why it runs here,
            // before the layout is inflated and attached.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0.8f);
        }
        return inflater.inflate(R.layout.dialog_home_friendlist, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog. The width is set to match parent so the
        // dialog spans the screen, and any exception is printed and ignored.
        try {
            WindowManager.LayoutParams layoutParams = null;
            if (Objects.requireNonNull(getDialog()).getWindow() != null)
                layoutParams = getDialog().getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(layoutParams);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pager = view.findViewById(R.id.viewPager_friendList);
        friendListTab = view.findViewById(R.id.friendList);
        inviteListTab = view.findViewById(R.id.inviteList);
        // Every page selection, whether from a swipe or from setCurrentItem, restyles the tabs
        // through onTabPageChanged.
        pager.registerOnPageChangeCallback(new FriendPageChangeListener(this));

        FriendListAdapter pagerAdapter = new FriendListAdapter(getActivity());
        // Invite requests from the pages come back through this listener.
        pagerAdapter.setSelectionListener(new FriendListInviteListener(this));
        pager.setAdapter(pagerAdapter);

        friendListTab.setOnClickListener(this::onFriendsTabClicked);
        inviteListTab.setOnClickListener(this::onInviteTabClicked);
        view.findViewById(R.id.close_homeFriendListDialog).setOnClickListener(this::onCloseClicked);
        showPage(selectedTab);
    }

    private void onCloseClicked(View view) {
        if (getContext() != null) {
            FriendListFragment.this.dismiss();
        }
    }

    private void onInviteTabClicked(View view) {
        // Does nothing when the invite page is already current. The direct restyle sets the same
        // styles that onPageSelected applies, so the end result is the same.
        if(pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1);
            updateTabStyles(1);
        }
    }

    private void onFriendsTabClicked(View view) {
        if(pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
            updateTabStyles(0);
        }
    }

    /**
     * Any page other than 1 is styled as the friends tab, so both 0 and unexpected indices make
     * the left tab active. Once the fragment is detached from a context, the method returns
     * without change.
     */
    private void updateTabStyles(int selectedPage) {
        if (getContext() == null) return;

        if(selectedPage == 1) {
            inviteListTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            friendListTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            inviteListTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
            friendListTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
        }
        else {
            friendListTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            inviteListTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            friendListTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_left_tab_bg));
            inviteListTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_right_tab_bg));
        }
    }

    /**
     * Static bridge so the static page callback can reach the private updateTabStyles.
     */
    static void onTabPageChanged(FriendListFragment friendListFragment, int selectedPage) {
        friendListFragment.updateTabStyles(selectedPage);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showPage(int pageNumber) {
        if (getContext() == null) return;

        // Returns if the pager has no adapter. Otherwise it jumps to the page and rebuilds every
        // page through notifyDataSetChanged.
        final FriendListAdapter adapter = (FriendListAdapter) pager.getAdapter();
        if (adapter == null)
            return;
        pager.setCurrentItem(pageNumber);
        adapter.notifyDataSetChanged();
    }

    public void filterFriends(String query) {
        // Returns early when the fragment is detached, and also before onViewCreated has set the
        // pager.
        if (getContext() == null) return;
        if (pager != null && pager.getAdapter() != null) {
            // Finds the page-0 fragment by the tag ViewPager2 gives it ("f" + item id) in the
            // activity's manager, where the adapter keeps its pages. If it is not there, the query
            // is silently dropped.
            String tag = "f" + 0;
            FriendsListFragment fragment = (FriendsListFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null)
                fragment.filterFriends(query);
        }
    }

    public interface FriendListListener {
    }

    class FriendListInviteListener implements FriendsListFragment.FriendSelectionListener {
        final FriendListFragment fragment;

        FriendListInviteListener(FriendListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onInviteRequested() {
            // Shares a fixed invite address through AppUtils, and is skipped when the fragment has
            // no activity.
            if(FriendListFragment.this.getActivity() != null)
                AppUtils.shareGeneric(FriendListFragment.this.getActivity(), "https://cardgame.example/invite");
        }

        @Override
        public void onFriendSelected(String friendId) {

        }
    }

    static class FriendPageChangeListener extends ViewPager2.OnPageChangeCallback {
        final FriendListFragment fragment;

        FriendPageChangeListener(FriendListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // onPageSelected fires for swipes and for programmatic setCurrentItem calls alike, so
            // the tab styling follows the pager however the page changed.
            FriendListFragment.onTabPageChanged(this.fragment, position);
        }
    }
}
