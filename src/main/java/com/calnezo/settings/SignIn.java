/*
 * Screen that signs a user in, registers a phone number, or asks the server to resend a forgotten
 * password. Each action has its own SoapDataHandler_SingleRequest. The button listeners copy the
 * edit fields into str_phone_num and str_password before starting a handler, because the sign-in
 * and register handlers read those fields rather than the views. Each handler's getParser_Result
 * stores a numeric status in its own field, and onSoapDataSuccess switches on that status to show
 * a toast or dialog. A successful sign-in saves the login state and sends broadcasts within this
 * app's package.
 */
package com.calnezo.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.App_Util;

import java.util.Map;

import ly.count.android.api.Countly;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * @描述: 登陆注册界面
 * 实现登陆注册功能
 */
public class SignIn extends Head_Title_Activity {
    public static String BUNDLE_KEY_PHONE_NUMBER = "bundle_key_phone_num";
    public static String BUNDLE_KEY_PASSWORD = "bundle_key_password";

    private EditText edt_phone_num; //手机号码
    private EditText edt_password;  //密码
    private TextView tv_phone_num;  //客服电话
    private Button btn_signin;      //登陆按钮
    private View btn_register;       //注册按钮
    private View btn_forget; //忘记密码
    private View layout_contact;    //客服电话布局
    /**
     * Snapshot of the inputs taken at click time. The sign-in and register requests read these,
     * and the login state is saved from them on success.
     */
    private String str_phone_num = "";
    private String str_password = "";

    private boolean isInDetail = false;
    /**
     * Set when the launching intent carries any "key_data_object" string extra, even an empty one.
     * It makes a successful sign-in broadcast instead of finishing, and it makes the back key do
     * nothing.
     */
    private boolean isEnterFromMain = false;
    private SoapDataHandler_SingleRequest signinHandler; //数据处理器
    private SoapDataHandler_SingleRequest signupHandler;
    private SoapDataHandler_SingleRequest forgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_sign_in);
        init();
        // Records one "Login View" event with Countly every time the screen is created.
        Countly.sharedInstance().recordEvent("Login View", 1);
    }

    /**
     * Must run after setContentView, since every view lookup here depends on the inflated layout.
     */
    private void init() {
        String fromMain = getIntent().getStringExtra("key_data_object");
        if (fromMain != null) {
            isEnterFromMain = true;
        }
        // 设置界面标题
        ((TextView) findViewById(R.id.title)).setText("登录/注册");
        // The header's right-hand button serves as the sign-in button.
        btn_signin = (Button) findViewById(R.id.head_right);
        btn_signin.setVisibility(View.VISIBLE);
        btn_signin.setText("登录");
        //找到手机号编辑框
        edt_phone_num = (EditText) findViewById(R.id.phonenum);
        //找到密码编辑框
        edt_password = (EditText) findViewById(R.id.password);
        //找到注册按钮
        btn_register = findViewById(R.id.btn_register);
        //忘记密码
        btn_forget = findViewById(R.id.btn_forget);
        //客服电话布局
        layout_contact = findViewById(R.id.layout_contact);
        //客服电话
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

        //自动填写记住的手机号
        String phoneNum = POA_UserInfo.getPhoneNum(this);
        // Prefills the phone number POA_UserInfo has remembered, so a returning user only types
        // the password.
        edt_phone_num.setText(phoneNum);

        isInDetail = getIntent().getBooleanExtra("isInDetail", false);

        initHanlder();
        setListener();
    }

    private void initHanlder() {

        // Unlike the other two handlers, this one is built with a progress message. Its state and
        // userID fields carry the parsed reply from getParser_Result to onSoapDataSuccess.
        signinHandler = new SoapDataHandler_SingleRequest(this, getString(R.string.sign_in_ing)) {
            int state;
            String userID;

            @Override
            public Map<String, Object> getSoapData() {
                return GetDataBySoap.Login(str_phone_num, str_password);
            }

            //返回结果：0成功，-1手机号码错误，1手机号码未注册，2密码错误
            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                SoapObject soapData = (SoapObject) parserContent;
                // The reply must hold a numeric "status" and a "userID" property. userID is read
                // whatever the status, and a non-numeric status makes parseInt throw.
                state = Integer.parseInt(soapData.getProperty("status").toString());
                userID = soapData.getProperty("userID").toString();
                return null;
            }

            @Override
            protected void onSoapDataSuccess() {
                try {
                    // getCurrentFocus can return null when nothing has focus. The empty catch lets
                    // the status handling below still run in that case.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }

                // Any status other than 0, -1, 1 or 2 shows nothing.
                switch (state) {
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.sign_in_success, Toast.LENGTH_SHORT)
                                .show();
                        // The old state is cleared before the new user ID, phone and password are
                        // saved, so nothing from a previous account is left.
                        POA_UserInfo.clearLoginState(mContext);
                        POA_UserInfo.saveLoginState(mContext, userID, str_phone_num,
                                str_password);
                        // When opened from the main screen, this screen stays open and a
                        // package-scoped "main_activity" broadcast is sent. Otherwise RESULT_OK
                        // goes back to the caller and the screen finishes. Both paths then send
                        // "com.poa.user.signin".
                        if (isEnterFromMain) {
                            Intent intent = new Intent("main_activity");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                        Intent singin = new Intent("com.poa.user.signin");
                        singin.setPackage(getPackageName());
                        sendBroadcast(singin);
                        break;
                    case -1:
                        Toast.makeText(getApplicationContext(), R.string.phone_number_incorrect, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), R.string.phone_number_not_exists, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), R.string.password_wrong, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };

        // Built without a progress message.
        signupHandler = new SoapDataHandler_SingleRequest(this) {
            int state;

            @Override
            public Map<String, Object> getSoapData() {
                // Falls back to version code 1 if the package lookup throws.
                int versionCode = 1;
                try {
                    versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return GetDataBySoap.Register(str_phone_num, str_password, versionCode);
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                SoapPrimitive reply = (SoapPrimitive) parserContent;
                // The reply is a bare primitive whose text is the status. For example, "-3" parses
                // to -3 and shows the password_too_long toast.
                state = Integer.parseInt(reply.toString());
                return null;
            }

            @Override
            protected void onSoapDataSuccess() {
                switch (state) {
                    case 0:
                        // The dialog's OK listener is empty, so the button only dismisses it. The
                        // register action is traced with the device ID right after the dialog is
                        // shown.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder
                                .setMessage("注册成功，请注意查收包含6位数字密码的短信！")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
                        GetDataBySoap.traceAppAction("register", POA_UserInfo.getDeviceId(mContext));
                        break;
                    case -3:
                        Toast.makeText(getApplicationContext(), R.string.password_too_long, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case -2:
                        Toast.makeText(getApplicationContext(), R.string.active_sms_wrong, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case -1:
                        Toast.makeText(getApplicationContext(), R.string.register_failed, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), R.string.register_again_unactive, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), R.string.register_again_actived, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        // This request reads the phone view directly when it runs, not str_phone_num.
        forgetPassword = new SoapDataHandler_SingleRequest(this) {
            int state;

            @Override
            public Map<String, Object> getSoapData() {
                // Read when the request is built. Text changed after the click but before the
                // request is built is what gets sent.
                String phoneNum = edt_phone_num.getText().toString();
                return GetDataBySoap.ForgetPassword(phoneNum);
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                SoapPrimitive reply = (SoapPrimitive) parserContent;
                state = Integer.parseInt(reply.toString());

                return null;
            }

            @Override
            protected void onSoapDataSuccess() {
                // Any status other than 0, -1 or -2 shows nothing.
                switch (state) {
                    case 0:
                        Toast.makeText(mContext, "密码已发送", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(mContext, "手机格式错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }


    @Override
    protected void setListener() {
        layout_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support text may hold several numbers separated by ";". For example, "a;b"
                // gives two entries for dialPhone.
                String[] phoneNumbs = tv_phone_num.getText().toString()
                        .split(";");
                FlightStatusUtil.dialPhone("", SignIn.this, phoneNumbs);
            }
        });
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                str_phone_num = edt_phone_num.getText().toString();
                str_password = edt_password.getText().toString();

                // Sign-in needs both fields non-empty but does no format check, unlike register
                // and forgot-password.
                if (str_phone_num.equals("") || str_password.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.username_password_toast, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // isProcess blocks a second request while one sign-in is still running.
                    if (signinHandler.isProcess()) {
                        Toast.makeText(getApplicationContext(), R.string.sign_in_ing, Toast.LENGTH_SHORT).show();
                    } else {
                        signinHandler.process(true);
                    }
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_phone_num = edt_phone_num.getText().toString();
                str_password = edt_password.getText().toString();
                // Registration needs only the phone number, and the password may be empty. The
                // checks run in this order: empty phone, a sign-in still running, then phone
                // format.
                if (str_phone_num.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.username_password_toast, Toast.LENGTH_SHORT)
                            .show();
                } else if (signinHandler.isProcess()) {
                    Toast.makeText(getApplicationContext(), R.string.sign_in_ing, Toast.LENGTH_SHORT).show();
                } else if (App_Util.checkPhoneNumberFormat(str_phone_num) == false) {
                    Toast.makeText(getApplicationContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the str_phone_num and str_password captured just above.
                    signupHandler.process(true);
                }
            }
        });

        btn_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String phoneNum = edt_phone_num.getText().toString();
                // Empty input gets its own message before the format check. Only a well-formed
                // number starts the request.
                if (phoneNum.equals(""))
                    Toast.makeText(SignIn.this, "手机号不可为空", Toast.LENGTH_SHORT).show();
                else if (App_Util.checkPhoneNumberFormat(phoneNum)) {
                    forgetPassword.process(true);
                } else
                    Toast.makeText(SignIn.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 从主界面进入时屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && isEnterFromMain) {
            // Returning false without calling super skips the default back handling, so the back
            // key cannot close this screen when it was opened from the main screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
