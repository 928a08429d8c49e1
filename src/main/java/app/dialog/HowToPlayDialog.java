/*
 * A DialogFragment showing three help tabs above a placeholder. onCreateView styles the bare
 * window, onStart sizes it, and onViewCreated wires the tabs and shows the first page. showPage
 * marks the chosen tab selected and swaps a fresh HowToPlayFragment for that page into the
 * placeholder through the child fragment manager. The field page is set from outside before
 * showing and afterwards follows the tab last shown.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalrenex.skipit.R;

import java.util.Objects;

import app.fragments.HowToPlayFragment;

/**
 * Help dialog with three tabs: about (page 0), rules (page 1) and controls (page 2). Each page is
 * a HowToPlayFragment placed into the dialog; setPage chooses the one shown first.
 */
public class HowToPlayDialog extends DialogFragment {
    /**
     * Page opened on first view. It is read in onViewCreated, so set it before showing.
     */
    private int page;
    /**
     * The three tab views, indexed by page number, so a tab's index is the page it opens.
     */
    private View[] tabs;

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            // requestFeature only works before the dialog's content is set, which is why the
            // window styling sits here rather than in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 0.8 dims the screen behind the dialog heavily.
            getDialog().getWindow().setDimAmount(0.8f);
        }
        return inflater.inflate(R.layout.dialog_how_to_play, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            WindowManager.LayoutParams params = null;
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                params = getDialog().getWindow().getAttributes();
            }
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = new View[]{view.findViewById(R.id.about_howToPlay),
                view.findViewById(R.id.rules_howToPlay),
                view.findViewById(R.id.controls_howToPlay)};
        for (int i = 0; i < tabs.length; i++) {
            // The loop index is copied into a final local so each tab's lambda keeps its own page
            // number.
            final int tabPage = i;
            tabs[i].setOnClickListener(v -> showPage(tabPage));
        }
        view.findViewById(R.id.close_howToPlayDialog).setOnClickListener(this::onCloseClicked);
        // On restore the child manager brings back the page that was showing.
        if (savedInstanceState == null) {
            showPage(page);
        }
    }

    private void onCloseClicked(View view) {
        // Dismisses only while the fragment is attached, so a late tap after detaching does
        // nothing.
        if (getContext() != null) {
            dismiss();
        }
    }

    private void showPage(int pageNumber) {
        // page is kept up to date so it always names the page on screen.
        page = pageNumber;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == pageNumber);
        }
        // replace drops the page fragment shown before, so only one page sits in the placeholder;
        // commit applies it asynchronously.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.placeHolder_howToPlay, HowToPlayFragment.newInstance(pageNumber))
                .commit();
    }
}
