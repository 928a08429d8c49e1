/*
 * Lets the user edit a Player's name while showing their country and profile image, and passes
 * country, profile, skip and continue choices to a NameSelectorListener. setPlayer also rebinds
 * the views, which exist only after onCreate. assignPlayer only stores the Player, which onCreate
 * then binds once the views are found. Continue validates the name, writes the trimmed value into
 * the Player and passes that same Player on. A text watcher keeps the "n/25" counter in step with
 * the field.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrenex.skipit.R;
import com.dalrenex.skipit.customView.CustomFontEditText;

import java.util.Objects;

import model.Player;

import app.match.CsvDataLoader;
import app.match.ImageLoader;
import app.match.ToastHelper;

public class NameSelectorDialog extends Dialog {
    private final Context context;
    private ImageView profileImage;
    private CustomFontEditText nameField;
    private TextView limitLabel;
    private TextView countryName;
    private ImageView countryFlag;
    private NameSelectorListener listener;
    private Player player;

    public NameSelectorDialog(Context c) {
        super(c, R.style.SlidingDialog);
        this.context = c;
    }

    /**
     * Blank or whitespace-only text shows the warning and fails. A null player fails without any
     * toast. Example: "  Ann  " passes, and "Ann" is stored as the name.
     */
    private boolean validateName() {
        if (Objects.requireNonNull(nameField.getText()).toString().trim().length() > 0) {
            // The length check uses the untrimmed text, so 26 characters that include spaces fail
            // and clear the field, even though the trimmed name would be shorter.
            if (nameField.getText().toString().length() > 25) {
                ToastHelper.getInstance().showCustom("Name can not be longer then 25 characters.", false);
                nameField.setText("");
                return false;
            } else {
                if (player == null) {
                    return false;
                }
                player.setN(nameField.getText().toString().trim());
                return true;
            }
        } else {
            ToastHelper.getInstance().showCustom(context.getString(R.string.nameFieldWarning), false);
            return false;
        }
    }

    /**
     * The listener is told only after validateName has written the name, so onContinue receives
     * the updated Player.
     */
    private void onContinueClick(View v) {
        if (validateName()) {
            if (listener != null) {
                listener.onContinue(player);
            }
        }
    }

    private void onSkipClick(View v) {
        if (listener != null) {
            listener.cancel();
        }
    }

    /**
     * Passes the Player on so a country picker can change it. The label and flag here refresh only
     * when setPlayer is called again.
     */
    private void onCountryClick(View v) {
        if (listener != null) {
            listener.onSelectCountry(player);
        }
    }

    private void onProfileClick(View v) {
        if (listener != null) {
            listener.onProfileClick(player);
        }
    }

    /**
     * A null player leaves the views as laid out. Otherwise getN must be non-null, because its
     * length is read for the counter.
     */
    private void bindPlayer(Player p) {
        if (p != null) {
            // The 25-character filter is installed before setText, so the filter applies to the
            // bound name too.
            nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            limitLabel.setText(p.getN().length() + "/25");
            nameField.setText(p.getN());
            // Puts the cursor at the end of the bound name.
            nameField.setSelection(Objects.requireNonNull(nameField.getText()).length());
            if (p.getC() != null && !p.getC().isEmpty()) {
                // Falls back to showing the raw code when the loader has no entry for it, for
                // example while its data is still empty.
                CharSequence name = CsvDataLoader.getInstance().getData().get(p.getC());
                if (name == null) {
                    name = p.getC();
                }
                countryName.setText(name);
                int resId = ImageLoader.getFlagResource(context, p.getC());
                // A resource id of 0 or less counts as no flag, and the flag image is hidden.
                if (resId > 0) {
                    countryFlag.setVisibility(View.VISIBLE);
                    countryFlag.setImageResource(resId);
                } else {
                    countryFlag.setVisibility(View.GONE);
                }
            } else {
                countryFlag.setVisibility(View.GONE);
                countryName.setText(R.string.selectCountry);
            }
            ImageLoader.load(context, profileImage, p.getA());
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
        bindPlayer(player);
    }

    public void setListener(NameSelectorListener listener) {
        this.listener = listener;
    }

    public void assignPlayer(Player player) {
        this.player = player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_selector);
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
        profileImage = findViewById(R.id.profileImage);
        nameField = findViewById(R.id.nameEditText);
        countryName = findViewById(R.id.countrySelector_nameSelector);
        countryFlag = findViewById(R.id.flag_nameSelector);
        limitLabel = findViewById(R.id.limitOfCharacter);
        nameField.addTextChangedListener(new NameTextWatcher(this));
        Button yesButton = findViewById(R.id.call_continue);
        yesButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        yesButton.setOnClickListener(this::onContinueClick);
        findViewById(R.id.call_skip).setOnClickListener(this::onSkipClick);
        findViewById(R.id.countryParent).setOnClickListener(this::onCountryClick);
        profileImage.setOnClickListener(this::onProfileClick);
        bindPlayer(player);
    }

    public interface NameSelectorListener {
        void onSelectCountry(Player p);

        void cancel();

        void onContinue(Player p);

        void onProfileClick(Player p);
    }

    static class NameTextWatcher implements TextWatcher {
        final NameSelectorDialog dialog;

        NameTextWatcher(NameSelectorDialog d) {
            this.dialog = d;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole current text, so the counter shows its total length; for example,
            // "Ann" gives "3/25".
            dialog.limitLabel.setText(s.length() + "/25");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
