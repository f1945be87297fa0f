/*
 * Dialog that lists PositionEntity items by their type name, each shown with the same icon. A tap
 * hands the matching entity to the subclass through onPositionEntityClick. The list passed to the
 * constructor is kept as a field and supplies both the labels and the entity for each tap.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.SimpleList_Adapter;
import com.calnezo.poa.R;
import com.xml.entity.PositionEntity;

import java.util.ArrayList;

public abstract class Dialog_Store_List extends Dialog {

    private ListView listView;
    private ArrayList<PositionEntity> entities;
    private SimpleList_Adapter adapter;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes entities directly, which matches because titles were built
            // from the list in the same order.
            onPositionEntityClick(entities.get(position));
        }
    };

    public Dialog_Store_List(Context context, ArrayList<PositionEntity> entities) {
        super(context);
        this.entities = entities;

        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_airport_store_list, null);
        setContentView(inflate);

        listView = (ListView) inflate.findViewById(R.id.list);

        // Labels and icons are copied into arrays once, at construction.
        String[] titles = new String[entities.size()];
        int[] icons = new int[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            titles[i] = entities.get(i).getType_name();
            icons[i] = R.drawable.icon;
        }
        adapter = new SimpleList_Adapter(context, icons, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The subclass handles the tap; the dialog itself does not dismiss on click.
     */
    public abstract void onPositionEntityClick(PositionEntity entity);

}
