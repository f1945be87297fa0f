/*
 * Lists recently used contacts read from DataBase_Recent_Contact and returns the tapped one to the
 * caller as a PhoneEntity under "key_data_object" with RESULT_OK. Each row also has a delete
 * control that removes that contact from both the database and the in-memory list, then refreshes
 * the adapter and asks ListView_Help to recompute the list height. The activity and the adapter
 * share the same entities list object.
 */
package com.calnezo.flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.util.ListView_Help;
import com.util.dal.DataBase_Recent_Contact;
import com.util.dal.PhoneEntity;

import java.util.ArrayList;

/**
 * 最近联系人选择
 */
public class Flight_Contact_Recent extends Head_Title_Activity {

	private ListView listView;
	private Context mContext;
	
	ArrayList<PhoneEntity> entities = new ArrayList<PhoneEntity>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_contact_recently);
		init();
	}
	
	private void init(){
		mContext = this;
		((TextView)findViewById(R.id.title)).setText("最近联系人");
		
		listView = (ListView)findViewById(R.id.listview);
		
		DataBase_Recent_Contact db = new DataBase_Recent_Contact(this);
		// The database helper is closed right after reading; from here on, the adapter works only
		// on the loaded list.
		entities = db.getContacts();
		db.close();
		
		PhoneAdapter adapter = new PhoneAdapter(entities, this, listView);
		listView.setAdapter(adapter);
		//	点击事件的传递
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				// getItemAtPosition goes through the adapter's getItem, so it returns the
				// PhoneEntity for that row.
				PhoneEntity entity = (PhoneEntity)adapter.getItemAtPosition(position);
				Intent data = new Intent();
				data.putExtra("key_data_object", entity);
				setResult(RESULT_OK, data);
				finish();
			}
			
		};
		listView.setOnItemClickListener(itemClickListener);
		
		setListener();
	}
	
	
	public class PhoneAdapter extends BaseAdapter{

		LayoutInflater inflater;
		ArrayList<PhoneEntity> listData;
		ListView listView;
		
		public PhoneAdapter(ArrayList<PhoneEntity> listdata, Context context, ListView listView){
			this.inflater = LayoutInflater.from(context);
			this.listData = listdata;
			this.listView = listView;
		}
		
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row gets its holder and its one delete listener here, and
			// reused rows keep both.
			if(convertView == null){
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.list_item_add_contact, null);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.number = (TextView)convertView.findViewById(R.id.number);
				holder.delete = convertView.findViewById(R.id.delete);
				
				holder.setListener();
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			PhoneEntity entity = listData.get(position);
			
			holder.name.setText(entity.getUserName());
			holder.number.setText(entity.getUserPhone());
			// The position must be rewritten on every bind, because a recycled row's single delete
			// listener reads it to find which contact to remove.
			holder.position = position;
			
			return convertView;
		}

		private class ViewHolder{
			
			TextView name, number;
			View delete;
			int position = 0;
			
			public void setListener(){
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The stored position indexes listData, which was loaded from the database
						// and is updated together with it on each delete.
						PhoneEntity entity = listData.get(position);
						//	remove
						DataBase_Recent_Contact db = new DataBase_Recent_Contact(mContext);
						db.removeContact(entity);
						db.close();
						
						// Removing by int index drops the element at that position;
						// notifyDataSetChanged then rebinds the visible rows so their holders get
						// the shifted positions.
						listData.remove(position);
						notifyDataSetChanged();
						ListView_Help.changeListViewHeight(listView);
					}
				});
			}
		}
	}
}
