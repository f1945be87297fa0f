/*
 * Lets the user pick unpaid ticket orders from a list passed in the starting Intent and delete
 * them through a SOAP request. init drops orders with status 2 and binds the rest to
 * OrderDeleteAdapter, whose per-position map of check states drives both the select-all box and
 * the delete button. Pressing delete joins the chosen order numbers into orderDelStrbuf, which the
 * nested handler's getSoapData sends. On a "0" reply the activity returns RESULT_OK with the
 * selected positions and finishes; otherwise it shows a failure toast.
 */
package com.calnezo.order;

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
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketOrderEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeleteOrder extends Activity implements View.OnClickListener {
	
	private Context mContext;
	private ListView listView;
	private View btn_delete,btn_cancel;
	private CheckBox chb_all;
	private OrderDeleteAdapter adapter;
	private SoapDataHandler_DeleteOrder handler;
	private ArrayList<TicketOrderEntity> list;
	
	/**
	 * Semicolon-separated order numbers, rebuilt on each delete click and read by the handler's
	 * getSoapData.
	 */
	private StringBuffer orderDelStrbuf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_luggage_delete);
		init();
	}
	
	
	private void init(){
		mContext=this;
		((TextView)findViewById(R.id.title)).setText("删除");
		chb_all=findViewById(R.id.chb_all);
		listView=findViewById(R.id.list);
		btn_delete=findViewById(R.id.btn_delete);
		btn_cancel=findViewById(R.id.btn_cancel);
		btn_delete.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		list=getIntent().getParcelableArrayListExtra("key_data_object");
		if(list!=null){
			// Iterates over a copy so that removing from list does not break the loop with a
			// ConcurrentModificationException. Removal happens before the adapter is built, so
			// every adapter position indexes the filtered list.
			for(TicketOrderEntity ticket : new ArrayList<TicketOrderEntity>(list)){
			    //已支付的订单不能删除
				if(ticket.getOrderStatus()==2){
					list.remove(ticket);
				}
			}
			
			adapter=new OrderDeleteAdapter(list);
			listView.setAdapter(adapter);
		}
		chb_all.setOnClickListener(this);
		handler=new SoapDataHandler_DeleteOrder(this);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.chb_all:
			// The box has already toggled itself when this runs, so its new state decides whether
			// every row is checked or cleared and whether delete is enabled.
			if(chb_all.isChecked()){
				adapter.selecteAll();
				btn_delete.setEnabled(true);
			}
			else{
				adapter.disselectAll();
				btn_delete.setEnabled(false);
			}
			break;
		case R.id.btn_delete:
			 ArrayList<Integer> selected=adapter.getSelectedPosition();
			 orderDelStrbuf=new StringBuffer();
			 
			 int size=selected.size();
			 // Worked example: selected positions [0, 2] with order numbers A and C give "A;C",
			 // because the separator is added only between items. A null entry ends the click
			 // without sending anything.
			 for(int i=0;i<size;i++){
				 int postion=selected.get(i);
				 TicketOrderEntity ticket=list.get(postion);
				 if(ticket!=null){
					 orderDelStrbuf.append(ticket.getOrderNo());
					 if(i<size-1){
					     orderDelStrbuf.append(";");
					 }
				 }else{
					 return;
				 }
			 }
			 // getSoapData reads orderDelStrbuf, so the string must be complete before the request
			 // starts.
			 handler.process(true);
			break;
		case R.id.btn_cancel:
			this.finish();
			break;
		}
	}
	
	/**
	 * Adapter over the filtered orders that keeps one check state per row position in isSelected,
	 * apart from the recycled row views, so checks survive scrolling.
	 */
	private class OrderDeleteAdapter extends BaseAdapter{

		private LayoutInflater myInflater;
		private ArrayList<TicketOrderEntity> list;
		//记录checkbox的状态，是否被选中
		private Map<Integer,Boolean> isSelected;
		private ArrayList<Integer> isPaid;
		public OrderDeleteAdapter(ArrayList<TicketOrderEntity> list){
			this.list=list;
			
			this.myInflater=LayoutInflater.from(mContext);
			// Every position starts unchecked, and getSelectedPosition and refreshData rely on
			// each index from 0 to size-1 having an entry.
			isSelected=new HashMap<Integer, Boolean>(list.size());
			isPaid=new ArrayList<Integer>();
			for(int i=0;i<list.size();i++){
				isSelected.put(i,false);
			}
		}
		
		public void setOrderList(ArrayList<TicketOrderEntity> list){
			this.list=list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder viewholder=null;
				// Row views are reused. The holder caches the child views, and its listeners are
				// attached once and read the position stored in postion at click time.
				if(convertView==null){
					viewholder=new ViewHolder();
					convertView=myInflater.inflate(R.layout.order_list_delete_item,
							null);
					viewholder.container=convertView;
					viewholder.orderNumber=(TextView)convertView.findViewById(R.id.order_list_item_orderNumber);
					viewholder.leave_journey=(TextView)convertView.findViewById(R.id.order_list_item_leave_journey);
					viewholder.leave_departure_date=(TextView)convertView.findViewById(R.id.order_list_item_leave_date);
					viewholder.leave_departure_time=(TextView)convertView.findViewById(R.id.order_list_item_leave_departure_time);
					viewholder.leave_airline=(TextView)convertView.findViewById(R.id.order_list_item_leave_airline_name);
					viewholder.return_info_linearlayout=convertView.findViewById(R.id.order_list_item_return_ticket_info);
					viewholder.return_journey=(TextView)convertView.findViewById(R.id.order_list_item_return_journey);
					viewholder.return_departure_date=(TextView)convertView.findViewById(R.id.order_list_item_return_date);
					viewholder.return_departure_time=(TextView)convertView.findViewById(R.id.order_list_item_return_departure_time);
					viewholder.return_airline=(TextView)convertView.findViewById(R.id.order_list_item_return_airline_name);
					viewholder.selected=(CheckBox)convertView.findViewById(R.id.order_delete_chb_selected);
				    viewholder.status=(TextView)convertView.findViewById(R.id.order_delete_order_status);
					viewholder.setListener();
					
					convertView.setTag(viewholder);
				}
				else{
					viewholder=(ViewHolder)convertView.getTag();
				}
				
				final TicketOrderEntity order=list.get(position);
				viewholder.orderNumber.setText(order.getOrderNo());
				
				String st="";
				int statusCode=order.getOrderStatus();
				// Codes 1, 2, 3 and 5 each have their own label; any other value, such as 4, falls
				// to the default label.
				switch(statusCode){
				case 1:st="等待支付";break;
				case 2:st="已支付";break;
				case 3:st="已出票";break;
				case 5:st="已取消";break;
				default:st="已失效";break;
				}
				viewholder.status.setText(st);
				//去程信息
				final ArrayList<FlightTicket> tickets=order.getTicketInfos();
				// Assumes each order has at least one flight ticket, and treats the first as the
				// outbound leg.
				FlightTicket ft=tickets.get(0);
				//去程乘机人的航班信息
				viewholder.leave_airline.setText(ft.getCarrier()+ft.getFlightNo());
				viewholder.leave_journey.setText(ft.getBoardPointName()+"-"+ft.getOffPointName());
				viewholder.leave_departure_date.setText(ft.getDepartureDate());
				viewholder.leave_departure_time.setText(ft.getDepartureTime());
				//返程
				if(tickets.size()>=2){
					FlightTicket ft1=tickets.get(1);
					viewholder.return_info_linearlayout.setVisibility(View.VISIBLE);
					viewholder.return_airline.setText(ft1.getCarrier()+ft1.getFlightNo());
					viewholder.return_journey.setText(ft1.getBoardPointName()+"-"+ft1.getOffPointName());
					viewholder.return_departure_date.setText(ft1.getDepartureDate());
					viewholder.return_departure_time.setText(ft1.getDepartureTime());
				}else{
					viewholder.return_info_linearlayout.setVisibility(View.GONE);
				}
				// Restores the check from the map, since a recycled CheckBox still holds the state
				// of the row it last showed.
				viewholder.selected.setChecked(isSelected.get(position));
				
				// Updated on every bind so the holder's listeners write to the row now shown, not
				// the one the view was first created for.
				viewholder.postion=position;
				return convertView;
		}
		
		
		class ViewHolder{
			TextView orderNumber,status;
			TextView leave_journey,leave_departure_date,leave_departure_time,leave_airline;
			TextView return_journey,return_departure_date,return_departure_time,return_airline;
			CheckBox selected;
			View container;//view容器
			View return_info_linearlayout;
			int postion;
			private void setListener(){
				// A tap anywhere on the row toggles the box here. A tap on the box itself is
				// toggled by the widget, so that listener only records the result.
				container.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						selected.toggle();
						refreshData();
					}
				});
				selected.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						refreshData();
					}
				});
			}
			/**
			 * Stores this row's state, then recounts. Example with 3 rows: checking the third
			 * gives 3 of 3, so select-all is checked. Unchecking one gives 2, which keeps delete
			 * enabled but clears select-all. A count of 0 disables delete.
			 */
			private void refreshData(){
				isSelected.put(postion, selected.isChecked());
				int selectedCount=getSelectedPosition().size();
				if(selectedCount!=0){
					btn_delete.setEnabled(true);
					if(selectedCount==getCount()){
						chb_all.setChecked(true);
					}else{
						chb_all.setChecked(false);
					}
				}else{
					btn_delete.setEnabled(false);
					chb_all.setChecked(false);
				}
			}
		}
		
		//全选
		public void selecteAll(){
			for(int i=0;i<getCount();i++){
				isSelected.put(i, true);
			}
			notifyDataSetChanged();
		}
		
		//取消全选
		public void disselectAll(){
			for(int i=0;i<getCount();i++){
				isSelected.put(i, false);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Scans positions in ascending order, so the result is sorted. It feeds both the
		 * order-number string and the result Intent.
		 */
		public ArrayList<Integer> getSelectedPosition(){
			ArrayList<Integer> selectedPosition=new  ArrayList<Integer>();
			for(int i=0;i<getCount();i++){
				if(isSelected.get(i)){
					selectedPosition.add(i);
				}
			}
			return selectedPosition;
		}
	}
	
	private class SoapDataHandler_DeleteOrder extends SoapDataHandler_SingleRequest{

		String result;
		public SoapDataHandler_DeleteOrder(Context context) {
			super(context);
		}
	
		@Override
		public Map<String, Object> getSoapData(){
			// The two null arguments are passed as they stand; only the joined order numbers vary.
			return GetDataBySoap.DeleteOrder(null,null,orderDelStrbuf.toString());
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			// Keeps the parsed reply as text for onSoapDataSuccess; returning null passes no map
			// on.
			this.result=parserContent.toString();
			return null;
		}
		
		@Override
		protected void onSoapDataSuccess() {
			// Only the reply "0" counts as success.
			if(result.equals("0")){
				Toast.makeText(DeleteOrder.this,"删除成功", Toast.LENGTH_SHORT).show();
				// These positions index the filtered list shown here, and the caller receives them
				// under "deletearraylist".
				ArrayList<Integer> selected=adapter.getSelectedPosition();
	
				Bundle bundle=new Bundle();
				bundle.putIntegerArrayList("deletearraylist", selected);
				Intent intent=new Intent();
				intent.putExtras(bundle);
				DeleteOrder.this.setResult(RESULT_OK, intent);
				DeleteOrder.this.finish();
			}else{
				Toast.makeText(DeleteOrder.this,"删除失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
