/*
 * Shows one of three help sections chosen by the "state" argument from newInstance. 0 shows the
 * about block with HTML text from a string resource, 1 shows the rules list filled from a string
 * array, and any other value shows the controls scroll view. onViewCreated binds the views and the
 * rules adapter, then showSelectedSection reveals the chosen section.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.R;

import java.util.Arrays;

import app.adapters.RulesAdapter;

public class HowToPlayFragment extends Fragment {

    private LinearLayout aboutView;
    private RecyclerView rulesView;
    private ScrollView controlsView;
    private TextView helpText;
    private RulesAdapter rulesAdapter;

    public static HowToPlayFragment newInstance(int state){
        HowToPlayFragment frag = new HowToPlayFragment();
        Bundle args = new Bundle();
        args.putInt("state",state);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_to_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aboutView = view.findViewById(R.id.about_frag);
        rulesView = view.findViewById(R.id.rules_frag);
        controlsView = view.findViewById(R.id.controls_frag);
        helpText = view.findViewById(R.id.help);

        // The rules adapter is built even when another section is the one shown.
        rulesAdapter = new RulesAdapter(getContext(), Arrays.asList(getResources().getStringArray(R.array.rulelist)));
        rulesView.setLayoutManager(new LinearLayoutManager(getContext()));
        rulesView.setAdapter(rulesAdapter);

        // The section is chosen on every view creation, as a restored view starts from the layout.
        showSelectedSection();
    }

    /**
     * All three sections are hidden first, so exactly one is visible afterwards. Missing arguments
     * count as state 0. Example: newInstance(2) skips both branches and shows controlsView.
     */
    private void showSelectedSection(){
        aboutView.setVisibility(View.GONE);
        rulesView.setVisibility(View.GONE);
        controlsView.setVisibility(View.GONE);
        int state = 0;
        if (getArguments() != null) {
            state = getArguments().getInt("state", 0);
        }
        View section;
        if(state == 0){
            // The about text is filled only for state 0, and the string resource's markup is
            // rendered without an image getter or tag handler.
            helpText.setText(Html.fromHtml(getResources().getString(R.string.about1),null,null));
            section = aboutView;
        }
        else if(state == 1) {
            section = rulesView;
        }
        else{
            section = controlsView;
        }
        section.setVisibility(View.VISIBLE);
    }
}
