/*
 * Lists the goods of one luggage with a check box each and writes every selection change to the
 * database at once. Goods names and their selected flags are kept in two parallel structures
 * indexed by position; the constructor or reloadData loads them. itemClick, selecteAll and
 * disselectAll change the flags and store them through DataBaseHelper.updateGoodsInLuggage. They
 * then report the total and selected counts to an optional OnItemSelectedCountChangedListener.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.util.DataBaseHelper;
import com.util.GoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LuggageManage_Adapter extends BaseAdapter {

    /**
     * Goods names in list order; index i matches key i in isSelected.
     */
    private List<String> mData = new ArrayList<String>();
    /**
     * Maps each position to its selected flag. Every position from 0 to mData.size()-1 must have a
     * key, because getView unboxes the value and a missing key throws.
     */
    private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Number of true flags. itemClick keeps it current only while a listener is set; setting a
     * listener recounts it from isSelected.
     */
    private int selectedCount = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mLuggageName;
    private OnItemSelectedCountChangedListener countChangedListener;

    public LuggageManage_Adapter(Context context, String luggageName) {
        mContext = context;
        mLuggageName = luggageName;
        mInflater = LayoutInflater.from(context);

        mData = new ArrayList<String>();
        isSelected = new HashMap<Integer, Boolean>();
        DataBaseHelper dbh = new DataBaseHelper(mContext);
        // An unknown luggage name leaves the list empty instead of reading any goods.
        if(dbh.isLuggageNameExists(mLuggageName)) {
            List<GoodsInfo> listdata = dbh.getGoodsListByLuggageName(mLuggageName);
            for (int i = 0; i < listdata.size(); i++) {
                GoodsInfo info = listdata.get(i);
                mData.add(info.getGoodsName());
                isSelected.put(i, info.isSelected());
            }
        }
        dbh.close();
    }

    /**
     * Recounts the flags and reports them at once, so the new listener starts with the current
     * state. For example, three goods with two selected give onSelectedItemChanged(3, 2). A null
     * listener throws at the report.
     */
    public void setItemSelectedCountChangedListener(OnItemSelectedCountChangedListener onItemSelectedCountChangedListener){
        countChangedListener = onItemSelectedCountChangedListener;

        selectedCount = 0;
        for (Iterator<Integer> iterator = isSelected.keySet().iterator(); iterator.hasNext(); ) {
            Integer key = iterator.next();
            if(isSelected.get(key)){
                selectedCount++;
            }
        }
        countChangedListener.onSelectedItemChanged(mData.size(), selectedCount);
    }

    /**
     * Unlike the constructor, this makes no existence check and reads the goods straight from the
     * database.
     */
    public void reloadData(String mLuggageName) {
        selectedCount = 0;

        mData.clear();
        isSelected.clear();

        this.mLuggageName = mLuggageName;

        DataBaseHelper dbh = new DataBaseHelper(mContext);
        List<GoodsInfo> listdata = dbh.getGoodsListByLuggageName(mLuggageName);
        for (int i = 0; i < listdata.size(); i++) {
            GoodsInfo info = listdata.get(i);
            mData.add(info.getGoodsName());
            isSelected.put(i, info.isSelected());
        }
        dbh.close();
        notifyDataSetChanged();

        if(countChangedListener!=null){
            // Calling the setter again recounts selectedCount from the fresh flags and reports the
            // new counts.
            setItemSelectedCountChangedListener(countChangedListener);
        }
    }

    /**
     * v must be the clicked row, because its own check box is toggled and read. The new state is
     * saved in memory and in the database before the count changes.
     */
    public void itemClick(View v, int position) {
        CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
        cb.toggle();
        isSelected.put(position, cb.isChecked());
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.setLuggageName(mLuggageName);
        goodsInfo.setGoodsName(mData.get(position));
        goodsInfo.setSelected(cb.isChecked());
        updateDB(goodsInfo);

        if(countChangedListener!=null){
            // The count moves one step from its previous value; with 2 selected, checking a row
            // gives 3.
            selectedCount = cb.isChecked() ? selectedCount+1 : selectedCount-1;
            countChangedListener.onSelectedItemChanged(mData.size(),selectedCount);
        }
    }

    private void updateDB(GoodsInfo goodsInfo){
        DataBaseHelper dbh = new DataBaseHelper(mContext);
        dbh.updateGoodsInLuggage(goodsInfo);
        dbh.close();
    }

    /**
     * One helper session covers all the rows and is closed after the last update.
     */
    private void updateDB(ArrayList<GoodsInfo> goodsInfos){
        DataBaseHelper dbh = new DataBaseHelper(mContext);
        for(GoodsInfo goodsInfo:goodsInfos){
            dbh.updateGoodsInLuggage(goodsInfo);
        }
        dbh.close();
    }

	/**
	 * Marks every position selected, writes all rows in one session, redraws the list, and reports
	 * a selected count equal to the total.
	 */
	public void selecteAll() {
		ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>(mData.size());
		for (int i = 0; i < this.getCount(); i++) {
			isSelected.put(i, true);

			GoodsInfo goodsInfo = new GoodsInfo();
			goodsInfo.setLuggageName(mLuggageName);
			goodsInfo.setGoodsName(mData.get(i));
			goodsInfo.setSelected(true);
			goodsList.add(goodsInfo);
		}
		updateDB(goodsList);
		this.notifyDataSetChanged();

		selectedCount = this.getCount();
		if (countChangedListener != null) {
			countChangedListener.onSelectedItemChanged(this.getCount(),
					this.getCount());
		}
	}



	/**
	 * Works like selecteAll with every flag set to false, and reports a selected count of 0.
	 */
	public void disselectAll() {
		ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>(mData.size());
		for (int i = 0; i < this.getCount(); i++) {
			isSelected.put(i, false);

			GoodsInfo goodsInfo = new GoodsInfo();
			goodsInfo.setLuggageName(mLuggageName);
			goodsInfo.setGoodsName(mData.get(i));
			goodsInfo.setSelected(false);
			goodsList.add(goodsInfo);
		}
		updateDB(goodsList);
		this.notifyDataSetChanged();

		selectedCount = 0;
		if (countChangedListener != null) {
			countChangedListener.onSelectedItemChanged(this.getCount(), 0);
		}
	}

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int location) {
        return mData.get(location);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_goods, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.cBox = (CheckBox) convertView.findViewById(R.id.cb);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position));
        // The check box is set from isSelected on every bind, so a reused row shows the flag of
        // its new item.
        holder.cBox.setChecked(isSelected.get(position));
        return convertView;
    }

    public final class ViewHolder {
        public TextView title;
        public CheckBox cBox;
    }

    /**
     * Called with the item total and the selected count after each change, and once when the
     * listener is registered.
     */
    public interface OnItemSelectedCountChangedListener {
        public void onSelectedItemChanged(int totalCount, int selectedCount);
    }
}
