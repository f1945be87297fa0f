/*
 * Lists the signed-in user's saved delivery addresses, either for picking one to return or for
 * managing them. On start a SOAP request loads the list as JSON and builds the adapter and an
 * ID-to-position map. Adding or tapping an item opens AddressEditorActivity with one request code.
 * onActivityResult applies the returned add, edit or delete to listData, refreshes the view and
 * rebuilds the map. The map lets edit and delete results, which carry only an ID, find their row.
 */
package com.elrara;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.cyleza.passenger.EditPassengerActivity;
import com.util.ListView_Help;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressUsedActivity extends Head_Title_Activity {
    private ListView listView;
    private Context context;
    private View nullTextView;
    private View add_Address, btnConfirm;
    private Address_Adapter adapter;

    /**
     * Chosen from the intent in init; selects whether the confirm button shows and which adapter
     * mode is used.
     */
    private int postaddress_mode = 1;

    public static final String BUNDLE_KEY_MODE = "bundle_key_mod";

    public static final int TYPE_POSTADDRESS_SELECT = 1;
    public static final int TYPE_POSTADDRESS_MANAGER = 2;

    private String phoneNo = null;

    private List<Address> listData = null;
    // address ID -> position in listData
    private HashMap<String, Integer> idMap = new HashMap<String, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_used);
        context = this;
        init();
    }

    private void init() {
        TextView tile = (TextView) findViewById(R.id.title);
        tile.setText("常用地址");
        nullTextView = findViewById(R.id.tv_list_empty);

        add_Address = findViewById(R.id.addnew_myButton);
        listView = (ListView) findViewById(R.id.list_used);
        listView.setEmptyView(nullTextView);

        btnConfirm = findViewById(R.id.btn_confirm);
        postaddress_mode = getIntent().getIntExtra(BUNDLE_KEY_MODE, TYPE_POSTADDRESS_SELECT);
        if (postaddress_mode == TYPE_POSTADDRESS_SELECT) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }

        initHandler();
        // The list is requested only after initHandler has created the handler.
        getPostAddress.process(true);

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the address chosen in the adapter to the caller. With no list loaded
                // yet, or nothing selected, it shows a prompt and stays open.
                if (adapter != null && adapter.getSelectedAddress() != null) {
                    Intent data = new Intent();
                    data.putExtra("key_data_object", adapter.getSelectedAddress());
                    setResult(RESULT_OK, data);
                    finish();

                } else {
                    String noAddressString = "请选择地址";
                    Toast.makeText(context, noAddressString, Toast.LENGTH_SHORT).show();
                }
            }
        });

        add_Address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneString = POA_UserInfo.getPhoneNum(context);
                Intent intent = new Intent(context, AddressEditorActivity.class);

                // A new blank Address carries only the owner's phone number. Its IsDefault starts
                // true, so the editor's toggle opens switched on.
                Address address = new Address();
                address.setUserPhoneNo(phoneString);
                intent.putExtra("key_data_object", address);
                intent.putExtra(AddressEditorActivity.BUNDLE_KEY_TYPE, AddressEditorActivity.STATE_ADD);
                startActivityForResult(intent, EDIT_ADDRESS_REQUEST_CODE);
            }
        });

    }

    private SoapDataHandler_SingleRequest getPostAddress;

    private void initHandler() {
        getPostAddress = new SoapDataHandler_SingleRequest(this) {
            String content;

            @Override
            public Map<String, Object> getSoapData() {
                // Not signed in gives a null request map instead of a service call.
                if (POA_UserInfo.isLogin(context)) {
                    phoneNo = POA_UserInfo.getPhoneNum(mContext);

                    return GetDataBySoap.GetPostAddressByUserPhone(phoneNo);
                } else {
                    return null;
                }
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                content = parserContent.toString();
                return null;
            }

            @Override
            protected void onSoapDataSuccess() {
                listData = Address.createAddressListByJson(content);

                adapter = new Address_Adapter(mContext, listData, listView,
                        postaddress_mode == TYPE_POSTADDRESS_SELECT ? Address_Adapter.TYPE_SELECT
                                : Address_Adapter.TYPE_BROWSE);

                listView.setAdapter(adapter);
                ListView_Help.changeListViewHeight(listView);

                // Positions follow listData order, e.g. IDs [a, b, c] map to {a:0, b:1, c:2}.
                int position = 0;
                idMap.clear();
                for (Address address : listData) {
                    idMap.put(address.getID(), position++);
                }
                listView.setOnItemClickListener(itemClickListener);
                listView.setOnItemLongClickListener(delete);

            }
        };
    }

    /**
     * Shared by the add button and item clicks; the returned mode separates the two.
     */
    private final int EDIT_ADDRESS_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == EDIT_ADDRESS_REQUEST_CODE) {

            int state = data.getIntExtra(EditPassengerActivity.BUNDLE_KEY_TYPE, 0);

            switch (state) {

                case AddressEditorActivity.STATE_ADD:
                    Address add_address = data.getParcelableExtra("key_data_object");
                    // A returned default address clears the flag on all current entries first, so
                    // it ends up the only default in the list.
                    if (add_address.getIsDefault())
                        checkDefault();
                    idMap.put(add_address.getID(), listData.size());
                    listData.add(add_address);
                    break;
                case AddressEditorActivity.STATE_EDIT:
                    Address update_address = data.getParcelableExtra("key_data_object");
                    if (update_address.getIsDefault())
                        checkDefault();
                    // The Integer is unboxed to int, so remove(int) drops by position. The edited
                    // copy is then put back at the same index, and the row keeps its place.
                    int updateIndex = idMap.get(update_address.getID());
                    listData.remove(updateIndex);
                    listData.add(updateIndex, update_address);

                    break;
                case AddressEditorActivity.STATE_DELETE:
                    String deleteString = data.getStringExtra("key_data_object");
                    // Example: for [a, b, c], deleting b looks up 1, leaves [a, c], and the
                    // rebuild below gives {a:0, c:1}.
                    int deleteIndex = idMap.get(deleteString);
                    listData.remove(deleteIndex);
                    adapter.addressRemoved(deleteIndex);

                    break;

                default:
                    break;
            }

            adapter.notifyDataSetChanged();
            ListView_Help.changeListViewHeight(listView);

            // Rebuilt after every change because a delete shifts the positions of all later rows.
            int position = 0;
            idMap.clear();
            for (Address address : listData) {
                idMap.put(address.getID(), position++);
            }
        }
    }

    /**
     * Sets the default flag to false on all entries; callers then add or put back the new default.
     */
    private void checkDefault() {
        for (Address en : listData) {
            en.setIsDefault(false);
        }

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Editing opens on the list's own Address object; the result replaces it by ID in
            // onActivityResult.
            Address editAddress = (Address) parent.getItemAtPosition(position);
            Intent intent = new Intent(context, AddressEditorActivity.class);
            intent.putExtra("key_data_object", editAddress);
            intent.putExtra(AddressEditorActivity.BUNDLE_KEY_TYPE, AddressEditorActivity.STATE_EDIT);
            startActivityForResult(intent, AddressUsedActivity.this.EDIT_ADDRESS_REQUEST_CODE);
        }

    };

    AdapterView.OnItemLongClickListener delete = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Address address = (Address) arg0.getItemAtPosition(arg2);
            String id = address.getID();

            return false;
        }

    };

}
