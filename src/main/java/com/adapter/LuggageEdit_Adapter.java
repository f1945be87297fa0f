/*
 * Edits the goods list of one luggage in memory and writes it to the database only when
 * saveLuggage runs. The constructor loads the stored goods, or starts with an empty list when no
 * luggage name is given. addItem puts a new name at the top of the list. Each row has a check box
 * that shows its delete button, and that button removes the row using the position kept in the
 * row's ViewHolder.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.util.DataBaseHelper;
import com.util.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class LuggageEdit_Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The in-memory goods; additions and deletions change only this list until saveLuggage.
     */
    private List<GoodsInfo> listdata;
    private String mLuggageName;
    private ListView mListView;

    public LuggageEdit_Adapter(Context con, ListView listView, String luggageName) {
        mContext = con;
        mListView = listView;
        mLuggageName = luggageName;
        mInflater = LayoutInflater.from(con);
        // A null name starts an empty list, and that same null is later passed as the luggage name
        // in addItem.
        if (luggageName == null) {
            listdata = new ArrayList<GoodsInfo>();
        } else {
            DataBaseHelper dbh = new DataBaseHelper(con);
            listdata = dbh.getGoodsListByLuggageName(mLuggageName);
            dbh.close();
        }
    }

    /**
     * The duplicate check asks the database about goods stored under mLuggageName. On a match,
     * only the toast appears and the list is left unchanged.
     */
    public void addItem(String itemname) {
        DataBaseHelper dbh = new DataBaseHelper(mContext);
        boolean isGoodsExists = dbh.isGoodsNameExistsInLuggage(itemname, mLuggageName);
        dbh.close();
        if (isGoodsExists) {
            Toast.makeText(mContext, "该物品已经存在！", Toast.LENGTH_SHORT).show();
        } else {
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.setLuggageName(mLuggageName);
            goodsInfo.setGoodsName(itemname);
            goodsInfo.setSelected(false);
            // Index 0 puts the new item first, and setSelection(0) scrolls the list to it.
            listdata.add(0, goodsInfo);
            notifyDataSetChanged();
            mListView.setSelection(0);
        }
    }

    /**
     * Called from a row's delete button with the position stored when the row was bound; any index
     * outside 0 to size-1 throws.
     */
    private void deleteItem(int pos) {
        if (pos >= 0 && pos < listdata.size()) {
            listdata.remove(pos);
            notifyDataSetChanged();
        } else {
            throw new RuntimeException("delete a invalid position " + pos);
        }
    }

    /**
     * If newName already exists, its goods are cleared and its image is updated before the list is
     * written, so the stored goods end up matching listdata. Otherwise a new luggage is created.
     * Every item is set to newName first, so goods loaded under another name are written under the
     * new one.
     */
    public void saveLuggage(String newName, int imgResourceId) {
        DataBaseHelper dbh = new DataBaseHelper(mContext);
        if (dbh.isLuggageNameExists(newName)) {
            dbh.clearLuggage(newName);
            dbh.updateLuggage(newName, imgResourceId);
        } else {
            dbh.createLuggage(newName, imgResourceId);
        }
        for (GoodsInfo goodsInfo : listdata) {
            goodsInfo.setLuggageName(newName);
            dbh.addGoodsToLuggage(goodsInfo);
        }
        dbh.close();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_luggage_edit, null);
            holder.cb_indicate = (CheckBox) convertView.findViewById(R.id.indicate);
            holder.btn_delete = (Button) convertView.findViewById(R.id.delete);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // Listeners are attached once per inflated row. They read the holder's fields, so they
            // act on whichever item the row shows at the time of the click.
            holder.setListener();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unchecking fires the listener, which hides the delete button. The check state is not
        // stored per item, so every bound row starts unchecked with its button hidden.
        holder.cb_indicate.setChecked(false);
        holder.btn_delete.setVisibility(View.INVISIBLE);
        GoodsInfo goodsInfo = listdata.get(position);
        holder.name.setText(goodsInfo.getGoodsName());
        // Stored for the delete button's click, which happens after binding.
        holder.position = position;
        return convertView;
    }

    private class ViewHolder {
        private CheckBox cb_indicate;
        private Button btn_delete;
        private TextView name;
        private int position;

        private void setListener() {
            cb_indicate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        btn_delete.setVisibility(View.VISIBLE);
                    } else {
                        btn_delete.setVisibility(View.INVISIBLE);
                    }
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItem(position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
