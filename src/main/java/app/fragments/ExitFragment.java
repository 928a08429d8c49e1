/*
 * Shows the exit confirmation screen. It has a feedback button, an exit button that leaves the app
 * through MainActivity's interstitial callback, a pulsing stay button that pops this screen off
 * the back stack, and a tappable promo for one entry picked at random from three string-array
 * resources. The resumed flag is set in onResume and cleared in onSaveInstanceState. It gates the
 * back-stack pop, and handleBack sends the back key through the same path.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.match.AppPrefs;
import app.match.AppUtils;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExitFragment extends Fragment {
    /**
     * True between onResume and onSaveInstanceState; popping the back stack after state has been
     * saved would make FragmentManager throw IllegalStateException.
     */
    private boolean resumed;

    private void onFeedbackClicked(View view) {
        if (getActivity() != null) {
            AppUtils.openFeedback(getContext(), "0",1);
        }
    }

    /**
     * exitApp is handed over as a callback, so the activity decides when it runs, and exitApp
     * re-checks getActivity because the fragment may be detached by then.
     */
    private void onExitClicked(View view) {
        ((MainActivity) requireActivity()).showInterstitialAd(false, this::exitApp);
    }

    private void onNoClicked(View view) {
        // Ignores the tap while detached or after state is saved, so a late click or back press
        // does nothing instead of crashing.
        if (!this.isAdded() || !resumed)
            return;

        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onOtherAppClicked(String packageName, View view) {
        AppUtils.openAppLink(requireContext(), packageName);
    }

    public void exitApp() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).exitApp();
        }
    }

    /**
     * Back on the exit screen does what "stay" does.
     */
    public void handleBack() {
        // Passing null works because onNoClicked never reads its view.
        onNoClicked(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View feedback = view.findViewById(R.id.feedBack_exitScreen);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedbackClicked(v);
            }
        });

        View exit = view.findViewById(R.id.exit_exitScreen);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitClicked(v);
            }
        });

        Button no = view.findViewById(R.id.no_exitScreen);
        no.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoClicked(v);
            }
        });

        // INVISIBLE rather than GONE keeps the promo's space in the layout, and the promo below is
        // filled in either way.
        if (!AppPrefs.getInstance().getFlag("show_ads"))
            view.findViewById(R.id.othergames_layout).setVisibility(View.INVISIBLE);

        List<String> appNameList = Arrays.asList(getResources().getStringArray(R.array.appNameList));
        List<String> appImageList = Arrays.asList(getResources().getStringArray(R.array.appImageList));
        List<String> appLinkList = Arrays.asList(getResources().getStringArray(R.array.appLinkList));
        // The same random index is used for all three arrays, so they must be in the same order
        // and at least as long as appNameList. For example, with three names nextInt(3) gives 0 to
        // 2, and index 1 takes the second name, image and link. An empty name array makes nextInt
        // throw.
        int index = new Random().nextInt(appNameList.size());
        String packageLink = appLinkList.get(index);

        ImageView image = view.findViewById(R.id.other_image);
        // Looks up the drawable by the resource name stored in appImageList; getIdentifier returns
        // 0 when no drawable has that name.
        int imgId = requireContext().getResources().getIdentifier(appImageList.get(index), "drawable", requireContext().getPackageName());
        image.setImageDrawable(ContextCompat.getDrawable(requireContext(),imgId));
        image.setOnClickListener(v -> {
            onOtherAppClicked(packageLink, v);
        });
        ((TextView) view.findViewById(R.id.other_name)).setText(appNameList.get(index));
        image.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.button_emphasis));
    }
}
