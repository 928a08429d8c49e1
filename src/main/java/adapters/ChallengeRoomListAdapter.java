/*
 * Shows pending room invitations in a RecyclerView, backed by a list the adapter owns and changes
 * only through add, removeAt and clear. Each of these sends the matching RecyclerView
 * notification, so rows animate for single changes and are all redrawn on clear. A bind fills the
 * sender's name and picture from the SaveEntry, and a tap looks the entry up by the holder's
 * current position before handing it to the listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.R;

import java.util.ArrayList;
import java.util.List;

import app.match.ImageLoader;
import app.match.SaveEntry;

/**
 * Pending room invitations: one row per invite with the sender's picture and name. Tapping a row
 * hands its entry to the click listener.
 */
public class ChallengeRoomListAdapter extends RecyclerView.Adapter<ChallengeRoomListAdapter.InviteHolder> {

    public interface OnItemClickListener {
        void onItemClick(SaveEntry entry);
    }

    private final Context context;
    /**
     * Owned by the adapter and changed only through the methods below, so the notifications always
     * match the list.
     */
    private final List<SaveEntry> entries = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ChallengeRoomListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void add(SaveEntry entry) {
        entries.add(entry);
        // The new entry is always appended, so the inserted index is the last one.
        notifyItemInserted(entries.size() - 1);
    }

    public void removeAt(int position) {
        // An out-of-range position, such as a stale index after a clear, is ignored instead of
        // throwing.
        if (position >= 0 && position < entries.size()) {
            entries.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        entries.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InviteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InviteHolder(LayoutInflater.from(context).inflate(R.layout.item_challenge_room, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InviteHolder holder, int position) {
        SaveEntry entry = entries.get(position);
        holder.name.setText(entry.getName());
        // The entry's path decides which picture ImageLoader puts into the row.
        ImageLoader.load(context, holder.avatar, entry.getPath());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the row is tapped, so after earlier removals have shifted
            // rows the listener still gets the entry now shown there.
            int at = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(entries.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class InviteHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        InviteHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar_challengeItem);
            name = itemView.findViewById(R.id.name_challengeItem);
        }
    }
}
