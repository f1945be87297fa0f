/*
 * Shows the outcome of a payment. It reads the result, amount and order id from the launching
 * Intent, fills the text and image views for success or failure, and wires buttons that leave this
 * screen. The payResult flag set in onCreate later decides whether the main button opens the order
 * list or just closes the page. The header button returns to POA_Main, and the Back key is routed
 * to goHome.
 */
package com.pay;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.calnezo.ticket.TicketsOrderListActivity;

public class Pay_resultActivity extends  Head_Title_Activity {

    /**
     * Intent extra keys that callers use for the order id and amount; the result itself arrives
     * under the literal key "PayResult".
     */
    public static final String PAYORDERID="payorderid";
    
    public static final String PAYAMOUNT="payamount";

    private TextView resultText;
    private TextView orderText;
    private TextView reasonText;

    private Button orderBtn;
    private ImageView resultImage;
    private TextView tipText;

    private Button btnPhone;

    private TextView payAmount;

    /**
     * Placeholder only: onCreate overwrites it with the PAYORDERID extra, even when that extra is
     * absent.
     */
    private String orderNum = "00000000000";
    /**
     * Set once in onCreate and read later by the order button's click handler.
     */
    private boolean payResult = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_results);


        TextView title = (TextView) findViewById(R.id.title);
        title.setText("支付结果");

        Button button = (Button) findViewById(R.id.head_right);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.head_home);

        resultText = (TextView) findViewById(R.id.resultText);
        orderText = (TextView) findViewById(R.id.orderText);
        reasonText = (TextView) findViewById(R.id.reasonText);
        orderBtn = (Button) findViewById(R.id.orderButton);
        resultImage = (ImageView) findViewById(R.id.result_Image);
        tipText = (TextView) findViewById(R.id.tipText);
        payAmount = (TextView) findViewById(R.id.payment_amountText);

        button.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	
            	// Broadcasts the "main_activity" action before closing, then opens POA_Main from
            	// the application context.
            	Intent intent =new Intent("main_activity");
        		sendBroadcast(intent);
            	
                finish();
                Intent intent1 = new Intent(getApplicationContext(), POA_Main.class);
                startActivity(intent1);
            }
        });

        Bundle bundel = getIntent().getExtras();
        String result = bundel.getString("PayResult");
        
        String pay_amount = getIntent().getStringExtra(PAYAMOUNT);
        
        orderNum = getIntent().getStringExtra(PAYORDERID);
        
        // Trimming runs only when a dot follows at least one character, so whole amounts like
        // "100" keep their zeros.
        if(pay_amount != null && pay_amount.indexOf(".")>0){
        	// Trailing zeros go first, then a bare trailing dot: "12.500" becomes "12.5", and
        	// "12.00" becomes "12." and then "12".
        	pay_amount= pay_amount.replaceAll("0+?$", "");//去掉多余的0
        	
        	pay_amount= pay_amount.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        
        

        // Only the exact string "success" counts. A missing or any other value takes the failure
        // branch, because equals is called on the literal.
        if ("success".equals(result)) {
            resultText.setText("支付成功！");
            reasonText.setText("支付成功后进入“我的订单”查看订单详情");
            resultImage.setImageResource(R.drawable.pay_success);
            // A missing amount extra is shown as "0".
            payAmount.setText(pay_amount==null? "0":pay_amount);
            orderBtn.setText("我的订单");
            payResult = true;
            tipText.setVisibility(View.INVISIBLE);
        } else {
            resultText.setText("支付失败！");
            reasonText.setText("可能由于网络、银行卡信息等原因造成支付失败。支付失败不会对您的银行账户产生任何扣费");
            resultImage.setImageResource(R.drawable.pay_success);
            payAmount.setText(pay_amount==null? "0":pay_amount);
            resultImage.setImageResource(R.drawable.pay_fail);
            orderBtn.setText("重新支付");
            payResult = false;
            tipText.setVisibility(View.VISIBLE);
        }

        orderText.setText(orderNum);

        btnPhone = (Button)findViewById(R.id.cell_phone);
        // Underlines the button text so the number reads like a link, with anti-aliasing on.
        btnPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnPhone.getPaint().setAntiAlias(true);
        btnPhone.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The DIAL action opens the dialer with the number filled in; it does not place
                // the call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:4000000000"));
                startActivity(phoneIntent);
            }
        });

        orderBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // On success the order list opens on top of this screen. On failure, finishing
                // returns to the previous screen for another try.
                if(payResult){
                    Intent intent = new Intent(Pay_resultActivity.this,TicketsOrderListActivity.class);
                    startActivity(intent);
                }else{
                    finish();
                }
            }
        });
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;

		switch (keyCode) {
		// Back is consumed and handed to goHome, so the default finish-and-return does not happen.
		case KeyEvent.KEYCODE_BACK:
			this.goHome();
			handle = true;
			break;
		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		}
		return handle;
	}
}
