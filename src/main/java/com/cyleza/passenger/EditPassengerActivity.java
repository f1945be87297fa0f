/*
 * Shows a form for adding or editing one passenger, checks it, and sends the change or a deletion
 * through SOAP request handlers. The outcome goes back to the calling activity as a result intent.
 * onCreate runs init, which reads the mode and the PassengerEntity from the launching intent.
 * setData then copies the entity into the fields, initHandler builds the save and delete handlers,
 * and setListener wires the widgets. The two selected* indexes hold the chosen credential and
 * passenger type between the pickers, validation and saveData. Invalid fields get a red hint
 * TextView laid over them in the FrameLayout, and the field keeps that hint as its tag so touching
 * the field can remove it.
 */
package com.cyleza.passenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditPassengerActivity extends Activity {
	private Context mContext = null;
	private FrameLayout layout_contain;
	private EditText edt_name, edt_passenger_type, edt_credentials, edt_credentials_number;
	private View layout_name, layout_passenger_type, layout_credentials, layout_credentials_number;
	private CheckBox chx_default;
	private Button btn_delete, btn_save;
	private PassengerEntity passengerEntity;
	/**
	 * Intent extra key for the mode. On entry it is read as STATE_EDIT or STATE_ADD, with
	 * STATE_ADD as the default; it is also written into every result intent, where STATE_DELETE
	 * marks a deletion.
	 */
	public static String BUNDLE_KEY_TYPE = "bundle_key_type";
	public static final int STATE_EDIT = 1;
	public static final int STATE_ADD = 2;
	public static final int STATE_DELETE = 3;
	private int state = STATE_EDIT;
	private final int REQUEST_CODE_COUNTRY_SELECT = 1;

	private SoapDataHandler_SingleRequest savePassengerHandler;
	private SoapDataHandler_SingleRequest deletePassengerHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_passenger);
		mContext = this;
		init();
	}

	/**
	 * Labels from the string arrays. The selected* indexes point into these, and index 0 of
	 * credentialsType is the type this class checks as an ID card number.
	 */
	private String[] credentialsType = null;
	private String[] passengerType = null;

	private void init() {
		credentialsType = getResources().getStringArray(R.array.credentials_type);
		passengerType = getResources().getStringArray(R.array.passenger_type);
		
		layout_contain = (FrameLayout)findViewById(R.id.contain);
		
		layout_name = findViewById(R.id.layout_name);
		edt_name = (EditText) findViewById(R.id.edt_name);

		layout_passenger_type = findViewById(R.id.layout_passenger_type);
		edt_passenger_type = (EditText) findViewById(R.id.edt_passenger_type);

		layout_credentials = findViewById(R.id.layout_credentials);
		edt_credentials = (EditText) findViewById(R.id.edt_credentials);

		layout_credentials_number = findViewById(R.id.layout_credentials_number);
		edt_credentials_number = (EditText) findViewById(R.id.edt_credentials_number);

		chx_default = (CheckBox) findViewById(R.id.chx_set_default);

		btn_delete = (Button) findViewById(R.id.head_right);
		btn_delete.setVisibility(View.VISIBLE);
		btn_delete.setText("删除");

		btn_save = (Button) findViewById(R.id.btn_save);

		// A missing extra means add mode. setData dereferences passengerEntity right after this,
		// so the intent must carry a passenger even when adding.
		state = getIntent().getIntExtra(BUNDLE_KEY_TYPE, STATE_ADD);
		passengerEntity = getIntent().getParcelableExtra("key_data_object");

		TextView title = (TextView) findViewById(R.id.title);
		if (state == STATE_ADD) {
			btn_delete.setVisibility(View.GONE);
			title.setText("新增乘机人");
			btn_save.setText("添加");
		} else {
			btn_delete.setVisibility(View.VISIBLE);
			title.setText("编辑乘机人");
			btn_save.setText("保存");
		}
		setData();
		initHandler();
		setListener();
	}
	
	private void initHandler(){
		savePassengerHandler = new SoapDataHandler_SingleRequest(this){
			// Holds the raw response text between getParser_Result and onSoapDataSuccess. The
			// empty start value gives length() 0, the failure branch, if no response text was
			// stored.
			String result = "";
			@Override
			public Map<String, Object>getSoapData() {				
				// Serialises the entity at request time, so the request carries what saveData
				// wrote just before process was called.
				return GetDataBySoap.UpdatePassenger(passengerEntity.toJsonString());
			}

			@Override
			public Map<String, Object>getParser_Result(Object parserContent) {
				result = parserContent.toString();
				return null;
			}

			@Override
			protected void onSoapDataSuccess() {
				// A response shorter than 3 characters counts as failure. Any longer response is
				// taken as the passenger ID.
				if(result.length() < 3){
					Toast.makeText(mContext, state == STATE_ADD ? "创建失败" : "保存失败", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(mContext, state == STATE_ADD ? "创建成功" : "保存成功", Toast.LENGTH_SHORT).show();
					
					passengerEntity.setID(result);	
					Intent intent = new Intent();
					intent.putExtra("key_data_object", passengerEntity);
					// The caller gets the updated entity plus the mode, so it can tell a new
					// passenger from an edited one.
					intent.putExtra(EditPassengerActivity.BUNDLE_KEY_TYPE, state);
					setResult(Activity.RESULT_OK, intent);
					finish();	
				}		
			}
		};
		
		deletePassengerHandler = new SoapDataHandler_SingleRequest(this){
			// Starts null, so onSoapDataSuccess depends on getParser_Result having stored a
			// response first.
			String result;
			@Override
			public Map<String, Object>getSoapData() {				
				return GetDataBySoap.DeletePassenger(passengerEntity.getID());
			}

			@Override
			public Map<String, Object>getParser_Result(Object parserContent) {
				result = parserContent.toString();
				return null;
			}

			@Override
			protected void onSoapDataSuccess() {
				// Only a response of exactly "0" counts as success; anything else leaves the
				// screen open.
				if(result.equals("0")){
					Toast.makeText(mContext, "delete success", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					// Only the ID is returned here, not the entity, with STATE_DELETE as the mode.
					intent.putExtra("key_data_object", passengerEntity.getID());
					intent.putExtra(EditPassengerActivity.BUNDLE_KEY_TYPE, EditPassengerActivity.STATE_DELETE);
					setResult(Activity.RESULT_OK, intent);
					finish();	
				}
				else {
					Toast.makeText(mContext, "delete failed, try later", Toast.LENGTH_SHORT).show();
				}		
			}
		};
		
	}

	private void setListener() {
		edt_credentials.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("证件类型选择").setItems(credentialsType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list position is stored, not the label; validation and saveData work
						// from this index.
						selectedCredentialsType = which;
						edt_credentials.setText(credentialsType[which]);
					}
				}).show();
			}
		});

		edt_passenger_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				new AlertDialog.Builder(mContext).setTitle("乘机人类型选择").setItems(passengerType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedPassengerType = which;
						edt_passenger_type.setText(passengerType[which]);
					}
				}).show();
			}
		});

		chx_default.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes straight to the entity; saveData writes the same value again from the
				// checkbox before sending.
				passengerEntity.setIsDefault(isChecked);
			}
		});

		// Shared by the four inputs: touching one removes its validation hint, if any, and focuses
		// it. Returning false lets the EditText still handle the touch itself.
		OnTouchListener onTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("**********onTouchListener");
				Object object = v.getTag();
				if(object != null ){
					v.setTag(null);
					layout_contain.removeView((View)object);			
				}
				v.requestFocus();
				  
				return false;
			}
		};
		edt_name.setOnTouchListener(onTouchListener);
		edt_passenger_type.setOnTouchListener(onTouchListener);
		edt_credentials.setOnTouchListener(onTouchListener);
		edt_credentials_number.setOnTouchListener(onTouchListener);

		// Clicking a whole row forwards to its EditText. Any view other than the first three rows
		// falls into the last branch, the credentials number field.
		View.OnClickListener layoutClickListener = new OnClickListener() {
			@Override
			public void onClick(View layout) {
				View v = null;
				if(layout == layout_name){
					v = edt_name;
				}else if(layout == layout_passenger_type){
					v = edt_passenger_type;
				}
				else if(layout == layout_credentials){
					v = edt_credentials;
				}
				else {
					v = edt_credentials_number;
				}
				
				v.requestFocus();
				// Feeds the EditText a synthetic ACTION_UP at (10,10), in the field's own
				// coordinates, with equal down and event times.
				v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
			              10, 10, 0));
				Object object = v.getTag();
				if(object != null ){
					v.setTag(null);
					layout_contain.removeView((View)object);			
				}
			}
		};

		layout_name.setOnClickListener(layoutClickListener);
		layout_passenger_type.setOnClickListener(layoutClickListener);
		layout_credentials.setOnClickListener(layoutClickListener);
		layout_credentials_number.setOnClickListener(layoutClickListener);

		edt_credentials_number.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str_credential_number = edt_credentials_number.getText().toString();

				// Runs only when focus is lost, and only for credential type 0 with a number that
				// passes the checksum, so the age parse gets a well-formed number. An age under 12
				// selects passenger type 1, otherwise 0, replacing any manual choice.
				if (!hasFocus) {
					// check credentials number is identify card id, and judge whether it is child
					if (selectedCredentialsType == 0 && judgeIdentifyCardID(str_credential_number)) {
						boolean isChild = isChildJudgeByIdentifyNumber(str_credential_number);
						selectedPassengerType = isChild ? 1 : 0;
						edt_passenger_type.setText(isChild ? passengerType[1] : passengerType[0]);
					}
				}
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Hides the keyboard first. getCurrentFocus can return null, and the catch
					// keeps any exception here from stopping the save.
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (im.isActive()) {
						im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// saveData runs only after verifyData passes, so for credential type 0 its birth
				// date parse sees a valid ID number.
				if (verifyData()) {
					saveData();
					savePassengerHandler.process(true);
				}
			}
		});
		
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});

	}
	
	/**
	 * Sends the delete request only after the user confirms; the negative button just closes the
	 * dialog.
	 */
	private void delete(){
		new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("是否删除该乘机人？")
				.setPositiveButton(" 确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						deletePassengerHandler.process(true);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * addRemoveToastView clears this whenever a field is invalid; verifyData resets it to true
	 * first.
	 */
	private boolean dataValid = true;

	/**
	 * Every field is checked on each call instead of stopping at the first error, so all hints are
	 * shown or removed together. For example, a 21-character name adds the length hint and makes
	 * the result false even if the other fields are fine.
	 */
	private boolean verifyData() {
		dataValid = true;
		String userName = edt_name.getText().toString();
		addRemoveToastView(edt_name, userName.equals("") ? "您的姓名" : "姓名长度不能超过20", userName.equals("") || userName.length() > 20);

		String credentialsType = edt_credentials.getText().toString();
		// Only checks that a type label is filled in.
		addRemoveToastView(edt_credentials, "您的证件号", credentialsType.equals(""));
		
		String credentials_number = edt_credentials_number.getText().toString();
		String credentials_number_toast = judgeCredentialsNumber(credentials_number);
		
		addRemoveToastView(edt_credentials_number, credentials_number_toast, credentials_number_toast != null);
		return dataValid;
	}

	/**
	 * Returns null when the number is acceptable, otherwise the hint text. Non-zero credential
	 * types only need a non-empty number. Type 0 must pass judgeIdentifyCardID, and with passenger
	 * type 1 it must also belong to someone under 12.
	 */
	private String judgeCredentialsNumber(String credentials_number) {

		String message = null;
		if (credentials_number.equals("")) {
			message = "证件号不能为空";	
		}  else if (selectedCredentialsType == 0) {
			if(judgeIdentifyCardID(credentials_number)){
				if(selectedPassengerType == 1 && !isChildJudgeByIdentifyNumber(credentials_number)){
					message = "根据身份证编号，年龄>12周岁，不能选择儿童票";
				}
			}
			else {
				message = "身份证号格式不正确";
			}
		}
		return message;
	}

	/**
	 * The pattern must match the whole 18-character string: six digits, a four-digit year not
	 * starting with 0, month, day, three digits, and a final digit or x/X.
	 */
	private boolean judgeIdentifyCardID(String cardID) {
		boolean isValid = false;
		String idCardRegex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[\\d|x|X]$";
		Pattern patternChar = Pattern.compile(idCardRegex);
		Matcher matcher = patternChar.matcher(cardID);
		boolean isFind = matcher.find();
		if (isFind) {
			// Each of the first 17 digits is multiplied by its weight and summed, and total % 11
			// indexes valideCode. For example, a total of 200 gives 200 % 11 = 2, so the last
			// character must be X or x.
			int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
			int total = 0;
			for (int i = 0; i < 17; i++) {
				int digit = Integer.parseInt(cardID.substring(i, i + 1));
				total += weights[i] * digit;
			}

			String[] valideCode = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
			String lastCode = valideCode[total % 11];

			// substring(17) is the 18th character; equalsIgnoreCase accepts a lower-case x.
			isValid = cardID.substring(17).equalsIgnoreCase(lastCode);
		}

		return isValid;
	}

	/**
	 * Both callers pass only numbers that passed judgeIdentifyCardID, so find succeeds and
	 * group(2) is characters 7 to 14, the birth date as yyyyMMdd.
	 */
	private boolean isChildJudgeByIdentifyNumber(String identifyNumber) {

		Pattern patternDatae = Pattern.compile("(\\d{6})(\\d{8})");
		Matcher matcherDate = patternDatae.matcher(identifyNumber);
		matcherDate.find();

		String birthdateString = matcherDate.group(2);
		long birthdateLong = Long.parseLong(birthdateString);

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		long currentDate = Long.parseLong(sdf.format(date));

		// Both dates are read as yyyyMMdd numbers, where one year is 10000, so today minus 120000
		// is today's month and day twelve years back. Someone born on exactly that day gives
		// 120000 and is not a child; born one day later, the difference drops below 120000 and
		// counts as a child.
		return (currentDate - birthdateLong) < 120000;
	}

	/**
	 * 
	 * @param view the view be hinted
	 * @param message message be hinted
	 * @param isInvalid true create the hint text view if not exist, else remove it if exist
	 */
	private void addRemoveToastView(View view, String message, boolean isInvalid) {
		
		// The field's tag is the only place the hint view is kept, so clearing the tag and
		// removing the view must happen together.
		if (!isInvalid) {
			
			Object tagView = view.getTag();
			if(tagView != null ){
				view.setTag(null);
				layout_contain.removeView((View)tagView);			
			}
		} else {

			dataValid = false;
			
			// Puts the hint's top at the middle of the field: the parent row's top plus the
			// field's top within the row plus half its height. For example, a row at 300px and a
			// field at 10px that is 48px tall give a top margin of 334.
			int relativeTop = ((View) view.getParent()).getTop();
			int selfTop = view.getTop();
			int height = view.getHeight();

			TextView toastText = new TextView(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.topMargin = relativeTop + selfTop + height / 2;

			toastText.setLayoutParams(layoutParams);
			toastText.setText(message);

			// 2dp of padding converted to pixels for the current screen density.
			int dpValue = (int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
			toastText.setPadding(dpValue, dpValue, dpValue, dpValue);

			toastText.setGravity(Gravity.CENTER);
			toastText.setTextColor(Color.WHITE);
			toastText.setBackgroundColor(0x66FF0000);
			toastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

			// A hint is added only when none is shown. A new message for a field that already has
			// a hint is not shown, and the new TextView is dropped.
			Object tag = view.getTag();
			if (tag == null) {
				view.setTag(toastText);
				layout_contain.addView(toastText);
			}
		}
	}

	/**
	 * Indexes into credentialsType and passengerType. Passenger type 0 maps to TICKET_ADULT and 1
	 * to TICKET_CHILD.
	 */
	private int selectedCredentialsType = 0;
	private int selectedPassengerType = 0;

	private void setData() {
		edt_name.setText(passengerEntity.getName());
		// The entity's credential type is used directly as an array index, so it must lie within
		// credentialsType.
		edt_credentials.setText(credentialsType[passengerEntity.getCredentialsType()]);
		edt_credentials_number.setText(passengerEntity.getCredentialsNumber());

		selectedCredentialsType = passengerEntity.getCredentialsType();
		// Any passenger type other than TICKET_ADULT is shown as index 1.
		selectedPassengerType = passengerEntity.getPassengerType() == PassengerEntity.TICKET_ADULT ? 0 : 1;

		String passenger = passengerType[selectedPassengerType != 0 ? 1 : 0];
		edt_passenger_type.setText(passenger);

		chx_default.setChecked(passengerEntity.isIsDefault());
	}

	/**
	 * Copies the form into passengerEntity just before the save request reads it.
	 */
	private void saveData() {
		passengerEntity.setName(edt_name.getText().toString()); 	
		
		passengerEntity.setPassengerType(selectedPassengerType == 0 ? PassengerEntity.TICKET_ADULT : PassengerEntity.TICKET_CHILD);
		passengerEntity.setCredentialsType(selectedCredentialsType);
		passengerEntity.setCredentialsNumber(edt_credentials_number.getText().toString());
		passengerEntity.setIsDefault(chx_default.isChecked());
		
		// For type 0 the birth date comes from characters 7 to 14 of the ID number, rebuilt as
		// yyyy/MM/dd for the Date(String) constructor. Other credential types store a fixed birth
		// date.
		if (selectedCredentialsType == 0) {
			Pattern patternDatae = Pattern.compile("(\\d{6})(\\d{8})");
			Matcher matcherDate = patternDatae.matcher(edt_credentials_number.getText().toString());
			matcherDate.find();

			String birthdateString = matcherDate.group(2);
			Date birthdate = new Date(birthdateString.substring(0, 4) + "/" + birthdateString.substring(4, 6) + "/" + birthdateString.substring(6));
			passengerEntity.setBirthdate(birthdate);
		} else {
			passengerEntity.setBirthdate(new Date("1900/01/01 00:00:00"));
		}
	}

}
