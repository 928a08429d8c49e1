/*
 * Builds a read-only profile card for a player: picture, name, country with flag, app version,
 * level, and win stats for multiplayer and computer modes. Every value comes through the
 * constructor and is written into the views once in onCreate. On the viewer's own card the edit
 * row shows, and tapping it or the picture calls EditListener.edit; on another player's card the
 * picture tap does nothing. Missing profile parts hide their views, and an empty stat section
 * shows a message whose wording differs for own and other profiles.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrenex.skipit.R;

import model.PlayerProfile;

import app.match.CsvDataLoader;
import app.match.ImageLoader;

public class PlayerStatsDialog extends Dialog {

    private final String pictureUrl;
    private final String countryCode;
    private final EditListener editListener;
    /**
     * May be null, in which case level, version and both stat sections fall back to their hidden
     * or no-stats state.
     */
    private final PlayerProfile playerProfile;
    private final Context context;
    private final String playerName;
    /**
     * Selects both the edit controls and the wording of the no-stats messages.
     */
    private final boolean isOwnProfile;

    // Listener interface
    public interface EditListener {
        void edit();
    }

    public PlayerStatsDialog(Context context,
                             String pictureUrl,
                             String playerName,
                             String countryCode,
                             PlayerProfile playerProfile,
                             boolean isOwnProfile,
                             int style,
                             boolean cancelable,
                             EditListener editListener) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.pictureUrl = pictureUrl;
        this.playerName = playerName;
        this.countryCode = countryCode;
        this.playerProfile = playerProfile;
        this.isOwnProfile = isOwnProfile;
        this.editListener = editListener;
    }

    private void onEditInfoClick(View v){
        if(editListener != null)editListener.edit();
    }

    /**
     * Only the own profile turns a picture tap into an edit request.
     */
    private void onPictureClick(View v) {
        if(isOwnProfile){
            if(editListener != null)editListener.edit();
        }
    }

    private void onCloseClick(View v) {
        // Dialog.cancel dismisses and notifies any OnCancelListener; EditListener is not involved.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = null;
        // Widens the window to full width with content height; any exception is printed and
        // ignored, so the dialog keeps its default size.
        try {
            if (getWindow() != null) params = getWindow().getAttributes();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        }catch (Exception ex){ex.printStackTrace();}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_stats);

        TextView chatIndicatorMessage = findViewById(R.id.chatIndicatorMessage);
        Button chatActionButton       = findViewById(R.id.chatActionButton_stats);

        // The chat indicator and its button are always hidden in this dialog.
        chatIndicatorMessage.setVisibility(View.GONE);
        chatActionButton.setVisibility(View.GONE);


        View editInfo = findViewById(R.id.editInfo);
        if (isOwnProfile) {
            editInfo.setVisibility(View.VISIBLE);
        } else {
            editInfo.setVisibility(View.GONE);
        }
        // The listener is attached even when the row is GONE, but a GONE view receives no taps, so
        // only the own profile can trigger it.
        editInfo.setOnClickListener(this::onEditInfoClick);

        ImageView playerImage = findViewById(R.id.img_player_picture);

        // Load player picture
        if (pictureUrl != null) {
            // When pictureUrl is null nothing is loaded, and the image view keeps whatever the
            // layout gives it.
            ImageLoader.load(context, playerImage, pictureUrl);
        }

        playerImage.setOnClickListener(this::onPictureClick);
        ((TextView) findViewById(R.id.tv_player_name)).setText(playerName);
        TextView playerCountry  = findViewById(R.id.tv_player_country);
        ImageView countryFlag   = findViewById(R.id.flag_userStats);
        // With no country code the flag is hidden and the country text keeps its layout default.
        if (countryCode == null || countryCode.isEmpty())    countryFlag.setVisibility(View.GONE);
        else {
            String actualCountry = CsvDataLoader.getInstance().getData().get(countryCode);
            // The CSV map is looked up by country code, and the raw code is shown when it has no
            // entry, e.g. a code missing from the map is displayed as is.
            playerCountry.setText(actualCountry != null ? actualCountry : countryCode);

            int flagRes = ImageLoader.getFlagResource(context, countryCode);

            // A resource id of 0 means no flag was found, so the flag is hidden rather than set to
            // an invalid resource.
            if (flagRes > 0) {
                countryFlag.setVisibility(View.VISIBLE);
                countryFlag.setImageResource(flagRes);
            } else {
                countryFlag.setVisibility(View.GONE);
            }
        }

        TextView appVersionTV = findViewById(R.id.playerAppVersion_stats);
        // The version line appears only for a non-null, non-empty version string.
        if(playerProfile != null && playerProfile.getV() != null && !playerProfile.getV().isEmpty()){
            appVersionTV.setVisibility(View.VISIBLE);
            appVersionTV.setText("App Version: " + playerProfile.getV());
        }else {
            appVersionTV.setVisibility(View.GONE);
        }

        findViewById(R.id.close_statsDialog).setOnClickListener(this::onCloseClick);

        // View references
        View multiPlayerStatsParent   = findViewById(R.id.multiPlayerStatsParent);
        View computerModeStatsParent  = findViewById(R.id.computerModeStatsParent);

        TextView multiPlayerNotPlayed = findViewById(R.id.multiPlayerNotPlayed);
        TextView computerModeNotPlayed = findViewById(R.id.computerModeNotPlayed);

        TextView userLevel = findViewById(R.id.userLevel_statsDialog);

        // Level shows whenever a profile exists, even if both stat sections are empty.
        if(playerProfile != null){
            userLevel.setVisibility(View.VISIBLE);
            userLevel.setText(String.valueOf(playerProfile.getL()));
        }else {
            userLevel.setVisibility(View.GONE);
        }

        // -------------------------------
        // MULTIPLAYER STATS
        // -------------------------------
        if (playerProfile != null && playerProfile.getMm() != null) {

            // A played count of zero or less is treated the same as missing multiplayer stats.
            if (playerProfile.getMm().getP() > 0) {

                multiPlayerStatsParent.setVisibility(View.VISIBLE);
                multiPlayerNotPlayed.setVisibility(View.GONE);

                ((TextView) findViewById(R.id.totalWon))
                        .setText(playerProfile.getMm().getW() + "/" + playerProfile.getMm().getP());

                ((TextView) findViewById(R.id.totalWonPercentage)).setText(
                        ((playerProfile.getMm().getP() > 0
                                ? (playerProfile.getMm().getW() * 100) /
                                playerProfile.getMm().getP()
                                : 0) + "%")
                );

                ((TextView) findViewById(R.id.bestStreak))
                        .setText(String.valueOf(playerProfile.getMm().getBs()));

                // The best-streak text is filled in, but the view is then hidden, so it is not
                // displayed.
                findViewById(R.id.bestStreak).setVisibility(View.GONE);

            } else {
                multiPlayerStatsParent.setVisibility(View.GONE);
                // Another player's card shows noStatsAvailable; the own card shows haveNotPlayed.
                if(!isOwnProfile) multiPlayerNotPlayed.setText(R.string.noStatsAvailable);
                else multiPlayerNotPlayed.setText(R.string.haveNotPlayed);
                multiPlayerNotPlayed.setVisibility(View.VISIBLE);
            }

        } else {

            multiPlayerStatsParent.setVisibility(View.GONE);
            if(!isOwnProfile) multiPlayerNotPlayed.setText(R.string.noStatsAvailable);
            else multiPlayerNotPlayed.setText(R.string.haveNotPlayed);
            multiPlayerNotPlayed.setVisibility(View.VISIBLE);
        }

        // -------------------------------
        // COMPUTER MODE STATS
        // -------------------------------
        if (playerProfile != null && playerProfile.getCm() != null) {

            // Computer mode uses the same rule: stats appear only when the played count is above
            // zero.
            if (playerProfile.getCm().getP() > 0) {

                computerModeStatsParent.setVisibility(View.VISIBLE);
                computerModeNotPlayed.setVisibility(View.GONE);

                ((TextView) findViewById(R.id.totalWonComputer))
                        .setText(playerProfile.getCm().getW() + "/" + playerProfile.getCm().getP());

                ((TextView) findViewById(R.id.totalWonPercentageComputer)).setText(
                        (playerProfile.getCm().getP() > 0
                                ? (playerProfile.getCm().getW() * 100) /
                                playerProfile.getCm().getP()
                                : 0) + "%"
                );

                ((TextView) findViewById(R.id.bestStreakComputer))
                        .setText(String.valueOf(playerProfile.getCm().getBs()));

                // Best streak is hidden
                findViewById(R.id.bestStreakComputer).setVisibility(View.GONE);
                // Returning here skips the final line, so computerModeNotPlayed stays GONE as set
                // above.
                return;

            } else {
                computerModeStatsParent.setVisibility(View.GONE);
                if(!isOwnProfile) computerModeNotPlayed.setText(R.string.noStatsAvailable);
                else computerModeNotPlayed.setText(R.string.haveNotPlayed);
            }

        } else {

            computerModeStatsParent.setVisibility(View.GONE);
            if(!isOwnProfile) computerModeNotPlayed.setText(R.string.noStatsAvailable);
            else computerModeNotPlayed.setText(R.string.haveNotPlayed);
        }
        // Reached only from the two no-stats branches, which set the message text but leave making
        // it visible to this line.
        computerModeNotPlayed.setVisibility(View.VISIBLE);
    }
}
