/*
 * Shows a friends list whose rows fill in lazily. Each adapter hook reaches this fragment through
 * the nested FriendListListener. When an item's group is still null, the fragment first turns the
 * item's label into a user id with MainActivity.resolveUserId and caches that id in UserSession
 * and on the item. It then asks MainActivity for user info and stats, and the replies arrive later
 * and are written into a row only while its name view is still tagged with that item. The "state"
 * and "inGame" arguments pick the first panel shown and decide whether a tapped friend accepts a
 * challenge or is handed to the FriendSelectionListener.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FriendsAdapter;
import app.match.AppUtils;
import app.match.ImageLoader;
import app.match.ItemInfo;
import app.match.UserSession;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;

import java.util.ArrayList;
import java.util.Map;

import model.PlayerProfile;

public class FriendsListFragment extends Fragment {

    /**
     * Host callbacks. onFriendSelected gets the resolved user id when the fragment runs with
     * "inGame" true or without arguments, and onInviteRequested fires from the invite button.
     */
    public interface FriendSelectionListener {
        void onFriendSelected(String friendId);
        void onInviteRequested();
    }

    private RecyclerView friendsView;
    private FriendsAdapter friendsAdapter;
    private View loginParent;
    private View permissionParent;
    private ProgressBar loadingBar;
    private View inGameInviteParent;
    private View inviteButton;
    /**
     * Set through setSelectionListener. While it is null, taps that would reach it are dropped
     * silently.
     */
    private FriendSelectionListener selectionListener;

    /**
     * Stores both values as fragment arguments, so a re-created fragment reads the same values.
     * "state" is read by showInitialState, and "inGame" by the title toggle and the tap routing.
     */
    public static FriendsListFragment newInstance(int state, boolean inGame){
        FriendsListFragment frag = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putInt("state",state);
        args.putBoolean("inGame",inGame);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendsView = view.findViewById(R.id.friendListView);
        loginParent = view.findViewById(R.id.logInParent_friendList);
        permissionParent = view.findViewById(R.id.fetchFriendsPermissionParent);
        loadingBar = view.findViewById(R.id.loading_friendsList);
        inviteButton = view.findViewById(R.id.invite_friendsList);
        inGameInviteParent = view.findViewById(R.id.inGameInviteParent);
        TextView title = view.findViewById(R.id.title_friendList);
        // Without arguments the title keeps the visibility the layout gives it.
        if (getArguments() != null) {
            if(getArguments().getBoolean("inGame", false)){
                title.setVisibility(View.VISIBLE);
            }
            else{
                title.setVisibility(View.GONE);
            }
        }
        view.findViewById(R.id.fetchFriends_friendList).setOnClickListener(this::onFetchFriendsClicked);
        view.findViewById(R.id.messengerShare).setOnClickListener(this::onMessengerShareClicked);
        view.findViewById(R.id.whatsAppShare).setOnClickListener(this::onWhatsAppShareClicked);
        view.findViewById(R.id.genericShare).setOnClickListener(this::onGenericShareClicked);
        view.findViewById(R.id.fbInvite_friendList).setOnClickListener(this::onFbInviteClicked);

        friendsAdapter = new FriendsAdapter(getContext(), new ArrayList<>());
        // The listener holds the fragment directly and is called by the adapter at bind and tap
        // time, so the fragment methods it calls check getContext or getActivity before acting.
        friendsAdapter.setItemListener(new FriendListListener(this));
        friendsView.setLayoutManager(new LinearLayoutManager(getContext()));
        friendsView.setAdapter(friendsAdapter);

        // Runs only on first creation. A restored view keeps the visibilities its layout starts
        // with and does not re-run the panel choice.
        if (savedInstanceState == null) {
            showInitialState();
        }
    }

    /**
     * Static nested class that forwards each adapter hook to a private fragment method through an
     * explicit reference instead of an implicit outer one.
     */
    static class FriendListListener implements FriendsAdapter.ItemListener {
        final FriendsListFragment fragment;

        FriendListListener(FriendsListFragment fragment){
            this.fragment = fragment;
        }
        @Override
        public void onItemClick(ItemInfo friend, int i) {
            // Skips taps that arrive after the fragment has been detached.
            if (fragment.getContext() != null) {
                fragment.onFriendClicked(friend, i);
            }
        }

        @Override
        public void onProfileClick(ItemInfo friend) {
            // getLayout is only non-null after applyFriendStatus has stored a profile, so a
            // profile tap does nothing until that row's stats have loaded.
            if (fragment.getContext() != null && fragment.getActivity() != null && friend.getLayout() != null) {
                ((MainActivity) fragment.getActivity()).showPlayerStatsDialog(friend.getDescription(), friend.getCode(), null, friend.getLayout(),
                        false, 0, false, null);
            }
        }

        @Override
        public void onBindStatus(ItemInfo friend, TextView friendName, TextView friendStatus, View onlineCircle, View lastSeenCircle) {
            fragment.bindFriendStatus(friend, friendName, friendStatus, onlineCircle, lastSeenCircle);
        }

        @Override
        public void onBindAvatar(ItemInfo friend, TextView friendName, ImageView friendImage) {
            fragment.bindFriendAvatar(friend, friendName, friendImage);
        }
    }

    public void setSelectionListener(FriendSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void filterFriends(String query) {
        // Ignored before onViewCreated has built the adapter, and after detach.
        if (getContext() != null && friendsAdapter != null) {
            friendsAdapter.filter(query);
        }
    }

    /**
     * Hides every panel and shows the spinner, then picks one panel. Missing arguments count as
     * state 0. Example: login type 5 with state 0 returns early and leaves only the spinner; type
     * 5 with state 1 shows the invite button; any other type shows the login panel for state 0 and
     * the invite button otherwise.
     */
    private void showInitialState(){
        friendsView.setVisibility(View.GONE);
        loginParent.setVisibility(View.GONE);
        permissionParent.setVisibility(View.GONE);
        inGameInviteParent.setVisibility(View.GONE);
        inviteButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        int state = 0;
        if (getArguments() != null) {
            state = getArguments().getInt("state", 0);
        }
        // The activity is cast to MainActivity here and throughout, so this fragment must be
        // hosted by it. With no activity the check is false and the non-5 branch runs.
        if (getActivity() != null && UserSession.getInstance().getLoginType(((MainActivity) getActivity()).getCurrentUser()) == 5) {
            if (state == 0) {
                return;
            }
            loadingBar.setVisibility(View.GONE);
            inviteButton.setVisibility(View.VISIBLE);
            return;
        }
        if(state == 0){
            loadingBar.setVisibility(View.GONE);
            loginParent.setVisibility(View.VISIBLE);
        }
        else{
            loadingBar.setVisibility(View.GONE);
            inviteButton.setVisibility(View.VISIBLE);
        }
    }

    private void onFetchFriendsClicked(View v) {
        onRefresh();
    }

    private void onRefresh(){
    }

    private void onMessengerShareClicked(View v) {
        if(getActivity() != null){
            AppUtils.shareViaMessenger(getActivity(), "https://invite.example/geWN");
        }
    }

    private void onWhatsAppShareClicked(View v) {
        if(getActivity() != null){
            AppUtils.shareViaWhatsApp(getActivity(), "https://invite.example/geWN");
        }
    }

    private void onGenericShareClicked(View v) {
        if(getActivity() != null){
            AppUtils.shareGeneric(getActivity(), "https://invite.example/geWN");
        }
    }

    /**
     * Does nothing when detached or when no selection listener is set.
     */
    private void onFbInviteClicked(View v) {
        if(getContext() == null){
            return;
        }
        if (selectionListener != null) {
            selectionListener.onInviteRequested();
        }
    }

    private void onFriendClicked(ItemInfo friend, int idx){
        if(getActivity() == null) return;
        // A friend with no label cannot be resolved, so the tap is ignored.
        if(friend.getLabel() == null || friend.getLabel().isEmpty()){
            return;
        }
        // A null group means the id is not resolved yet; the action continues in
        // selectResolvedFriend. Without arguments, a resolved friend goes to the listener, not to
        // acceptChallenge.
        if(friend.getGroup() == null){
            ((MainActivity) getActivity()).resolveUserId(friend.getLabel(), map -> selectResolvedFriend(friend, idx, map));
        }
        else if(getArguments() != null && !getArguments().getBoolean("inGame", false)){
            ((MainActivity) getActivity()).acceptChallenge(friend.getGroup());
        }
        else if (selectionListener != null) {
            selectionListener.onFriendSelected(friend.getGroup());
        }
    }

    /**
     * Uses the same resolve-then-fetch pattern as onFriendClicked. An unresolved friend gets its
     * id first and onFriendIdForStatus then fetches the stats; a resolved friend goes straight to
     * fetchFriendStatus.
     */
    private void bindFriendStatus(ItemInfo friend, TextView friendName, TextView statusText, View onlineCircle, View lastSeenCircle){
        if(getActivity() == null) return;
        if(friend.getLabel() == null || friend.getLabel().isEmpty()){
            return;
        }
        if(friend.getGroup() == null){
            ((MainActivity) getActivity()).resolveUserId(friend.getLabel(), map -> onFriendIdForStatus(friend, friendName, statusText, onlineCircle, lastSeenCircle, map));
        }
        else{
            fetchFriendStatus(friend, friend.getGroup(), friendName, statusText, onlineCircle, lastSeenCircle);
        }
    }

    /**
     * Runs when the resolveUserId reply arrives, and the fragment may have been detached by then,
     * hence the guards. The id is written to UserSession, to the item and to the adapter at
     * position idx, so later taps and binds on this friend skip resolution.
     */
    private void selectResolvedFriend(ItemInfo friend, int idx, Map map){
        if(getContext() == null || getActivity() == null || map == null){
            return;
        }
        // The reply carries the id under "uId". If that key is missing, uid is null and the item's
        // group stays null, so the next tap or bind resolves again.
        String uid = (String) map.get("uId");
        UserSession.getInstance().putFbMapping(friend.getLabel(), uid);
        friend.setGroup(uid);
        friendsAdapter.updateFriendId(uid,idx);
        if(getArguments() != null && !getArguments().getBoolean("inGame", false)){
            ((MainActivity) getActivity()).acceptChallenge(uid);
        }
        else if (selectionListener != null) {
            selectionListener.onFriendSelected(uid);
        }
    }

    /**
     * Status counterpart of selectResolvedFriend: it caches the id the same way, then fetches
     * stats for the row passed in.
     */
    private void onFriendIdForStatus(ItemInfo friend, TextView friendName, TextView statusText, View onlineCircle, View lastSeenCircle, Map map){
        if(getContext() == null || getActivity() == null || map == null){
            return;
        }
        String uid = (String) map.get("uId");
        UserSession.getInstance().putFbMapping(friend.getLabel(), uid);
        friend.setGroup(uid);
        // A null or empty uid is dropped inside fetchFriendStatus, leaving the status views as
        // they were bound.
        fetchFriendStatus(friend, uid, friendName, statusText, onlineCircle, lastSeenCircle);
    }

    private void bindFriendAvatar(ItemInfo friend, TextView friendName, ImageView friendImage){
        // The row's name view remembers its friend, so a late reply for a friend the row no
        // longer shows writes nothing into it.
        friendName.setTag(friend);
        if(getActivity() == null) return;
        if(friend.getLabel() == null || friend.getLabel().isEmpty()){
            return;
        }
        if(friend.getGroup() == null){
            ((MainActivity) getActivity()).resolveUserId(friend.getLabel(), map -> onFriendIdResolved(friend, friendName, friendImage, map));
        }
        else{
            fetchFriendInfo(friend, friend.getGroup(), friendName, friendImage);
        }
    }

    /**
     * Avatar counterpart of onFriendIdForStatus: it caches the id, then fetches the name and image
     * for the row.
     */
    private void onFriendIdResolved(ItemInfo friend, TextView friendName, ImageView friendImage, Map map){
        if(getContext() == null || getActivity() == null || map == null){
            return;
        }
        String uid = (String) map.get("uId");
        UserSession.getInstance().putFbMapping(friend.getLabel(), uid);
        friend.setGroup(uid);
        fetchFriendInfo(friend, uid, friendName, friendImage);
    }

    private void fetchFriendInfo(ItemInfo friend, String uid, TextView friendName, ImageView friendImage){
        if(getActivity() == null) return;
        // A null or empty id leaves the row's name and image unchanged.
        if(uid == null || uid.isEmpty()){
            return;
        }
        ((MainActivity) getActivity()).fetchUserInfo(uid, map -> applyFriendInfo(friend, friendName, friendImage, map));
    }

    /**
     * The item fields are set before the tag check, so even when the row now shows another friend
     * this item keeps its name and avatar URL for its next bind or profile tap. With a null
     * friendName the check is skipped and only the image loads.
     */
    private void applyFriendInfo(ItemInfo friend, TextView friendName, ImageView friendImage, Map map){
        if(getContext() == null || getActivity() == null || map == null){
            return;
        }
        // "a" holds the avatar URL and "n" the name. Both are also stored on the item, and
        // onProfileClick passes them to showPlayerStatsDialog.
        String imageUrl = (String) map.get("a");
        String name = (String) map.get("n");
        friend.setCode(name);
        friend.setDescription(imageUrl);
        // Compares by identity: the name view must still hold this exact item, as tagged in
        // bindFriendAvatar.
        if (friendName != null && friendName.getTag() != friend) {
            return;
        }
        if (friendName != null) {
            friendName.setText(name);
        }
        if (friendImage != null) {
            ImageLoader.load(getContext(), friendImage, imageUrl);
        }
    }

    private void fetchFriendStatus(ItemInfo friend, String uid, TextView friendName, TextView statusText, View onlineCircle, View lastSeenCircle){
        if(getActivity() == null) return;
        if(uid == null || uid.isEmpty()){
            return;
        }
        ((MainActivity) getActivity()).fetchUserStats(uid, map -> applyFriendStatus(friend, friendName, statusText, onlineCircle, lastSeenCircle, map));
    }

    /**
     * Reads the profile under "S" and stores it as the item's layout before the tag check, which
     * is what later lets onProfileClick open the stats dialog for this friend.
     */
    private void applyFriendStatus(ItemInfo friend, TextView friendName, TextView statusText, View onlineCircle, View lastSeenCircle, Map map){
        if(map == null || getContext() == null){
            return;
        }
        PlayerProfile profile = (PlayerProfile) map.get("S");
        friend.setLayout(profile);
        // The tag compared here is the one bindFriendAvatar sets on the same name view.
        if (friendName != null && friendName.getTag() != friend) {
            return;
        }
        applyStatusText(profile, friendName, statusText, onlineCircle, lastSeenCircle);
    }

    /**
     * Maps getS() to a label: 1 becomes Online, 2 becomes Busy, and any other value stays Offline.
     * The label and the online circle show only when the label is not Offline and getO() is
     * non-zero, and Online also shows the last-seen circle. Example: S 2 with O 1 shows "Busy" and
     * the online circle, while S 1 with O 0 hides both.
     */
    private void applyStatusText(PlayerProfile profile, TextView friendName, TextView statusText, View onlineCircle, View lastSeenCircle){
        if(profile == null || statusText == null){
            return;
        }
        // Hidden first, so only the visible branch below brings the text back.
        statusText.setVisibility(View.GONE);
        String statStr = "Offline";
        switch(profile.getS()){
            case 1:
                statStr = "Online";
                break;
            case 2:
                statStr = "Busy";
                break;
        }
        if(statStr.equals("Offline") || profile.getO() == 0){
            statusText.setVisibility(View.GONE);
            onlineCircle.setVisibility(View.GONE);
        }
        else {
            onlineCircle.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(statStr);
            if (statStr.equals("Online")) {
                lastSeenCircle.setVisibility(View.VISIBLE);
            }
        }
    }

}
