/*
 * A sliding, full-width dialog with a three-column grid of six avatars. The nested adapter binds
 * avatars "1" to "6", marks the one equal to initialAvatar, and routes taps back to the dialog,
 * which forwards the pick to the listener. The close button calls cancel, so close, back and an
 * outside touch all reach the cancel listener registered in the constructor, which calls the
 * listener's onCancel. Both nested classes read the dialog's private fields directly, which a
 * nested class may do.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.R;

import app.match.ImageLoader;

/**
 * Avatar picker shown as a grid of the avatars "1" to "6" (drawables avatar_1..avatar_6). The
 * value handed to the listener is the picked avatar number as text. A pick only notifies the
 * listener, which closes the dialog; close, back and outside touch cancel it and report onCancel.
 */
public class NameDialog extends Dialog {
    /**
     * Fixes the grid size: with the span of 3 below, six avatars fill two rows.
     */
    private static final int AVATAR_COUNT = 6;

    private final Context context;
    private NameInputListener listener;
    /**
     * The avatar shown as selected when the grid opens; set it before show().
     */
    private String initialAvatar;

    public NameDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        // Registered in the constructor so every cancel is reported, however the dialog is shown.
        setOnCancelListener(new NameCancelListener(this));
    }

    public void setInitialAvatar(String initialAvatar) {
        this.initialAvatar = initialAvatar;
    }

    public void setListener(NameInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name);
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

        // cancel, not dismiss, is used so a close tap takes the same path as back and an outside
        // touch.
        findViewById(R.id.close_nameDialog).setOnClickListener(this::onCloseClick);

        final int spanCount = 3;
        RecyclerView avatarGrid = findViewById(R.id.avatarGrid_nameDialog);
        avatarGrid.setLayoutManager(new GridLayoutManager(context, spanCount));
        avatarGrid.setAdapter(new AvatarAdapter(this));
    }

    private void onCloseClick(View v) {
        cancel();
    }

    private void onAvatarPicked(String avatar) {
        // With no listener the pick is dropped and the dialog stays open, since only the listener
        // closes it.
        if (listener != null) {
            listener.onAvatarPicked(avatar);
        }
    }

    public interface NameInputListener {
        void onAvatarPicked(String avatar);

        void onCancel();
    }

    static class NameCancelListener implements DialogInterface.OnCancelListener {
        final NameDialog dialog;

        NameCancelListener(NameDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface d) {
            // The listener is read at cancel time, so one set after construction is still reached.
            if (dialog.listener != null) {
                dialog.listener.onCancel();
            }
        }
    }

    static class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarHolder> {
        final NameDialog dialog;

        AvatarAdapter(NameDialog dialog) {
            this.dialog = dialog;
        }

        @NonNull
        @Override
        public AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item is inflated from the parent's context, as the holder needs no other.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
            return new AvatarHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AvatarHolder holder, int position) {
            // Position 0 is avatar "1".
            final String avatar = Integer.toString(position + 1);
            ImageLoader.load(dialog.context, holder.image, avatar);
            // Compared on every bind, so the selected mark follows initialAvatar as it was when
            // the row was drawn; changing it later redraws nothing by itself.
            holder.itemView.setSelected(avatar.equals(dialog.initialAvatar));
            // The lambda captures this row's avatar text, which is what the listener receives.
            holder.itemView.setOnClickListener(v -> dialog.onAvatarPicked(avatar));
        }

        @Override
        public int getItemCount() {
            // Always six rows, so positions 0 to 5 give the avatars "1" to "6".
            return AVATAR_COUNT;
        }

        static class AvatarHolder extends RecyclerView.ViewHolder {
            final ImageView image;

            AvatarHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.avatarImage_item);
            }
        }
    }
}
