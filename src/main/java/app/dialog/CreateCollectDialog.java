/*
 * Centered dialog that asks for a new menu name in an EditText. positive passes the raw text to
 * the CollectNameListener and closes, negative only closes, and cancel empties the field while
 * leaving the dialog open. dismiss hides the soft keyboard and clears focus before closing, then
 * forgets the listener.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.syrodor.mp3.player.musicfm.R;

public final class CreateCollectDialog extends BaseDialog {

    public EditText input;

    public CollectNameListener listener = null;

    public CreateCollectDialog(@NonNull Context context) {
        super(context);
    }

    public CreateCollectDialog setListener(CollectNameListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        try {
            // With no focused view, getCurrentFocus returns null and getWindowToken throws; the
            // catch below absorbs this so dismiss still closes the dialog.
            View view = getCurrentFocus();
            ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (input != null) input.clearFocus();
        super.dismiss();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_create);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        input = findViewById(R.id.editText);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text only; the dialog stays open.
                if (input != null){
                    input.setText("");
                }
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The text is passed unchecked and may be empty, so any check on the name is
                    // up to the listener.
                    listener.onConfirm(input.getText().toString());
                }
                dismiss();
            }
        });
    }

    public interface CollectNameListener{
        void onConfirm(String text);
    }
}
