package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

/**
 * A list of choices at the bottom of the screen, the current one checked; picking one tells the
 * listener its position.
 */
public class BottomSettingSelectDialog extends Dialog {

    public interface OnSelectListener {
        void onSelect(BottomSettingSelectDialog selectDialog, List list, int selectPos);
    }

    public final List<String> items;
    public final ListView listView;

    /**
     * selected is the position of the current choice, -1 for none.
     */
    public BottomSettingSelectDialog(Context context, OnSelectListener listener, int selected, String... items) {
        super(context);
        this.items = Arrays.asList(items);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, this.items));
        if (selected >= 0 && selected < items.length) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onSelect(this, this.items, position));
        setContentView(listView);
    }

    public void showDialog() {
        show();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
