/*
 * A general message dialog. Its title, body, button text and the visibility of its button and
 * close icon are stored by setters and applied in onCreate. The body comes from the constructor's
 * resource id when it is 0 or more, otherwise from setMessage, and only setMessage also updates a
 * view that already exists. Close cancels and then notifies onCancel. Back calls onCancel instead
 * of the default cancel when a listener exists. The main button only notifies onButtonClick.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.skipit.R;

public class MessageDialog extends Dialog {

    /**
     * Any negative value means no resource, so the text from setMessage is shown instead.
     */
    private  final int messageResId;
    private MessageListener listener;
    private boolean buttonHidden;
    private CharSequence message;
    private String buttonText;
    private String title;
    private boolean closeVisible;
    private TextView messageView;

    public MessageDialog(Context c, int resId) {
        super(c, R.style.SlidingDialog);
        this.messageResId = resId;
    }



    /**
     * The dialog is cancelled before the listener hears of it, so the listener sees an
     * already-closing dialog.
     */
    private void onCloseClick(View v) {
        cancel();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onButtonClick(View v) {
        if (this.listener != null) {
            this.listener.onButtonClick();
        }
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;

    }

    public void setButtonHidden(boolean buttonHidden) {
        this.buttonHidden = buttonHidden;
    }

    /**
     * Before onCreate, messageView is null, so only the field is stored and onCreate shows it
     * later. After onCreate the view updates at once. A resource id of 0 or more still takes
     * precedence at creation time.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    @Override
    public void onBackPressed() {
        // With a listener set, back does not close the dialog; the listener decides what happens.
        if(listener!=null) {
            listener.onCancel();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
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
        messageView = findViewById(R.id.text_messageDialog);
        ((TextView) findViewById(R.id.title_messageDialog)).setText(title);
        View closeButton=findViewById(R.id.close_messageDialog);
        Button button = findViewById(R.id.button_messageDialog);
        button.setText(buttonText);
        closeButton.setOnClickListener(this::onCloseClick);
        button.setOnClickListener(this::onButtonClick);
        if(closeVisible){
            closeButton.setVisibility(View.VISIBLE);
        }else{
            closeButton.setVisibility(View.GONE);
        }
        if (buttonHidden) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        // Example: new MessageDialog(c, -1) followed by setMessage("Hi") shows "Hi", while any id
        // of 0 or more is shown in place of the stored message.
        if (messageResId > -1) {
            messageView.setText(messageResId);
        }else if (message != null) {
            messageView.setText(message);
        }
    }

    public interface MessageListener {
        void onCancel();
        void onButtonClick();
    }
}
