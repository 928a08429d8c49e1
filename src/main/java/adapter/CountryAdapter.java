/*
 * Adapts a list of country codes for a RecyclerView, drawing one row per code with its display
 * name and flag and keeping one row marked selected. setItems supplies the codes and redraws every
 * row. Each bind looks the code up in CsvDataLoader's data and asks ImageLoader for a flag
 * resource. A tap goes through onRowClicked, which moves the selection, rebinds the old and new
 * rows and then reports the code to the listener.
 */
package adapter;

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

import app.match.CsvDataLoader;
import app.match.ImageLoader;

/**
 * Rows of the country picker: each item is a country code shown with its name from
 * CsvDataLoader (or the code itself) and its flag when there is one. The selected row is shown
 * selected; a tap selects the row and reports its code. A selected position of -1 selects none.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {
    private final Context context;
    /**
     * Index into items of the row drawn selected; it changes on every tap and may be -1 when
     * nothing is selected.
     */
    private int selectedPos;
    private List<String> items = new ArrayList<>();
    private SelectionListener selectionListener;

    public CountryAdapter(Context context, int selectedPos) {
        this.context = context;
        this.selectedPos = selectedPos;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItems(List<String> items) {
        // The list given is kept as it is, not copied, and every row is rebound because the whole
        // content may differ.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        return new CountryHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
        final String code = items.get(position);
        // A code missing from the loaded data shows the code itself as the row's name.
        String name = CsvDataLoader.getInstance().getData().get(code);
        holder.name.setText(name != null ? name : code);
        int flagRes = ImageLoader.getFlagResource(context, code);
        // Only a positive resource id shows a flag; otherwise the image is made INVISIBLE, not
        // GONE, so the row keeps its width. Both branches set visibility because recycled holders
        // keep the last row's state.
        if (flagRes > 0) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setImageResource(flagRes);
        } else {
            holder.flag.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setSelected(position == selectedPos);
        // The position is read at tap time rather than captured at bind time, because rows can
        // shift between bind and tap.
        holder.itemView.setOnClickListener(v -> onRowClicked(holder.getAdapterPosition()));
    }

    /**
     * Both the old and the new rows are rebound so that only one shows selected. For example, with
     * row 2 selected, a tap on row 5 rebinds rows 2 and 5; with -1 only the tapped row is rebound.
     */
    private void onRowClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            // NO_POSITION comes back for a holder whose row is being removed, so such taps are
            // dropped.
            return;
        }
        int previous = selectedPos;
        selectedPos = position;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onCountryClicked(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SelectionListener {
        void onCountryClicked(String countryCode);
    }

    static class CountryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView flag;

        CountryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name_countryItem);
            flag = itemView.findViewById(R.id.flag_countryItem);
        }
    }
}
