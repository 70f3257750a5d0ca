package customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.template.color.effects.R;

/**
 * Asks whether to leave the editor with unsaved changes. Leaving finishes the activity without
 * saving; staying only closes the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;

    public CustomDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unsaved_changes);
        findViewById(R.id.dialog_leave).setOnClickListener(this);
        findViewById(R.id.dialog_stay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_leave) {
            activity.finish();
        }
    }
}
