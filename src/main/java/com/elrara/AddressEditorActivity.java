/*
 * Edits, creates and deletes one saved delivery address on a form, then hands the outcome back to
 * the activity that started it. The caller passes an Address under "key_data_object" and a mode
 * under BUNDLE_KEY_TYPE. setData fills the form from these. Saving checks the fields, copies them
 * into the shared address and sends its JSON through a SOAP request handler. Deleting sends the ID
 * after a confirmation dialog. Both return RESULT_OK with the mode and either the saved Address or
 * the deleted ID. A region picker launched for a result fills in province, city and district.
 */
package com.elrara;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.App_Util;

import java.util.Map;

public class AddressEditorActivity extends Head_Title_Activity {
    private EditText editRecipients, editPhone, editZipcode, editAddress;
    private TextView btn_province;
    private Button btn_save, btn_save_change, btn_delete_change, head_btn_delete;
    private ToggleButton toggleButton_default;
    private Context mContext;
    private Address address;
    /**
     * Mirrors the toggle and is copied into the address by saveData just before a save.
     */
    private boolean Isdefault = false;
    /**
     * Request code for the region picker; checked in onActivityResult.
     */
    private final int REQUEST_CODE_DISTRINCT_SELECTE = 1;

    public static final int STATE_EDIT = 1;
    public static final int STATE_ADD = 2;
    public static final int STATE_DELETE = 3;
    /**
     * Overwritten by setData from the intent; the default STATE_EDIT is never used once the
     * activity is created.
     */
    private int state = STATE_EDIT;

    public static String BUNDLE_KEY_TYPE = "bundle_key_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_used_editor);
        mContext = this;

        init();

    }

    private void init() {
        btn_save = (Button) findViewById(R.id.save);
        btn_province = (TextView) findViewById(R.id.btn_province);
        head_btn_delete = (Button) findViewById(R.id.head_right);
        head_btn_delete.setText("删除");
        editAddress = (EditText) findViewById(R.id.edt_detail_address);
        editRecipients = (EditText) findViewById(R.id.edt_recipients);
        editPhone = (EditText) findViewById(R.id.edt_phone);
        editZipcode = (EditText) findViewById(R.id.edt_zipcode);
        toggleButton_default = (ToggleButton) findViewById(R.id.toggleBtn_default);
        // Must run before the state check below, because setData is where state is read from the
        // intent.
        setData();
        String titleString;

        // Only an existing address can be deleted, so the header delete button is hidden when
        // adding.
        if (state == STATE_ADD) {
            titleString = "新增常用地址";
            head_btn_delete.setVisibility(View.INVISIBLE);
        } else {
            titleString = "编辑常用地址";
            head_btn_delete.setVisibility(View.VISIBLE);
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleString);
        // Handlers are built before the listeners that call them, so a click can never reach a
        // null handler.
        initHandler();
        setAllLinstener();
    }

    private void setAllLinstener() {
        toggleButton_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Isdefault = true;
                } else {
                    Isdefault = false;
                }

            }
        });

        View.OnClickListener saveOnclickLinstener = new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                // Checks run in this order and only the first failing one shows a message, so an
                // empty address is reported before an empty name. The phone format is checked only
                // once all four fields have text.
                if (editAddress.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请填写具体地址", Toast.LENGTH_SHORT).show();
                } else if (editRecipients.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
                } else if (editPhone.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请填写手机号码", Toast.LENGTH_SHORT).show();
                } else if (editZipcode.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请填写邮编", Toast.LENGTH_SHORT).show();
                } else if (!App_Util.checkPhoneNumberFormat(editPhone.getText().toString())) {
                    Toast.makeText(mContext, "手机号格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    savePostAddressHandler.process(true);

                }
            }
        };

        btn_save.setOnClickListener(saveOnclickLinstener);

        btn_province.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under REQUEST_CODE_DISTRINCT_SELECTE.
                Intent intent = new Intent();
                intent.setClass(mContext, Province_City_District.class);
                startActivityForResult(intent, REQUEST_CODE_DISTRINCT_SELECTE);
            }
        });

        head_btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSure();

            }
        });
    }

    private void deleteSure() {
        // Pressing cancel passes a null listener, so the dialog just closes and nothing is sent.
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("确定要删除常用地址信息？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deletePostAddress.process(true);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void setData() {
        // A missing mode is treated as STATE_ADD.
        state = getIntent().getIntExtra(BUNDLE_KEY_TYPE, STATE_ADD);
        // The caller must supply an Address here; the getters below are called on it without a
        // null check.
        address = getIntent().getParcelableExtra("key_data_object");
        editRecipients.setText(address.getConsigneeName());
        editAddress.setText(address.getDetailAddress());
        editPhone.setText(address.getConsigneePhone());
        editZipcode.setText(address.getPostCode());
        btn_province.setText(address.getProvince() + address.getCity() + address.getDistrict());

        Isdefault = address.getIsDefault();
        // The change listener is attached later in setAllLinstener, so this call does not trigger
        // it; Isdefault is set directly on the line above.
        toggleButton_default.setChecked(Isdefault);
    }

    private SoapDataHandler_SingleRequest savePostAddressHandler;
    private SoapDataHandler_SingleRequest deletePostAddress;

    private void initHandler() {

        savePostAddressHandler = new SoapDataHandler_SingleRequest(mContext, "正在保存中，请稍后") {
            String result = "";

            @Override
            public Map<String, Object> getSoapData() {
                // Form values are copied into the address here, at request time, so the JSON holds
                // what is on screen when the save runs and not what was loaded.
                saveData();
                return GetDataBySoap.UpdatePostAddress(address.tojsonString());
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                result = parserContent.toString();

                return null;
            }

            @Override
            protected void onSoapDataSuccess() {

                // the server answers with the saved address ID; anything shorter is a failure
                if (result.length() < 3) {
                    Toast.makeText(mContext, "保存失败!请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "保存成功! ", Toast.LENGTH_SHORT).show();
                    // The returned text becomes the address ID, so a newly added address carries
                    // its ID back to the list.
                    address.setID(result);
                    Intent intent = new Intent();
                    intent.putExtra("key_data_object", address);
                    // The incoming mode is sent back unchanged, which lets the caller tell an add
                    // from an edit.
                    intent.putExtra(BUNDLE_KEY_TYPE, state);
                    AddressEditorActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        };

        deletePostAddress = new SoapDataHandler_SingleRequest(this, "正在操作中，请稍后") {
            String result;

            @Override
            public Map<String, Object> getSoapData() {
                return GetDataBySoap.DeletePostAddressByID(address.getID());
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                result = parserContent.toString();

                return null;
            }

            @Override
            protected void onSoapDataSuccess() {

                // The delete service reports success as the text "0"; any other reply keeps the
                // activity open.
                if (result.equals("0")) {

                    Toast.makeText(mContext, "delete success", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // A delete returns only the ID, as a String.
                    intent.putExtra("key_data_object", address.getID());
                    // The caller reads the ID as a String for this mode instead of a parcelled
                    // Address.
                    intent.putExtra(BUNDLE_KEY_TYPE, STATE_DELETE);
                    AddressEditorActivity.this.setResult(RESULT_OK, intent);
                    AddressEditorActivity.this.finish();
                } else {

                    Toast.makeText(mContext, "delete failed, try later", Toast.LENGTH_SHORT).show();

                }
            }
        };

    }

    /**
     * Updates the shared address in place. Region fields are not touched here because
     * onActivityResult already sets them on the address.
     */
    private Address saveData() {
        address.setConsigneeName(editRecipients.getText().toString());
        address.setConsigneePhone(editPhone.getText().toString());
        address.setDetailAddress(editAddress.getText().toString());
        address.setPostCode(editZipcode.getText().toString());
        address.setIsDefault(Isdefault);
        return address;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String province, city, district;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_DISTRINCT_SELECTE: {
                    // The picker returns its choice in the extras under "Province", "City" and
                    // "District". The address is updated at once, so the choice holds even if the
                    // form is later left unsaved.
                    Bundle bundle = data.getExtras();
                    province = bundle.getString("Province");
                    city = bundle.getString("City");
                    district = bundle.getString("District");
                    address.setProvince(province);
                    address.setCity(city);
                    address.setDistrict(district);
                    btn_province.setText(province + city + district);
                }
                break;

                default:
                    break;
            }
        }
    }
}
