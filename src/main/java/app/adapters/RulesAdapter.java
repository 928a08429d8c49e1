/*
 * Draws each string of a list as one rule row, in list order. The adapter keeps the given list
 * itself and has no setter or notify calls of its own, so it shows whatever the list holds when
 * rows are bound.
 */
package app.adapters;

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
 * Rows of the rules page, one rule text each.
 */
public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleHolder> {
    private final Context context;
    private final List<String> rules;

    public RulesAdapter(Context context, List<String> rules) {
        this.context = context;
        this.rules = rules;
    }

    @NonNull
    @Override
    public RuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_rule, parent, false);
        return new RuleHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RuleHolder holder, int position) {
        // Position maps directly to the list index; there are no headers or extra rows.
        holder.rule.setText(rules.get(position));
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    static class RuleHolder extends RecyclerView.ViewHolder {
        final TextView rule;

        RuleHolder(View itemView) {
            super(itemView);
            rule = itemView.findViewById(R.id.rule_item);
        }
    }
}
