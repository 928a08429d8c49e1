/*
 * Shows a full-width dialog with a four-column grid of player-count choices and reports the chosen
 * one to a PlayerCountListener. onCreate builds the grid from the fixed choices "2", "3" and "4"
 * plus the stored selection. A pick from the adapter arrives in PlayerCountSelectListener, which
 * cancels the dialog, stores the value and then notifies the listener. The close button only
 * cancels, with no callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapters.PlayerCountAdapter;
import app.match.GridSpacingDecoration;

public class PlayerCountDialog extends Dialog {
    private final Context context;
    private PlayerCountListener listener;
    /**
     * Holds the last picked count as a string, null until the first pick. It reaches the adapter
     * only when onCreate builds the grid.
     */
    private String selectedCount;

    public PlayerCountDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(PlayerCountListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_count_selector);
        try {
            WindowManager.LayoutParams layoutParams = null;
            if (getWindow() != null)
                layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        findViewById(R.id.close_countDialog).setOnClickListener(this::onCloseClicked);

        // The same span count feeds both the spacing decoration and the grid layout manager, so
        // the two agree on the column count.
        final int spanCount = 4;
        RecyclerView reciclerView = findViewById(R.id.imageGridView);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.homeTileTextLeftPadding);
        GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount, spacing, false);
        reciclerView.addItemDecoration(decoration);

        PlayerCountAdapter playerCountAdapter = new PlayerCountAdapter(context, getPlayerCounts(), selectedCount);
        playerCountAdapter.setPickListener(new PlayerCountSelectListener(this));
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        reciclerView.setLayoutManager(layoutManager);
        reciclerView.setAdapter(playerCountAdapter);
    }

    class PlayerCountSelectListener implements PlayerCountAdapter.PlayerCountPickListener {
        final PlayerCountDialog dialog;

        PlayerCountSelectListener(PlayerCountDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCountPicked(String count) {
            // The dialog is cancelled before the listener is told, so the listener runs while the
            // dialog is already closing. The value passed on is the adapter's string, unchanged.
            PlayerCountDialog.this.cancel();
            PlayerCountDialog.setSelectedCount(dialog, count);
            if(PlayerCountDialog.getListener(PlayerCountDialog.this) != null)
                PlayerCountDialog.getListener(PlayerCountDialog.this).onCountSelected(count);
        }
    }

    private void onCloseClicked(View view) {
        cancel();
    }

    public interface PlayerCountListener {
        void onCountSelected(String value);
    }

    private List<String> getPlayerCounts() {
        ArrayList<String> noPlayers = new ArrayList<>();
        // The counts are kept as strings and passed on as strings to both the adapter and the
        // listener.
        String[] entryArray = {"2", "3", "4"};
        java.util.Collections.addAll(noPlayers, entryArray);
        return noPlayers;
    }

    /**
     * These static accessors let the nested pick listener reach the dialog's private fields.
     */
    static PlayerCountListener getListener(PlayerCountDialog dialog) {
        return dialog.listener;
    }

    static void setSelectedCount(PlayerCountDialog dialog, String selectCount) {
        dialog.selectedCount = selectCount;
    }
}
