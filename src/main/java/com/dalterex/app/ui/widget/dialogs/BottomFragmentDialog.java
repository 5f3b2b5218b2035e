package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * A dialog at the bottom of the screen, as wide as the screen; subclasses give its content.
 */
public class BottomFragmentDialog extends Dialog {

    public BottomFragmentDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        show();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
