/*
 * Draws a grid of player-count cells in which the cell whose text equals the preselected count is
 * shown selected. The selection is fixed when the adapter is built, and a tap only reports the
 * tapped count, so any change of selection is up to the listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.R;

import java.util.List;

/**
 * Grid cells of the player-count picker, one per count; the count equal to the selected one is
 * shown selected. A tap reports the cell's count to the pick listener.
 */
public class PlayerCountAdapter extends RecyclerView.Adapter<PlayerCountAdapter.CountHolder> {
    private final Context context;
    private final List<String> counts;
    /**
     * Final and set once; a null value leaves every cell unselected, since equals with null is
     * false.
     */
    private final String selected;
    private PlayerCountPickListener pickListener;

    public PlayerCountAdapter(Context context, List<String> counts, String selected) {
        this.context = context;
        this.counts = counts;
        this.selected = selected;
    }

    public void setPickListener(PlayerCountPickListener pickListener) {
        this.pickListener = pickListener;
    }

    @NonNull
    @Override
    public CountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_player_count, parent, false);
        return new CountHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CountHolder holder, int position) {
        final String count = counts.get(position);
        holder.count.setText(count);
        holder.count.setSelected(count.equals(selected));
        // The listener sits on the count text view and captures this row's count, so the reported
        // value is the text shown.
        holder.count.setOnClickListener(v -> {
            if (pickListener != null) {
                pickListener.onCountPicked(count);
            }
        });
    }

    @Override
    public int getItemCount() {
        return counts.size();
    }

    public interface PlayerCountPickListener {
        void onCountPicked(String count);
    }

    static class CountHolder extends RecyclerView.ViewHolder {
        final TextView count;

        CountHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.count_item);
        }
    }
}
