/*
 * Builds the setup screen for a local game and saves the user's choices before MainActivity starts
 * it. The view has two panels that the up and down buttons swap between: one holds the player
 * count, name fields and avatars, the other the pile-size radio buttons. onViewCreated reads
 * stored values from the AppPrefs singleton through loadSettings, and dialogs report edits back
 * through listener callbacks. saveSettings writes the values back only after validateNames passes.
 * The nested listener classes chain the profile flow: stats dialog edit, then the player list,
 * then the country or avatar dialogs, each of which pushes its result back into the open list
 * dialog.
 */
package app.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.dalrenex.skipit.customView.CustomFontEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import app.dialog.CountrySelectorDialog;
import app.dialog.NameDialog;
import app.dialog.NameSelectorDialog;
import app.dialog.PlayerCountDialog;
import app.dialog.PlayerStatsDialog;

import model.Player;
import model.PlayerProfile;

import app.match.ToastHelper;
import app.match.ImageLoader;
import app.match.AppPrefs;

/**
 * Implements PlayerCountListener so the picker opened by showPickerDialog reports its choice to
 * onCountSelected. Each dialog type is held in a single field, and every show method first
 * dismisses the previous instance, so at most one of each kind is open at a time.
 */
public class SinglePlayerFragment extends Fragment implements PlayerCountDialog.PlayerCountListener {
    private ImageView userAvatar;
    private TextView userNameView;
    private ImageView avatarView1;
    private CustomFontEditText nameInput1;
    private ImageView avatarView2;
    private CustomFontEditText nameInput2;
    private ImageView avatarView3;
    private CustomFontEditText nameInput3;

    private RadioGroup countGroup;
    private boolean resumed;
    /**
     * Avatar identifiers are kept as text; loadSettings fills them from stored image numbers and
     * saveSettings parses them back with Integer.parseInt, so they must hold decimal digits by
     * then.
     */
    private String avatarName1;
    private String avatarName2;
    private String avatarName3;
    private RelativeLayout namePopup1;
    private RelativeLayout namePopup2;
    private RelativeLayout namePopup3;

    private Button playerCountButton;
    private RelativeLayout part1Layout;
    private LinearLayout part2Layout;
    /**
     * Stays -1 until loadSettings replaces it with the stored count; after that only
     * onCountSelected changes it.
     */
    private int playerCount=-1;
    /**
     * Each dialog field is null whenever no dialog of that kind is tracked, which the dismiss
     * methods rely on.
     */
    private PlayerCountDialog pickerDialog;
    private NameSelectorDialog playerListDialog;
    private CountrySelectorDialog editPlayerDialog;
    private NameDialog nameDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; all lookups and listeners
        // are set up in onViewCreated.
        return inflater.inflate(R.layout.fragment_single_player, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed=true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed=false;

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        resumed=true;

        userAvatar=v.findViewById(R.id.userDp_home);
        userNameView=v.findViewById(R.id.userName_home);
        avatarView1=v.findViewById(R.id.profileImage1);
        nameInput1=v.findViewById(R.id.nameEditText1);
        avatarView2=v.findViewById(R.id.profileImage2);
        nameInput2=v.findViewById(R.id.nameEditText2);
        avatarView3=v.findViewById(R.id.profileImage3);
        nameInput3=v.findViewById(R.id.nameEditText3);
        namePopup1=v.findViewById(R.id.nameLayout_PopUp1);
        namePopup2=v.findViewById(R.id.nameLayout_PopUp2);
        namePopup3=v.findViewById(R.id.nameLayout_PopUp3);

        playerCountButton=v.findViewById(R.id.playerCount);

        part1Layout=v.findViewById(R.id.part1);
        part2Layout=v.findViewById(R.id.part2);

        Button playButton=v.findViewById(R.id.play);
        // The play button runs the emphasis animation as soon as the view appears, to draw
        // attention to it.
        playButton.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.button_emphasis));
        playButton.setOnClickListener(this::onPlayClick);
        userAvatar.setOnClickListener(this::onUserAvatarClick);
        avatarView1.setOnClickListener(this::onAvatar1Click);
        avatarView2.setOnClickListener(this::onAvatar2Click);
        avatarView3.setOnClickListener(this::onAvatar3Click);
        playerCountButton.setOnClickListener(this::onPlayerCountClick);

        v.findViewById(R.id.down).setOnClickListener(this::onDownClick);
        v.findViewById(R.id.up).setOnClickListener(this::onUpClick);

        countGroup=v.findViewById(R.id.count);
        RadioButton count5=v.findViewById(R.id.c5);
        RadioButton count10=v.findViewById(R.id.c10);
        RadioButton count15=v.findViewById(R.id.c15);
        RadioButton count20=v.findViewById(R.id.c20);
        RadioButton count25=v.findViewById(R.id.c25);
        RadioButton count30=v.findViewById(R.id.c30);

        // Checks the radio button matching the stored pile size and clears the rest; a stored
        // value other than 5, 10, 15, 20, 25 or 30 leaves the buttons as the layout defines them.
        int pileSize=AppPrefs.getInstance().getPileSize();
        switch(pileSize){
            case 5:
                count10.setChecked(false);
                count15.setChecked(false);
                count20.setChecked(false);
                count25.setChecked(false);
                count30.setChecked(false);
                count5.setChecked(true);
                break;
            case 10:
                count5.setChecked(false);
                count15.setChecked(false);
                count20.setChecked(false);
                count25.setChecked(false);
                count30.setChecked(false);
                count10.setChecked(true);
                break;
            case 15:
                count5.setChecked(false);
                count10.setChecked(false);
                count20.setChecked(false);
                count25.setChecked(false);
                count30.setChecked(false);
                count15.setChecked(true);
                break;
            case 20:
                count5.setChecked(false);
                count10.setChecked(false);
                count15.setChecked(false);
                count25.setChecked(false);
                count30.setChecked(false);
                count20.setChecked(true);

                break;
            case 25:
                count5.setChecked(false);
                count10.setChecked(false);
                count15.setChecked(false);
                count20.setChecked(false);
                count30.setChecked(false);
                count25.setChecked(true);
                break;
            case 30:
                count5.setChecked(false);
                count10.setChecked(false);
                count15.setChecked(false);
                count20.setChecked(false);
                count25.setChecked(false);
                count30.setChecked(true);
                break;
        }

        // The listener is registered only after the initial checks, so restoring the stored size
        // does not fire onCountChanged and write the same value back.
        countGroup.setOnCheckedChangeListener((group, checkedId) -> onCountChanged(v,group,checkedId));

        // The screen always opens on the first panel, with the names and count.
        showPart(1);
        showUserInfo(AppPrefs.getInstance().getUserData());

        // Runs last because it needs the name inputs, avatar views and count button found above.
        loadSettings();
    }

    @Override
    public void onCountSelected(String count) {
        // The count arrives as text from the picker; a value that is not a whole number makes
        // parseInt throw.
        playerCount=Integer.parseInt(count);
        playerCountButton.setText(count);
        // All rows are made visible first, because an earlier smaller count may have hidden them.
        // Then rows are hidden by count: with 3, row 3 goes and row 2 stays; with 2, rows 2 and 3
        // go, leaving only row 1.
        namePopup1.setVisibility(View.VISIBLE);
        namePopup2.setVisibility(View.VISIBLE);
        namePopup3.setVisibility(View.VISIBLE);
        if(playerCount<4){
            namePopup3.setVisibility(View.GONE);
            if(playerCount<3){
                namePopup2.setVisibility(View.GONE);
            }
        }
    }

    private boolean validateNames(){
        // Checks rows in order and stops at the first failure, showing a toast. A name that is
        // empty after trimming is rejected, and one over 25 characters is rejected and cleared;
        // the LengthFilter set in loadSettings normally stops typing at 25.
        if(Objects.requireNonNull(nameInput1.getText()).toString().trim().length()<=0){
            ToastHelper.getInstance().showCustom(getString(R.string.nameFieldWarning),false);
            return false;
        }
        if(nameInput1.getText().toString().length()>25){
            ToastHelper.getInstance().showCustom("Name can not be longer then 25 characters.",false);
            nameInput1.setText("");
            return false;
        }
        // Row 2 is checked only for counts above 2 and row 3 only above 3, matching the rows
        // onCountSelected keeps visible.
        if(playerCount>2){
            if(Objects.requireNonNull(nameInput2.getText()).toString().trim().length()<=0){
                ToastHelper.getInstance().showCustom(getString(R.string.nameFieldWarning),false);
                return false;
            }
            if(nameInput2.getText().toString().length()>25){
                ToastHelper.getInstance().showCustom("Name can not be longer then 25 characters.",false);
                nameInput2.setText("");
                return false;
            }
        }
        if(playerCount>3){
            if(Objects.requireNonNull(nameInput3.getText()).toString().trim().length()<=0){
                ToastHelper.getInstance().showCustom(getString(R.string.nameFieldWarning),false);
                return false;
            }
            if(nameInput3.getText().toString().length()>25){
                ToastHelper.getInstance().showCustom("Name can not be longer then 25 characters.",false);
                nameInput3.setText("");
                return false;
            }
        }

        return true;
    }

    private void onPlayClick(View v){
        startGame();
    }

    private void onUserAvatarClick(View v){
        showPlayerStats(true,new GameEditListener(this));
    }

    private void onAvatar1Click(View v){
        showAvatarDialog(avatarName1,1);
    }

    private void onAvatar2Click(View v){
        showAvatarDialog(avatarName2,2);
    }

    private void onAvatar3Click(View v){
        showAvatarDialog(avatarName3,3);
    }

    private void onPlayerCountClick(View v){
        showPickerDialog();
    }

    private void onDownClick(View v){
        showPart(2);
    }

    private void onUpClick(View v){
        showPart(1);
    }

    // The radio buttons, in order, stand for pile sizes 5 to 30
    private void onCountChanged(View v, RadioGroup group, int checkedId){
        // Maps the checked button's position in the group to a size, so position 2 stores 15. A
        // position outside 0 to 5, such as -1 when the id is not found, stores nothing.
        switch(countGroup.indexOfChild(v.findViewById(checkedId))) {
            case 0:
                AppPrefs.getInstance().setPileSize(5);
                break;
            case 1:
                AppPrefs.getInstance().setPileSize(10);
                break;
            case 2:
                AppPrefs.getInstance().setPileSize(15);
                break;
            case 3:
                AppPrefs.getInstance().setPileSize(20);
                break;
            case 4:
                AppPrefs.getInstance().setPileSize(25);
                break;
            case 5:
                AppPrefs.getInstance().setPileSize(30);
                break;
        }

    }

    private void startGame(){
        // Validation comes first so nothing is written to AppPrefs for rejected names.
        if(!validateNames()){
            return;
        }

        // Saving comes before startLocalGame so the stored count, names, avatars and reset scores
        // are already in place when the game is launched.
        saveSettings();

        ((MainActivity)requireActivity()).startLocalGame(false, false);
    }

    private void loadSettings(){
        // Shows the stored count on the button, for example "3".
        playerCount= AppPrefs.getInstance().getPlayerCount();
        playerCountButton.setText(String.valueOf(playerCount));

        avatarName1= Integer.toString(AppPrefs.getInstance().getImageNo(1));
        avatarName2= Integer.toString(AppPrefs.getInstance().getImageNo(2));
        avatarName3= Integer.toString(AppPrefs.getInstance().getImageNo(3));

        // Caps each field at 25 characters, then fills it with the stored name and puts the cursor
        // at its end.
        nameInput1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameInput1.setText(AppPrefs.getInstance().getPlayerName(1));
        nameInput1.setSelection(Objects.requireNonNull(nameInput1.getText()).length());
        ImageLoader.load(getContext(), avatarView1, avatarName1);

        nameInput2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameInput2.setText(AppPrefs.getInstance().getPlayerName(2));
        nameInput2.setSelection(Objects.requireNonNull(nameInput2.getText()).length());
        ImageLoader.load(getContext(), avatarView2, avatarName2);

        nameInput3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameInput3.setText(AppPrefs.getInstance().getPlayerName(3));
        nameInput3.setSelection(Objects.requireNonNull(nameInput3.getText()).length());
        ImageLoader.load(getContext(), avatarView3, avatarName3);

        // Unlike onCountSelected, this only hides rows for small counts and never makes them
        // visible again.
        if(playerCount<4){
            namePopup3.setVisibility(View.GONE);
            if(playerCount<3){
                namePopup2.setVisibility(View.GONE);
            }
        }
    }

    private void saveSettings(){
        // Only rows in use are written, so names and avatars for rows beyond the count keep
        // whatever was stored before.
        AppPrefs.getInstance().setPlayerCount(playerCount);

        AppPrefs.getInstance().setPlayerName(1,Objects.requireNonNull(nameInput1.getText()).toString().trim());
        AppPrefs.getInstance().setImageNo(1, Integer.parseInt(avatarName1));
        // Scores at indices 0 and 1 and the completed-hands counter are reset on every start;
        // scores 2 and 3 are reset only when their rows are in play.
        AppPrefs.getInstance().setPlayerScore(0,0);
        AppPrefs.getInstance().setPlayerScore(1,0);
        AppPrefs.getInstance().setHandsCompleted(0);
        if(playerCount>2){
            AppPrefs.getInstance().setPlayerName(2,Objects.requireNonNull(nameInput2.getText()).toString().trim());
            AppPrefs.getInstance().setImageNo(2, Integer.parseInt(avatarName2));
            AppPrefs.getInstance().setPlayerScore(2,0);
        }
        if(playerCount>3) {
            AppPrefs.getInstance().setPlayerName(3, Objects.requireNonNull(nameInput3.getText()).toString().trim());
            AppPrefs.getInstance().setImageNo(3, Integer.parseInt(avatarName3));
            AppPrefs.getInstance().setPlayerScore(3,0);
        }

        // Logs a select-content analytics event through MainActivity, with the player count as the
        // item id.
        Bundle bundle= new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(playerCount));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PLAYER_COUNT");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PLAYER_COUNT_SINGLE");

        ((MainActivity)requireActivity()).logAnalyticsEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void setAvatarName(String name,int avatarNo){
        // A null or empty name leaves the current avatar unchanged, and an index outside 1 to 3 is
        // ignored.
        if(name==null || name.isEmpty())
            return;

        switch(avatarNo){
            case 1:
                avatarName1=name;
                ImageLoader.load(getContext(), avatarView1, avatarName1);
                break;
            case 2:
                avatarName2=name;
                ImageLoader.load(getContext(), avatarView2, avatarName2);
                break;
            case 3:
                avatarName3=name;
                ImageLoader.load(getContext(), avatarView3, avatarName3);
                break;
        }

    }

    private void showAvatarDialog(String avatar, final int avatarIndex){
        // Closes any open name dialog first, so only one avatar picker exists at a time. The
        // chosen row index is captured for the callback.
        dismissNameDialog();

        nameDialog=new NameDialog(getContext());
        nameDialog.setInitialAvatar(avatar);
        nameDialog.setListener(new NameDialog.NameInputListener() {
            @Override
            public void onAvatarPicked(String avatar) {
                // The pick is applied only while the fragment is still attached, because
                // setAvatarName loads the image with the fragment's context.
                if(getContext()==null || !isAdded())
                    return;

                setAvatarName(avatar, avatarIndex);
                dismissNameDialog();
            }

            @Override
            public void onCancel() {
                dismissNameDialog();
            }
        });
        nameDialog.show();

    }

    private void showPickerDialog(){
        dismissPickerDialog();

        pickerDialog=new PlayerCountDialog(getContext());
        pickerDialog.setListener(this);
        pickerDialog.show();

    }

    /**
     * Avatar picker for a profile being edited from the player list, not for one of the name rows.
     */
    public void showAvatarDialog(final Player player){
        dismissNameDialog();

        nameDialog=new NameDialog(getContext());
        nameDialog.setInitialAvatar(player.getA());
        nameDialog.setListener(new NameDialog.NameInputListener() {
            @Override
            public void onAvatarPicked(String avatar) {
                // The player object is updated before the attachment check, so the new avatar is
                // recorded even if the fragment has detached.
                if(avatar!=null && !avatar.isEmpty()){
                    player.setA(avatar);
                }
                if(getContext()==null || !isAdded())
                    return;

                // Refreshes the list dialog only while it is showing, so the edited player appears
                // there.
                if(playerListDialog!=null && playerListDialog.isShowing())
                    playerListDialog.setPlayer(player);

                dismissNameDialog();
            }

            @Override
            public void onCancel() {
                if(getContext()==null || !isAdded())
                    return;

                dismissNameDialog();
            }
        });
        nameDialog.show();

    }

    public void showEditPlayerDialog(final Player player){
        // The result comes back through onEditPlayerResult, which forwards it to the list dialog.
        dismissEditPlayerDialog();
        editPlayerDialog=new CountrySelectorDialog(getContext());
        editPlayerDialog.setPlayer(player);
        editPlayerDialog.setListener(this::onEditPlayerResult);
        editPlayerDialog.show();
    }

    public void showPlayerListDialog(){
        dismissPlayerListDialog();
        // The list dialog starts with the stored user data; its callbacks go to
        // PlayerListListener.
        playerListDialog=new NameSelectorDialog(getContext());
        playerListDialog.assignPlayer(AppPrefs.getInstance().getUserData());
        playerListDialog.setListener(new PlayerListListener(this));
        playerListDialog.show();
    }

    private void onEditPlayerResult(Player player){
        if(getContext()==null || !isAdded())
            return;

        // The edited player is pushed into the list dialog only if it is still open; the edit
        // dialog is closed either way.
        if(playerListDialog!=null && playerListDialog.isShowing()) {
            playerListDialog.setPlayer(player);

        }
        dismissEditPlayerDialog();
    }


    public void dismissPlayerListDialog(){
        // Clearing the field after dismissing lets later checks treat the dialog as gone, and lets
        // the show method build a new one.
        if(playerListDialog!=null){
            if(playerListDialog.isShowing()){
                playerListDialog.dismiss();
            }
            playerListDialog=null;
        }
    }

    private void dismissPickerDialog(){
        if(pickerDialog!=null){
            if(pickerDialog.isShowing()){
                pickerDialog.dismiss();
            }
            pickerDialog=null;
        }
    }

    private void dismissNameDialog(){
        if(nameDialog!=null){
            if(nameDialog.isShowing()){
                nameDialog.dismiss();
            }
            nameDialog=null;
        }
    }

    private void dismissEditPlayerDialog(){
        if(editPlayerDialog!=null){
            if(editPlayerDialog.isShowing()){
                editPlayerDialog.dismiss();
            }
            editPlayerDialog=null;
        }
    }


    /**
     * Closes the dialogs this fragment owns and the stats dialog owned by MainActivity. The
     * activity check covers calls made after the fragment has detached.
     */
    public void dismissAllDialogs(){
        dismissNameDialog();
        dismissEditPlayerDialog();
        dismissPlayerListDialog();
        dismissPickerDialog();
        if(getActivity()!=null){
            ((MainActivity)getActivity()).dismissPlayerStatsDialog();
        }
    }

    private void showPlayerStats(boolean editEnabled,PlayerStatsDialog.EditListener listener){
        // Nothing is shown when the fragment is detached or no user data is stored. Otherwise the
        // user's avatar, name and getC value are passed along with the stored stats profile.
        if(getActivity()!=null){
            Player playerUser=AppPrefs.getInstance().getUserData();
            PlayerProfile profile=AppPrefs.getInstance().getUserStats();
            if(playerUser!=null){
                ((MainActivity)getActivity()).showPlayerStatsDialog(playerUser.getA(),playerUser.getN(),playerUser.getC(),
                        profile,editEnabled,0,false,listener);
            }
        }
    }
    public void showUserInfo(Player user){

        if (user != null) {
            // Shows only the first word of the name, so "Ana Lee" becomes "Ana"; a null user falls
            // back to a default label and avatar.
            userNameView.setText(user.getN().split(" ")[0]);
            ImageLoader.load(getContext(), userAvatar, user.getA());
        } else {
            userNameView.setText(getString(R.string.player));
            ImageLoader.load(getContext(), userAvatar, "default_avatar");

        }
    }

    private void showPart(int num){
        // 1 shows the first panel and any other number shows the second. INVISIBLE rather than
        // GONE keeps the hidden panel's space in the layout.
        if(num==1){
            part2Layout.setVisibility(View.INVISIBLE);
            part1Layout.setVisibility(View.VISIBLE);
        }
        else{
            part1Layout.setVisibility(View.INVISIBLE);
            part2Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static nested listener that holds the fragment explicitly. Every callback except cancel
     * returns early when the fragment is no longer attached.
     */
    static class PlayerListListener implements NameSelectorDialog.NameSelectorListener {
        final SinglePlayerFragment fragment;

        PlayerListListener(SinglePlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSelectCountry(Player player) {
            if (fragment.getContext() == null || !fragment.isAdded())
                return;

            fragment.showEditPlayerDialog(player);
        }

        @Override
        public void onContinue(Player player) {
            // In this order: tell the activity about the updated user, refresh the header name and
            // avatar, then close the list.
            if (fragment.getActivity() == null || !fragment.isAdded())
                return;

            ((MainActivity) fragment.getActivity()).updateUserInfo(player);
            fragment.showUserInfo(player);
            fragment.dismissPlayerListDialog();
        }

        @Override
        public void onProfileClick(Player player) {
            if (fragment.getContext() == null || !fragment.isAdded())
                return;

            fragment.showAvatarDialog(player);
        }

        @Override
        public void cancel() {
            fragment.dismissPlayerListDialog();
        }
    }

    /**
     * Handles the edit action from the stats dialog.
     */
    static class GameEditListener implements PlayerStatsDialog.EditListener {
        final SinglePlayerFragment fragment;

        GameEditListener(SinglePlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void edit() {
            // Closes the stats dialog before opening the player list, and opens the list only when
            // stored user data exists for it to start from.
            if (fragment.getActivity() == null || fragment.getContext() == null)
                return;

            ((MainActivity) fragment.getActivity()).dismissPlayerStatsDialog();
            if (AppPrefs.getInstance().getUserData() != null)
                fragment.showPlayerListDialog();
        }
    }
}
