/*
 * Shows the country codes held by CsvDataLoader as a one-column list and records the code the user
 * taps. onCreate either shows a progress bar and asks the loader to load, with a
 * CountryLoadListener that calls populateList when loading finishes, or populates the list at once
 * when data is already present and no load is running. populateList builds a new adapter on every
 * call. The close button only dismisses, leaving the Player untouched.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.R;

import java.util.ArrayList;
import java.util.List;

import adapter.CountryAdapter;

import model.Player;

import app.match.CsvDataLoader;
import app.match.GridSpacingDecoration;

/**
 * Lets the user pick a code from the keys of CsvDataLoader's data. On save, the Player given to
 * setPlayer is passed back to the listener.
 */
public class CountrySelectorDialog extends Dialog {
    private final Context context;
    private RecyclerView countryList;
    private ProgressBar loadingBar;
    private Player player;
    private CountrySelectionListener listener;
    /**
     * Null until a row is tapped. It is set by the lambda or by CountrySelectListener, depending
     * on which adapter populateList built, and it is written to the Player only on save.
     */
    private String selectedCode;

    public CountrySelectorDialog(Context c) {
        super(c, R.style.SlidingDialog);
        this.context = c;
    }

    /**
     * Returns this dialog; the click handlers reach the fields through it, which is the same as
     * using them directly.
     */
    private CountrySelectorDialog self() {
        return this;
    }

    private void onSaveClick(View v) {
        // If no row was tapped, selectedCode is null and the Player passes through unchanged. When
        // a code was tapped, setPlayer must have supplied a Player, because setC is
        // called on it.
        if (self().selectedCode != null && !self().selectedCode.isEmpty()) {
            self().player.setC(self().selectedCode);
        }
        if (self().listener != null) {
            self().listener.onCountrySelected(self().player);
        }
    }

    private void onCloseClick(View v) {
        self().dismiss();
    }

    private void populateList() {
        // countryList is null until onCreate has found it, so a load callback that arrives earlier
        // returns without touching any view. Otherwise the progress bar is swapped for the list.
        if (countryList != null) {
            loadingBar.setVisibility(View.GONE);
            countryList.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // Codes follow the key order of the loader's map. Copying them into a new list lets the
        // current code be moved without changing the shared map.
        List<String> list = new ArrayList<>(CsvDataLoader.getInstance().getData().keySet());
        if (player != null && player.getC() != null) {
            // Example: for keys [A, B, C] and a player whose code is C, indexOf gives 2, so the
            // list becomes [C, A, B] and the adapter is built with 0 instead of the -1 used below.
            int defaultIndex = list.indexOf(player.getC());
            if (defaultIndex > -1) {
                // show the current country first
                list.remove(defaultIndex);
                list.add(0, player.getC());
                CountryAdapter adapter = new CountryAdapter(context, 0);
                adapter.setSelectionListener((countryCode) -> selectedCode = countryCode);
                adapter.setItems(list);
                countryList.setAdapter(adapter);
                return;
            }
        }
        // Reached when there is no Player, the Player has no code, or its code is not among the
        // loaded keys. The list keeps the map's order.
        CountryAdapter adapter = new CountryAdapter(context, -1);
        adapter.setSelectionListener(new CountrySelectListener(this));
        adapter.setItems(list);
        countryList.setAdapter(adapter);
    }

    public void setListener(CountrySelectionListener listener) {
        this.listener = listener;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_selector);
        try {
            WindowManager.LayoutParams params = null;
            if (getWindow() != null) {
                params = getWindow().getAttributes();
            }
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        countryList = findViewById(R.id.countryList_countrySelectorDialog);
        // A grid with a single span, plus the spacing decoration, acts as a vertical list with a
        // layer_list_btm_margin gap between rows.
        countryList.setLayoutManager(new GridLayoutManager(context, 1));
        countryList.addItemDecoration(new GridSpacingDecoration(1, context.getResources().getDimensionPixelSize(R.dimen.layer_list_btm_margin), false));
        loadingBar = findViewById(R.id.loadingCountry_countryDialog);
        // Tints the indeterminate spinner with the app's yellow.
        loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.newYellowBlock), PorterDuff.Mode.SRC_IN);
        // An empty map or a load still running both mean the list can't be shown yet. The listener
        // is set before load is called, so it is in place when the loader reports completion.
        if (CsvDataLoader.getInstance().getData().isEmpty() || CsvDataLoader.getInstance().isLoading()) {
            loadingBar.setVisibility(View.VISIBLE);
            countryList.setVisibility(View.GONE);
            CsvDataLoader.getInstance().setListener(new CountryLoadListener(this));
            CsvDataLoader.getInstance().load(context);
        } else {
            populateList();
        }
        Button yesButton = findViewById(R.id.save_countryList);
        yesButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        yesButton.setOnClickListener(this::onSaveClick);
        findViewById(R.id.close_countryDialog).setOnClickListener(this::onCloseClick);
    }

    public interface CountrySelectionListener {
        void onCountrySelected(Player selected);
    }

    static class CountrySelectListener implements CountryAdapter.SelectionListener {
        final CountrySelectorDialog dialog;

        CountrySelectListener(CountrySelectorDialog d) {
            this.dialog = d;
        }

        @Override
        public void onCountryClicked(String countryCode) {
            dialog.selectedCode = countryCode;
        }
    }

    /**
     * Repopulates the dialog when the loader reports that its data is ready.
     */
    static class CountryLoadListener implements CsvDataLoader.LoadListener {
        final CountrySelectorDialog dialog;

        CountryLoadListener(CountrySelectorDialog d) {
            this.dialog = d;
        }

        @Override
        public void onLoaded() {
            dialog.populateList();
        }
    }

}
