/*
 * Hosts a friends list inside a dimmed, title-less, full-width dialog fragment and turns the
 * list's events into FriendListListener calls. onCreateView styles the window and inflates the
 * layout, onStart widens the window, and onViewCreated places a FriendsListFragment in the
 * placeholder with a selection listener attached. The resumed flag, set in onResume and cleared in
 * onSaveInstanceState, gates the close button. Picking a friend shows a "Sent" toast and calls
 * onSend, while an invite request calls onCancel; neither of them dismisses the dialog.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalrenex.skipit.R;

import java.util.Objects;

import app.fragments.FriendsListFragment;

import app.match.ToastHelper;

public class FriendListDialog extends DialogFragment {
    /**
     * True from onResume until onSaveInstanceState. Dismissing commits a fragment transaction, and
     * the fragment manager refuses such commits once state has been saved.
     */
    private boolean resumed;
    private FriendListListener listener;

    public void setListener(FriendListListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // requestFeature has to run before the window gets its content, so it is called here,
        // before the layout is inflated and returned.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Dims whatever lies behind the dialog to 80 percent.
            getDialog().getWindow().setDimAmount(.8f);
        }
        return inflater.inflate(R.layout.dialog_ingame_friendlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            WindowManager.LayoutParams params = null;
            // Widens the window to the full screen width while the height wraps the content. Any
            // failure is only logged.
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
    public void onViewCreated(@NonNull View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // The arguments 0 and true are passed to newInstance as they stand. The child fragment
        // manager ties the list's lifetime to this dialog, and replace clears anything already in
        // placeHolder, so a recreated view doesn't stack a second list.
        FriendsListFragment friendsListFragment = FriendsListFragment.newInstance(0, true);
        friendsListFragment.setSelectionListener(new FriendSelectionListener(this));
        // Close only dismisses the dialog; it does not call the listener's onCancel.
        view.findViewById(R.id.close_friendListDialog).setOnClickListener(new CloseClickListener(this));
        getChildFragmentManager().beginTransaction().replace(R.id.placeHolder, friendsListFragment).commit();
    }

    public interface FriendListListener {
        void onSend(String id);

        void onCancel();
    }

    static class CloseClickListener implements View.OnClickListener {
        final FriendListDialog dialog;

        CloseClickListener(FriendListDialog d) {
            this.dialog = d;
        }

        @Override
        public void onClick(View v) {
            // only dismiss while the dialog's state has not been saved
            if (dialog.getContext() != null && dialog.resumed) {
                dialog.dismiss();
            }

        }
    }

    static class FriendSelectionListener implements FriendsListFragment.FriendSelectionListener {
        final FriendListDialog dialog;

        FriendSelectionListener(FriendListDialog d) {
            this.dialog = d;
        }

        @Override
        public void onInviteRequested() {
            //notify listener
            if (dialog.listener != null) {
                dialog.listener.onCancel();
            }
        }

        @Override
        public void onFriendSelected(String friendKey) {
            //notify listener
            if (dialog.listener != null) {
                // The toast appears only when a listener exists, so with no listener a selection
                // has no visible effect.
                ToastHelper.getInstance().showCustom("Sent", false);
                dialog.listener.onSend(friendKey);
            }
        }
    }
}
