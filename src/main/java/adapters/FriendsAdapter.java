/*
 * Shows a filterable friends list. It keeps the full list as given and a separate list of the rows
 * shown, which is the one positions refer to. filter rebuilds the shown list from the full one by
 * a case-insensitive substring match on each friend's code, or on the label when there is no code.
 * Binding resets the row and then hands its views to the listener, which fills the picture and
 * status. Taps look the friend up by the holder's current position.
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
import java.util.Locale;

import app.match.ItemInfo;

/**
 * Rows of the friends list. Each row shows the friend's name, picture and status; the name and
 * picture are filled by the listener's onBindAvatar and the status by onBindStatus. filter keeps
 * the rows whose name contains the query.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendHolder> {

    public interface ItemListener {
        void onItemClick(ItemInfo friend, int position);

        void onProfileClick(ItemInfo friend);

        void onBindStatus(ItemInfo friend, TextView friendName, TextView friendStatus, View onlineCircle, View lastSeenCircle);

        void onBindAvatar(ItemInfo friend, TextView friendName, ImageView friendImage);
    }

    private final Context context;
    /**
     * The caller's list as given; filter reads it but never changes it.
     */
    private final List<ItemInfo> allFriends;
    /**
     * Starts as a copy of the references in the full list, so both lists hold the same ItemInfo
     * objects, and changes to a friend show up whatever the filter.
     */
    private final List<ItemInfo> shownFriends;
    private ItemListener itemListener;

    public FriendsAdapter(Context context, List<ItemInfo> friends) {
        this.context = context;
        this.allFriends = friends;
        this.shownFriends = new ArrayList<>(friends);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * An empty or null query shows every friend again.
     */
    public void filter(String query) {
        shownFriends.clear();
        // The query is trimmed and lowercased with Locale.ROOT, so matching does not depend on the
        // device language. For example, " ABC " becomes "abc" and keeps a friend whose code is
        // "xAbCx".
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (ItemInfo friend : allFriends) {
            // The code is matched when present, otherwise the label, the same text the row shows
            // as its name.
            String name = friend.getCode() != null ? friend.getCode() : friend.getLabel();
            // A friend with neither a code nor a label matches only the empty query.
            if (needle.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(needle))) {
                shownFriends.add(friend);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the user id resolved for the row at position.
     */
    public void updateFriendId(String uid, int position) {
        // The position indexes the shown rows, so after a filter it names the filtered row.
        // Because the object is shared, the stored id is also on that friend in the full list.
        if (position >= 0 && position < shownFriends.size()) {
            shownFriends.get(position).setGroup(uid);
        }
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FriendHolder holder, int position) {
        ItemInfo friend = shownFriends.get(position);
        holder.name.setText(friend.getCode() != null ? friend.getCode() : friend.getLabel());
        // The status and both circles are hidden on every bind so a recycled row never keeps the
        // last friend's state; onBindStatus may show them again.
        holder.status.setVisibility(View.GONE);
        holder.onlineCircle.setVisibility(View.GONE);
        holder.lastSeenCircle.setVisibility(View.GONE);
        // Whole-row taps and picture taps report separately, each looking the friend up by the
        // position current at tap time.
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (itemListener != null && at != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(shownFriends.get(at), at);
            }
        });
        holder.image.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (itemListener != null && at != RecyclerView.NO_POSITION) {
                itemListener.onProfileClick(shownFriends.get(at));
            }
        });
        if (itemListener != null) {
            // Called after the default name is set, so the listener may replace that text along
            // with the picture.
            itemListener.onBindAvatar(friend, holder.name, holder.image);
            itemListener.onBindStatus(friend, holder.name, holder.status, holder.onlineCircle, holder.lastSeenCircle);
        }
    }

    @Override
    public int getItemCount() {
        return shownFriends.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final View onlineCircle;
        final View lastSeenCircle;
        final ImageView image;

        FriendHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name_friendItem);
            status = itemView.findViewById(R.id.status_friendItem);
            onlineCircle = itemView.findViewById(R.id.onlineCircle_friendItem);
            lastSeenCircle = itemView.findViewById(R.id.lastSeenCircle_friendItem);
            image = itemView.findViewById(R.id.image_friendItem);
        }
    }
}
