/*
 * Lets the user tick subscribed flights loaded from the local subscription table and remove them
 * in one batch. The adapter keeps a map from list position to ticked state, and the row
 * checkboxes, the select-all box and the delete button are all kept in step with it. Pressing
 * delete turns the ticked positions into JSON items holding a subscription ID and a date, and
 * passes them to a single-request SOAP handler. On a reply of "0" the handler removes the same
 * entities from the local table, broadcasts a change and closes with RESULT_OK.
 */
package com.calnezo.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Subscribe_Flight;
import com.xml.entity.FlightEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是订阅航班的批量删除
 * */
public class FlightDelete extends Activity {
	/**
	 * Select-all box; refreshData checks it when every row is ticked and clears it otherwise.
	 */
	private CheckBox chb_all;
	private ListView listView;
	/**
	 * Enabled only while at least one row is ticked, as set by the select-all listener and by
	 * refreshData.
	 */
	private View btn_delete;
	private View btn_cancel;
	private FlightDeleteAdapter adapter = null;

	private Context mContext;
	/**
	 * Created once in init and reused for every delete press; setDeleteIds must be called before
	 * process.
	 */
	private SoapDataHandler_DeleteSubscribeFlight deleteHandler;
	
//	数据库中所有订阅的航班
	private ArrayList<FlightEntity> recordList;
//	需要删除的航班
	private ArrayList<FlightEntity> deleteList = new ArrayList<FlightEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_luggage_delete);
		init();
	}

	private void init() {
		mContext = this;
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("删除");

		chb_all = (CheckBox) findViewById(R.id.chb_all);
		listView = (ListView) findViewById(R.id.list);
		btn_delete = findViewById(R.id.btn_delete);
		btn_cancel = findViewById(R.id.btn_cancel);

//		1.查询出订阅的航班数据库中所有记录并赋值给recordList
		DataBase_Subscribe_Flight db = new DataBase_Subscribe_Flight(mContext);
		// Read once; the adapter receives this same list, so the positions it reports index
		// recordList directly in the delete listener.
		recordList = db.getFlightListRecord();
		db.close();
		
//		2.将recordList赋值给适配器
		adapter = new FlightDeleteAdapter(recordList);
		listView.setAdapter(adapter);

		deleteHandler = new SoapDataHandler_DeleteSubscribeFlight(this);
		
		setListener();
	}

	private void setListener() {
		chb_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state when the click listener runs, so ticking
				// marks every row and unticking clears them all.
				if (chb_all.isChecked()) {
					adapter.selecteAll();
					btn_delete.setEnabled(true);
				} else {
					adapter.disselectAll();
					btn_delete.setEnabled(false);
				}
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//				将需要删除的 Subscribe ID 整理成数组串
				ArrayList<Integer> selected = adapter.getSelectedPosition();
				// Each ticked position yields one JSON object with the subscription ID and the
				// date, with every slash replaced by a dash.
				ArrayList<JSONObject> array = new ArrayList<JSONObject>(selected.size());
				// Rebuilt on every press so that after a successful reply only the entities sent
				// in this request are removed locally.
				deleteList.clear();
				
				for (Integer position : selected) {
					JSONObject jsonObject = new JSONObject();
					FlightEntity entity = recordList.get(position);
					try {
						jsonObject.put("ID", entity.getSubID());
						jsonObject.put("Date", entity.getDate().replace(
								"/", "-"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					array.add(jsonObject);
					
//					保存需要删除的
					deleteList.add(entity);
				}
				// The list is stored first because getSoapData reads it when process runs.
				deleteHandler.setDeleteIds(array);
				deleteHandler.process(true);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// ListView 适配器
	private class FlightDeleteAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<FlightEntity> listData;

		// 用来控制CheckBox的选中状况
		private Map<Integer, Boolean> isSelected;

		/**
		 * Every position starts unticked; the map is keyed by list position, so it matches
		 * listData only while that list keeps its order and size.
		 */
		public FlightDeleteAdapter(ArrayList<FlightEntity> listData) {
			super();
			inflater = LayoutInflater.from(mContext);
			this.listData = listData;
			isSelected = new HashMap<Integer, Boolean>(listData.size());
			for (int i = 0; i < listData.size(); i++)
				isSelected.put(i, false);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder and its listeners are created only for a new view,
			// while the text, the checkbox state and the stored position are rebound on every
			// call.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_flight_delete, null);
				holder.container = convertView;
				holder.no = (TextView) convertView.findViewById(R.id.txt_no);
				holder.date = (TextView) convertView
						.findViewById(R.id.txt_date);

				holder.selected = (CheckBox) convertView
						.findViewById(R.id.chb_selected);

				holder.setListener();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FlightEntity entity = listData.get(position);
			holder.no.setText(entity.getNo());
			holder.date.setText(entity.getDate());

			// The tick comes from the map rather than the recycled view, so a reused row does not
			// carry over a previous row's state.
			holder.selected.setChecked(isSelected.get(position));
			// The listeners set up once read this field, so it must be refreshed whenever the view
			// is bound to another position.
			holder.postion = position;

			return convertView;
		}

		private class ViewHolder {
			View container;

			TextView no;
			TextView date;

			CheckBox selected;

			int postion;

			private void setListener() {
				// A tap anywhere on the row flips the checkbox in code, which does not fire the
				// checkbox's own click listener, so the map is updated here.
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selected.toggle();
						refreshData();
					}
				});
				// A direct tap on the checkbox has already flipped it before this listener runs,
				// so only the map needs updating.
				selected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshData();
					}
				});
			}

			/**
			 * Writes this row's state into the map, then recounts all ticks: none disables delete
			 * and clears select-all, and a full count checks select-all. With 3 rows and 2 ticked,
			 * delete is enabled and select-all is cleared.
			 */
			private void refreshData() {
				isSelected.put(postion, selected.isChecked());

				int selectedCount = getSelectedPosition().size();
				// 判断是否要将删除按钮设置成enable，并同步全选框
				if (selectedCount != 0) {
					btn_delete.setEnabled(true);

					if (selectedCount == getCount()) {
						chb_all.setChecked(true);
					} else {
						chb_all.setChecked(false);
					}
				} else {
					btn_delete.setEnabled(false);

					chb_all.setChecked(false);
				}
			}
		}

		/**
		 * notifyDataSetChanged makes the visible rows rebind their checkboxes from the map.
		 */
		public void selecteAll() {
			for (int i = 0; i < getCount(); i++) {
				isSelected.put(i, true);
			}
			notifyDataSetChanged();
		}

		public void disselectAll() {
			for (int i = 0; i < getCount(); i++) {
				isSelected.put(i, false);
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns the ticked positions in ascending order, or an empty list if none are ticked.
		 */
		public ArrayList<Integer> getSelectedPosition() {
			ArrayList<Integer> selectedPosition = new ArrayList<Integer>();
			for (int i = 0; i < getCount(); i++) {
				if (isSelected.get(i).booleanValue())
					selectedPosition.add(i);
			}

			return selectedPosition;
		}
	}
	
	/**
	 * Sends the batch cancel request and keeps the parsed reply as text for onSoapDataSuccess.
	 */
	private class SoapDataHandler_DeleteSubscribeFlight extends
			SoapDataHandler_SingleRequest {
		ArrayList<JSONObject> jsonObjects;
		String result;

		public SoapDataHandler_DeleteSubscribeFlight(Context context) {
			super(context);
		}

		public void setDeleteIds(ArrayList<JSONObject> ids) {
			this.jsonObjects = ids;
		}

		@Override
		public Map<String, Object> getSoapData() {
			// ArrayList.toString puts each JSONObject's JSON text inside brackets, separated by
			// commas, so the request carries an array-shaped string such as [{"ID":...}, {...}].
			return GetDataBySoap.CancelSubFlight(jsonObjects.toString());
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			result = parserContent.toString();
			// Nothing is returned; the reply is read only through the result field.
			return null;
		}

		@Override
		protected void onSoapDataSuccess() {
			// Only a reply of exactly "0" counts as success; any other text shows a failure toast
			// and leaves the local table and the screen as they were.
			if (result.equals("0")) {
				Toast.makeText(FlightDelete.this, "删除成功", Toast.LENGTH_SHORT)
						.show();

				// 删除成功之后到从数据库中删除该航空订阅数据
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK);
				// finish only asks the activity to close, so the local deletion and the broadcast
				// below still run in this call.
				finish();
				
				DataBase_Subscribe_Flight dbf = new DataBase_Subscribe_Flight(
						mContext);
				dbf.deleteSubscribeFlight(deleteList);
				dbf.close();

				// Receivers registered for this action can reload their subscription lists.
				Intent subscribe_change = new Intent(
						"filter_flight_subscribe_changed");
				sendBroadcast(subscribe_change);
			} else {
				Toast.makeText(FlightDelete.this, "删除失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
