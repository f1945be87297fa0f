/*
 * Lets the user pick one entry of the query type named in the intent and hands it back to the
 * caller as the "key_data_object" result. Entries come from the local cache opened through
 * SoapDataHandler_FocusList, or from a request whose callbacks feed the same setListAdapter when
 * the cache is expired, empty or too small. setListAdapter drops entries already chosen (for some
 * types) and wires the search box to a filterable list. It then builds either an index bar with a
 * grouped list, sorted on a worker thread and shown through a Handler, or a flat list with
 * duplicate names removed. nameGroup, indexList, listData and indexPositionMap are filled in that
 * order; the index bar clicks and the adapter read them.
 */
package com.beldania;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.SearchAapter;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_FocusList;
import com.util.DataBaseHelper;
import com.util.dal.DataBase_Focus_Interface;
import com.xml.entity.AirportNameCode;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 索引列表
 */
public class Index_Retrieve_Activity extends Head_Title_Activity {
	private Context mContext;
	private LayoutInflater inflater;
	private TextView title;
	private EditText searchFilter;
	private View selected_layout;
	private ListView filterList,listView;
	private LinearLayout index_layout; //索引栏的layout
	private SoapDataHandler_FocusList soapdata_getList;
	private int query_type; //查询的类型
	
	/**
	 * Groups entries by group name, or by first pinyin character when there is none; the insertion
	 * order matters only until indexList is sorted.
	 */
	private LinkedHashMap<String,ArrayList<ThreeNodeEntity>> nameGroup = new LinkedHashMap<String, ArrayList<ThreeNodeEntity>>();
	/**
	 * Index keys in display order: sorted, then any key longer than one character moved first, and
	 * for airports the recent-history key put before that.
	 */
	private ArrayList<String> indexList = new ArrayList<String>(); //索引列表
	/**
	 * Flat rows built by sortData: one header row per index key followed by that group's entries,
	 * each row's position equal to its list index.
	 */
	private ArrayList<ListElement> listData = new ArrayList<ListElement>(); 
	/**
	 * Uppercase index label to the list position of its header row, used by index bar clicks to
	 * scroll the list.
	 */
	private HashMap<String,Integer> indexPositionMap = new HashMap<String, Integer>();
    /**
     * Short names from the caller's "key_data_object" list; matching entries are removed for some
     * types in setListAdapter.
     */
    private HashSet<String> nameAlreadySlected ; //已经选中的不能再被选中
    
    private SearchAapter searchAapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_list);
		init();
	}
	
	private void init(){
		mContext=this;
		inflater=LayoutInflater.from(this);
		title=(TextView)findViewById(R.id.title);
		selected_layout=findViewById(R.id.select_layout);
		listView=(ListView)findViewById(R.id.list);
		index_layout=(LinearLayout)findViewById(R.id.index_layout);    
		searchFilter=(EditText)findViewById(R.id.search);
		filterList=(ListView)findViewById(R.id.filter_list);
		
		setListener();
		
		query_type=getIntent().getIntExtra("bundle_key_type",0);
		title.setText(SoapDataHandler_FocusList.getNameByType(query_type));
		
		@SuppressWarnings("unchecked")
		ArrayList<String> focusList=(ArrayList<String>) getIntent().getSerializableExtra("key_data_object");
		// A missing extra is treated as nothing chosen, so no entries are removed later.
		if(focusList==null) focusList=new ArrayList<String>();
		nameAlreadySlected=new HashSet<String>(focusList.size());
		for(String nameShor:focusList){
			nameAlreadySlected.add(nameShor);
		}
		DataBase_Focus_Interface database=SoapDataHandler_FocusList.openDataBase(this,query_type);
		// An expired cache is always fetched again with OPERATE_UPDATE. The database is closed only
		// after the request has been started.
		if(database.isExpire()){  //本地数据库失效
			initHandler(SoapDataHandler_FocusList.OPERATE_UPDATE);
			soapdata_getList.process(true);
			database.close();
		}else{
			// The cached list is read before the database is closed and then used on its own.
			ArrayList<ThreeNodeEntity> localData=(ArrayList<ThreeNodeEntity>) database.getList();
			database.close();
			// A null or empty cache is fetched with OPERATE_INSERT instead.
			if(localData==null||localData.size()==0){
				initHandler(SoapDataHandler_FocusList.OPERATE_INSERT);
				soapdata_getList.process(true);
			}else{
				// For types 8 and 4, fewer than 10 cached rows also causes a fetch with OPERATE_UPDATE
				// instead of using the cache.
				if(query_type==SoapDataHandler_FocusList.TYPE_LOCATION||query_type==SoapDataHandler_FocusList.TYPE_WEATHER){  //本地数据过少时重新获取
					if(localData.size()<10){
						initHandler(SoapDataHandler_FocusList.OPERATE_UPDATE);
						soapdata_getList.process(true);
					}else{
						setListAdapter(localData);
					}
				}else{
					setListAdapter(localData);
				}
			}
		}
	}
	
	/**
	 * 初始化线程解析类
	 * @param operate  数据库操作类型
	 */
	private void initHandler(final int operate){
		// Both callbacks, grouped or not, go to setListAdapter, so fetched data takes the same
		// path as cached data; this must be assigned before process(true) is called on
		// soapdata_getList.
		soapdata_getList=new SoapDataHandler_FocusList(Index_Retrieve_Activity.this,query_type,operate){ 
			@Override
			protected void handleDataWithoutGroup(
					ArrayList<ThreeNodeEntity> realData) {
				setListAdapter(realData);
			}
			@Override
			protected void handleDataWithGroup(
					ArrayList<ThreeNodeEntity> realData) {
				setListAdapter(realData);
			}
		};
	}
	
	/**
	 * 使列表显示列表
	 */
	private void setListAdapter(ArrayList<ThreeNodeEntity> realData){
		/**
		 * 已经选中的不应该出现在选择列表中
		 */
		if(query_type==SoapDataHandler_FocusList.TYPE_LUGGAGE||query_type==SoapDataHandler_FocusList.TYPE_TRAFFIC||query_type==SoapDataHandler_FocusList.TYPE_BUS||query_type==SoapDataHandler_FocusList.TYPE_TAXI||query_type==SoapDataHandler_FocusList.TYPE_WEATHER||query_type==SoapDataHandler_FocusList.TYPE_AIRLINE||query_type==SoapDataHandler_FocusList.TYPE_HOTLINE){
			// Removes in place and advances i only when the entry is kept, so the entry shifted
			// into slot i is checked too: for [A,B,C] with A and B chosen, A goes at i=0, then B
			// (now at 0), and C stays. The caller's list itself is shortened.
			for(int i=0;i<realData.size();){
				if(nameAlreadySlected.contains(realData.get(i).getNameShort())){
					realData.remove(i);
				}else{
					i++;
				}
			}
		}
		// Built after the removal above, so search results also leave out entries already chosen.
		searchAapter=new SearchAapter(Index_Retrieve_Activity.this,realData);
		filterList.setAdapter(searchAapter);
		filterList.setOnItemClickListener(filterItemClickListener);
		searchFilter.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing shows the filter list in place of the selection layout and re-filters on
				// each change; clearing the text swaps them back.
				if(s.length()>0){
					if(!filterList.isShown()){
						filterList.setVisibility(View.VISIBLE);
						selected_layout.setVisibility(View.GONE);
					}
					searchAapter.getFilter().filter(s);
				}else{
					filterList.setVisibility(View.GONE);
					selected_layout.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		/**
		 * 按分组名(或首字母)分组，多组
		 */
		if(query_type==SoapDataHandler_FocusList.TYPE_WEATHER||query_type==SoapDataHandler_FocusList.TYPE_TAXI||query_type==SoapDataHandler_FocusList.TYPE_HOTLINE||query_type==SoapDataHandler_FocusList.TYPE_LOCATION||query_type==SoapDataHandler_FocusList.TYPE_AIRPORT||query_type==SoapDataHandler_FocusList.TYPE_WORLD_COUNTRY){
			for(ThreeNodeEntity entity:realData){
				String index=entity.getGroupName();
				// With no group name, e.g. pinyin "beijing" puts the entry under "b".
				if(index==null||index.equals("")) index=entity.getPinyin().substring(0, 1);  //如果分组名为空,则取拼音的第一个字符
				ArrayList<ThreeNodeEntity> groupData=nameGroup.get(index);
				if(groupData==null){
					groupData=new ArrayList<ThreeNodeEntity>();
					nameGroup.put(index, groupData);
				}
				groupData.add(entity);
			}
			Set<String> indexSet=nameGroup.keySet();
			String hotIndexName="";  //热门Index
			// A key longer than one character is taken as the hot group; if there are several, the
			// last one seen wins. With none, hotIndexName stays empty, indexOf gives -1 and the
			// order is left as sorted.
			for(String indexName:indexSet){
				if(indexName.length()!=1) hotIndexName=indexName;
				indexList.add(indexName);
			}
			Collections.sort(indexList);
			/**
			 * 热门放在首位
			 */
			int hotPosition=indexList.indexOf(hotIndexName);
			if(hotPosition!=-1){
				indexList.remove(hotPosition);
				indexList.add(0, hotIndexName);
			}
			
			/**
			 * 增加最近历史
			 */
			if(query_type==SoapDataHandler_FocusList.TYPE_AIRPORT){
				DataBaseHelper dbh= new DataBaseHelper(mContext);
				ArrayList<ThreeNodeEntity> recentData=dbh.getFlightHistoryPorts();
				dbh.close();
				if(recentData.size()!=0){
					String recentIndex=recentData.get(0).getGroupName();
					indexList.add(0, recentIndex);
					nameGroup.put(recentIndex, recentData);
				}
			}
			
			// The index bar is built right away, while listData and indexPositionMap are filled
			// later on a worker thread.
			createIndexLayout();
			createListData();
		}else{
			/**
			 * 去除名称重复的项
			 */
			HashSet<String> nameSet=new HashSet<String>();
			// Keeps the first entry of each name and removes later ones in place, with the same
			// index handling as above.
			for(int i=0;i<realData.size();){
				if(nameSet.contains(realData.get(i).getName())){
					realData.remove(i);
				}else{
					nameSet.add(realData.get(i).getName());
					i++;
				}
			}
			SearchAapter selected_adpter=new SearchAapter(this,realData);
			listView.setAdapter(selected_adpter);
			// Rows here are ThreeNodeEntity objects, so the filter-list listener can return them
			// as they are.
			listView.setOnItemClickListener(filterItemClickListener);
		}
	}
	
	/**
	 * 动态创建索引Layout
	 */
	private void createIndexLayout(){
		// With both sizes MATCH_PARENT and weight 1.0, each label takes an equal share of the
		// index bar.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		for(String index:indexList){
			TextView tv=(TextView)inflater.inflate(R.layout.list_item_index,null);
			// Upper case matches the keys sortData stores in indexPositionMap, so the clicked
			// label's text finds its header.
			tv.setText(index.toUpperCase());
			index_layout.addView(tv,layoutParams);
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String index=((TextView)v).getText().toString();
					int listPosition=indexPositionMap.get(index);
					listView.setSelection(listPosition);
				}
			});
		}
	}
	
	/**
	 * 设置动态Index List的显示
	 */
	private void createListData(){
		// Built on the calling thread, so handleMessage runs there and may touch the ListView
		// after the worker has finished sortData.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				IndexAdapter adapter=new IndexAdapter(listData);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(selectedItemClickListener);

			}
		};
		/**
		 * 使用线程进行排序处理
		 */
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Sorting and row building run off the UI thread; the message's what value is not
				// read, it only signals completion.
				sortData();
				handler.sendEmptyMessage(1);
			}
		}).start();
		
	}
	
	/**
	 * 排序数据
	 */
	private void sortData(){
		// count numbers rows across all groups, headers included.
		ThreeNodeComparator comparator=new ThreeNodeComparator();
		int count=0;
		for(String index:indexList){
			ArrayList<ThreeNodeEntity> arrayList=nameGroup.get(index);
			// Only one-character groups are sorted by short pinyin; longer keys such as the hot or
			// recent group keep the order they arrived in.
			if(index.length()==1) Collections.sort(arrayList, comparator);
			ListElement element=new ListElement();
			element.content=index.toUpperCase();
			element.isIndex=true;
			// Example: group "a" with two entries and "b" with one give rows 0 header A, 1 and 2
			// entries, 3 header B, 4 entry, and map {A:0, B:3}.
			element.position=count++;
			listData.add(element);
			
			indexPositionMap.put(index.toUpperCase(), element.position);
			for(ThreeNodeEntity entity:arrayList){
				ListElement groupElement=new ListElement();
				groupElement.content=entity.getNameShort();
				groupElement.isIndex=false;
				groupElement.position=count++;
				groupElement.entity=entity;
				listData.add(groupElement);
			}
		}
	}
	
	/**
	 * Items of the filter list and the flat list are ThreeNodeEntity; the tapped one becomes the
	 * result and the screen closes.
	 */
	AdapterView.OnItemClickListener filterItemClickListener=new AdapterView.OnItemClickListener(){  //查询尚未选中数据项的监听器
		@Override
		public void onItemClick(AdapterView<?> adpter, View v, int position, long id) {
			ThreeNodeEntity nodeEntity=(ThreeNodeEntity)adpter.getItemAtPosition(position);
			Intent intent =new Intent();
			intent.putExtra("key_data_object", nodeEntity);
			setResult(RESULT_OK,intent);
			finish();
		}
	};
	
	
	/**
	 * 索引列表的监听器
	 */
	AdapterView.OnItemClickListener selectedItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adpter, View view, int position,long id) {
			ListElement element=(ListElement)adpter.getItemAtPosition(position);
			// Header rows are ignored on tap.
			if(!element.isIndex){
				ThreeNodeEntity nodeEntity=element.entity;
				Intent intent= new Intent();
				intent.putExtra("key_data_object", nodeEntity);
				setResult(RESULT_OK,intent);
				finish();
				// finish() only schedules closing, so the history insert still runs; the cast
				// expects airport entries to be AirportNameCode.
				if(query_type==SoapDataHandler_FocusList.TYPE_AIRPORT){
					DataBaseHelper dbh=new DataBaseHelper(mContext);
					dbh.insertFlightPortHistory((AirportNameCode)element.entity);
					dbh.close();
				}
			}
		}
	};
	
	/**
	 * 索引列表中的元素
	 */
	private class ListElement{
		private String content;
		private boolean isIndex;
		private int position;
		private ThreeNodeEntity entity;
	}
	/**
	 * 索引列表的数据适配器
	 */
	private class IndexAdapter extends BaseAdapter{
		
		private ArrayList<ListElement> listdata;

		public IndexAdapter(ArrayList<ListElement> listdata) {
			this.listdata = listdata;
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
			ViewHolder holder=null;
			// Inflates a row only when none is offered for reuse and keeps its TextView in the tag
			// to skip later lookups.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.list_item_index_item, null);
				holder.name=(TextView)convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			ListElement element=listData.get(position);
			holder.name.setText(element.content);
			// Headers get an opaque grey background; entries are reset to transparent because a
			// reused row may have been a header.
			if(element.isIndex){
				holder.name.setBackgroundColor(0xff999999);
			}else{
				holder.name.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView name;
		}
		
	}
	/**
	 * 排序比较器,根据拼音简写排序
	 */
	private class ThreeNodeComparator implements Comparator<ThreeNodeEntity>{
		@Override
		public int compare(ThreeNodeEntity arg0, ThreeNodeEntity arg1) {
			// Orders by short pinyin using String.compareTo, which is case-sensitive and character
			// by character.
			return (arg0.getPinyinShort()).compareTo(arg1.getPinyinShort());
		}
	}
}
