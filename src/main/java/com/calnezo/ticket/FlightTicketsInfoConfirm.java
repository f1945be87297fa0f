/*
 * Shows a confirmation screen for one or two flight tickets that the launching Intent passes in,
 * with an outbound section, an optional return section and a summed total price. onCreate sets the
 * layout and calls init, which reads the ticket list, binds every view, registers this activity as
 * the click listener and then calls refreshView to fill the screen from that list. onClick either
 * sends the user to sign-in or forwards the same list to passenger selection. It also opens and
 * closes each leg's change and refund rule panel, tracking each panel with an int flag. The back
 * key is intercepted so that leaving requires confirming a dialog.
 */
package com.calnezo.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.cyleza.passenger.SelectPassengerActivity;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketPrice;

import java.util.ArrayList;

/**
 * One listener instance, this activity, handles all five clickable views registered in init;
 * onClick tells them apart by view id.
 */
public class FlightTicketsInfoConfirm extends Head_Title_Activity implements View.OnClickListener{

    /**
     * Holds the activity itself, set in onCreate before init runs, so it is non-null whenever
     * onClick uses it for login checks and Intents.
     */
    private Context mContext;

    private TextView headTitle;
    private Button headRight_btn, headLeft_btn;


    /**
     * Header rows that the user taps to expand or collapse each leg's change and refund rule
     * block; each arrow image shows which state it is in.
     */
    private View leave_ticket_refund_notice_btn, return_ticket_refund_notice_btn;
    private ImageView leave_ticket_refund_notice_arrow, return_ticket_refund_notice_arrow;

    /**
     * Each flag only ever holds 0 or 1 and is flipped by onClick; it starts at 0 because init
     * resets it, which matches a panel shown collapsed with a down arrow.
     */
    private int leave_refund_notice_action, return_refund_notice_action; //状态 0: 关闭 ， 1:开启

    private TextView leave_date, return_date, //去程日期 ， 返程日期
    leave_ticket_price, return_ticket_price, //去程票价， 返程票价
    leave_company_name, return_company_name, //去程公司名称， 返程公司名称
    leave_flight_number, return_flight_number,//去程班次， 返程班次
    leave_flight_plane_model, return_flight_plane_model,//去程机型， 返程机型
    leave_flight_departure_time, return_flight_departure_time,//去程起飞时间， 返程返程起飞时间
    leave_flight_departure_terminal, return_flight_departure_terminal,//去程起飞航站楼 返程起飞航站楼
    leave_flight_landing_time, return_flight_landing_time,//去程降落时间 返程降落时间
    leave_flight_landing_terminal, return_flight_landing_terminal,//去程降落航站楼信息 返程落航站楼信息
    leave_flight_class_type, return_flight_class_type, //去程仓位等级 返程仓位等级
    leave_flight_airport_construct_fee, return_flight_airport_construct_fee, //去程机建费 返程机建费
    leave_flight_airport_fuel_tax, return_flight_airport_fuel_tax, //去程燃油费 返程燃油费
    leave_flight_ticket_change_rule, return_flight_ticket_change_rule, //去程改签规则 返程改签规则
    leave_flight_ticket_refund_rule, return_flight_ticket_refund_rule; //去程退票规则 返程退票规则

    private TextView total_price, totalPriceText;//总价
    private ImageView leave_company_icon, return_company_icon; //去程航空公司LOGO ， 返程航空公司LOGO

    private Button choose_passager;

    private LinearLayout leave_flight_ticket_refund_info; //退票改签信息块
    private LinearLayout return_flight_ticket_refund_info; //退票改签信息块

    private LinearLayout return_info_layout;

    /**
     * Index 0 is read as the outbound leg and index 1, if present, as the return leg; any later
     * entries are not shown but are still forwarded to passenger selection.
     */
    private ArrayList<FlightTicket> flightTicketList; //机票数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, since every findViewById call there would
        // otherwise return null.
        setContentView(R.layout.flight_ticket_info_confirm);
        mContext = this;
        init();
    }

    void init(){
        // The extra key must match what the sending screen used; a mismatch yields null here
        // rather than an empty list.
        flightTicketList = getIntent().getParcelableArrayListExtra("arrayList_will_SUB");
        // Stops at once when there is nothing to show, because refreshView reads element 0 without
        // checking; the activity crashes with this exception instead of showing a blank screen.
        if (flightTicketList == null || flightTicketList.size() == 0)
            throw new RuntimeException("没有有效数据");
        leave_refund_notice_action = 0; //设置初始状态
        return_refund_notice_action = 0;

        headTitle = (TextView) findViewById(R.id.title);
        headRight_btn = (Button) findViewById(R.id.head_right);
        headLeft_btn= (Button) findViewById(R.id.head_left);

        this.leave_date = (TextView) findViewById(R.id.leave_date);
        this.leave_ticket_price = (TextView) findViewById(R.id.leave_ticket_price);
        this.leave_company_icon = (ImageView) findViewById(R.id.flight_booking_ticket_leave_airplane_company_icon);
        this.leave_company_name = (TextView) findViewById(R.id.flight_booking_ticket_leave_company_name);
        this.leave_flight_number = (TextView) findViewById(R.id.flight_booking_ticket_leave_airplane_number);
        this.leave_flight_plane_model = (TextView) findViewById(R.id.flight_booking_ticket_leave_airplane_model);
        this.leave_flight_departure_time = (TextView) findViewById(R.id.leave_departure_time);
        this.leave_flight_departure_terminal = (TextView) findViewById(R.id.leave_departure_terminal);
        this.leave_flight_landing_time = (TextView) findViewById(R.id.leave_landing_time);
        this.leave_flight_landing_terminal = (TextView) findViewById(R.id.leave_landing_terminal);
        this.leave_flight_class_type = (TextView) findViewById(R.id.leave_flight_type);
        this.leave_flight_airport_construct_fee = (TextView) findViewById(R.id.leave_aiport_construct_fee);
        this.leave_flight_airport_fuel_tax = (TextView) findViewById(R.id.leave_aiport_fuel_tax);
        this.leave_ticket_refund_notice_arrow = (ImageView) findViewById(R.id.leave_ticket_refund_notice_arrow);
        this.leave_flight_ticket_refund_info = (LinearLayout) findViewById(R.id.leave_ticket_refund_notice_info);
        this.leave_ticket_refund_notice_btn = findViewById(R.id.leave_ticket_refund_notice_btn);

        this.leave_flight_ticket_change_rule = (TextView) findViewById(R.id.leave_ticket_refund_notice_info_change_rule);
        this.leave_flight_ticket_refund_rule = (TextView) findViewById(R.id.leave_ticket_refund_notice_info_refund_rule);

        this.return_date = (TextView) findViewById(R.id.return_date);
        this.return_ticket_price = (TextView) findViewById(R.id.return_ticket_price);
        this.return_company_icon = (ImageView) findViewById(R.id.flight_booking_ticket_return_airplane_company_icon);
        this.return_company_name = (TextView) findViewById(R.id.flight_booking_ticket_return_company_name);
        this.return_flight_number = (TextView) findViewById(R.id.flight_booking_ticket_return_airplane_number);
        this.return_flight_plane_model = (TextView) findViewById(R.id.flight_booking_ticket_return_airplane_model);
        this.return_flight_departure_time = (TextView) findViewById(R.id.return_departure_time);
        this.return_flight_departure_terminal = (TextView) findViewById(R.id.return_departure_terminal);
        this.return_flight_landing_time = (TextView) findViewById(R.id.return_landing_time);
        this.return_flight_landing_terminal = (TextView) findViewById(R.id.return_landing_terminal);
        this.return_flight_class_type = (TextView) findViewById(R.id.return_flight_type);
        this.return_flight_airport_construct_fee = (TextView) findViewById(R.id.return_airport_construct_fee);
        this.return_flight_airport_fuel_tax = (TextView) findViewById(R.id.return_airport_fuel_tax);
        this.return_ticket_refund_notice_arrow = (ImageView) findViewById(R.id.return_ticket_refund_notice_arrow);
        this.return_flight_ticket_refund_info = (LinearLayout) findViewById(R.id.return_ticket_refund_notice_info);
        this.return_ticket_refund_notice_btn = findViewById(R.id.return_ticket_refund_notice_btn);

        this.return_flight_ticket_change_rule = (TextView) findViewById(R.id.return_ticket_refund_notice_info_change_rule);
        this.return_flight_ticket_refund_rule = (TextView) findViewById(R.id.return_ticket_refund_notice_info_refund_rule);

        this.total_price = (TextView) findViewById(R.id.tickets_total_price);
        this.totalPriceText = (TextView)findViewById(R.id.total_price_text);

        this.choose_passager = (Button) findViewById(R.id.choosepassager);

        this.return_info_layout = (LinearLayout) findViewById(R.id.return_ticket_info);


        // Listeners are attached only after all views are looked up, because the handlers touch
        // the panels, arrows and list fields bound above.
        this.headRight_btn.setOnClickListener(this);
        this.headLeft_btn.setOnClickListener(this);
        this.leave_ticket_refund_notice_btn.setOnClickListener(this);
        this.return_ticket_refund_notice_btn.setOnClickListener(this);
        this.choose_passager.setOnClickListener(this);


        // Called last, when the ticket list and every view field are set, because it writes into
        // all of them.
        refreshView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choosepassager:
                // A user who is not logged in goes to sign-in only. Nothing brings them back here
                // automatically, so they must tap the button again after signing in.
                if(!POA_UserInfo.isLogin(mContext)){
                    Intent signIn = new Intent(mContext, SignIn.class);
                    startActivity(signIn);
                }else{
                    final Intent selectPassenger = new Intent(this, SelectPassengerActivity.class);
                    // The mode extra tells the passenger screen to run in selection mode, and the
                    // whole ticket list travels with it as a parcelable array list.
                    selectPassenger.putExtra("bundle_key_mod", SelectPassengerActivity.TYPE_PASSENGER_SELECT);
                    selectPassenger.putParcelableArrayListExtra("key_data_object", flightTicketList);
                    startActivity(selectPassenger);
                }
                break;
            case R.id.leave_ticket_refund_notice_btn: //去程退票改签信息控制

                // Closed to open: shows the block, swaps to the flat-corner background and the up
                // arrow, and sets the flag to 1. The else branch reverses all three steps and sets
                // it back to 0.
                if(leave_refund_notice_action == 0){ //如果现关着
                    leave_flight_ticket_refund_info.setVisibility(View.VISIBLE); //打开
                    leave_ticket_refund_notice_btn.setBackgroundResource(R.drawable.gradient_no_corner_gray);
                    leave_ticket_refund_notice_arrow.setImageResource(R.drawable.double_arrow_up);
                    leave_refund_notice_action = 1;
                }else{
                    leave_flight_ticket_refund_info.setVisibility(View.GONE); //关闭
                    leave_ticket_refund_notice_btn.setBackgroundResource(R.drawable.gradient_corner_gray);
                    leave_ticket_refund_notice_arrow.setImageResource(R.drawable.double_arrow_down);
                    leave_refund_notice_action = 0;
                }

                break;

            case R.id.return_ticket_refund_notice_btn: //返程退票改签信息控制

                // Same toggle as the outbound panel but with its own flag, so the two panels open
                // and close independently.
                if(return_refund_notice_action == 0){ //如果现关着
                    return_flight_ticket_refund_info.setVisibility(View.VISIBLE); //打开
                    return_ticket_refund_notice_btn.setBackgroundResource(R.drawable.gradient_no_corner_gray);
                    return_ticket_refund_notice_arrow.setImageResource(R.drawable.double_arrow_up);
                    return_refund_notice_action = 1;
                }else{
                    return_flight_ticket_refund_info.setVisibility(View.GONE); //关闭
                    return_ticket_refund_notice_btn.setBackgroundResource(R.drawable.gradient_corner_gray);
                    return_ticket_refund_notice_arrow.setImageResource(R.drawable.double_arrow_down);
                    return_refund_notice_action = 0;
                }

                break;

            default:
                break;
        }
    }


    /**
     * Fills the header, the outbound section and, for a list of two or more, the return section.
     * It sums ticket price, airport construction fee and fuel tax for each shown leg. Example:
     * outbound 800 + 50 + 20 and return 700 + 50 + 20 give a total of 1640.
     */
    void refreshView(){
        headTitle.setText("航班确认");
        headRight_btn.setVisibility(View.VISIBLE);
        headRight_btn.setBackgroundResource(R.drawable.head_home);

        // Default label for a one-way trip; it is replaced further down only when a return leg is
        // shown.
        this.totalPriceText.setText("总价(去程):");

        Double total_price_double = 0D;
        FlightTicket leave_flight_ticket = flightTicketList.get(0); //默认是去程  // TODO: 这里应该验证是否是去程数据
        ArrayList<TicketPrice> ticketPrices = leave_flight_ticket.getTicketPrices();
        // The ticket's selected index picks which fare class is shown and charged; it must lie
        // within the ticket's price list or get throws.
        TicketPrice tp = ticketPrices.get(leave_flight_ticket.getIndex_selected());

        this.leave_date.setText(leave_flight_ticket.getDepartureDate());
        this.leave_ticket_price.setText(getString(R.string.price_format, tp.getF()));

        // The carrier code is lowercased to form a drawable name, so carrier "XY" looks for
        // company_icon_xy.
        String flightCompany_twoCode = leave_flight_ticket.getCarrier().toLowerCase();

        // getIdentifier returns 0 when no drawable has that name, so the check below leaves the
        // layout's default icon in place for unknown carriers.
        int indentify = getResources().getIdentifier(getPackageName() + ":drawable/company_icon_"+flightCompany_twoCode, null, null);
        if (indentify > 0)
            this.leave_company_icon.setImageResource(indentify);

        this.leave_company_name.setText(leave_flight_ticket.getCarrierName());
        this.leave_flight_number.setText(leave_flight_ticket.getCarrier()+leave_flight_ticket.getFlightNo());
        this.leave_flight_plane_model.setText("机型: "+leave_flight_ticket.getAircraft());
        this.leave_flight_departure_time.setText(leave_flight_ticket.getDepartureTime());
        this.leave_flight_departure_terminal.setText(leave_flight_ticket.getBoardPointName());
        this.leave_flight_landing_time.setText(leave_flight_ticket.getArrivalTime());
        this.leave_flight_landing_terminal.setText(leave_flight_ticket.getOffPointName());

        // Only fare code "F", in any case, is labelled as first class; every other code, including
        // null, falls to the economy label.
        if("F".equalsIgnoreCase(tp.getCode())) //是否是头等舱
            this.leave_flight_class_type.setText("头等舱");
        else
            this.leave_flight_class_type.setText("经济舱");

        this.leave_flight_airport_construct_fee.setText(getString(R.string.price_format, leave_flight_ticket.getAirportTax()));

        this.leave_flight_airport_fuel_tax.setText(getString(R.string.price_format, leave_flight_ticket.getFuelSurTax()));

        // If one of these reads throws NumberFormatException, the later additions for this leg are
        // skipped; the total keeps what was added before the throw and the screen still renders.
        try{
            total_price_double +=  tp.getF(); //去程机票价格
            total_price_double +=  leave_flight_ticket.getAirportTax(); //去程机建费
            total_price_double +=  leave_flight_ticket.getFuelSurTax(); //去程燃油费
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // A fare with no rules object shows "无" in both the change and refund lines instead of
        // failing on the missing object.
        this.leave_flight_ticket_change_rule.setText( tp.getRulers() == null ? "无" : tp.getRulers().getEndorsment());
        this.leave_flight_ticket_refund_rule.setText(tp.getRulers() == null ? "无" : tp.getRulers().getRefund());

        // A list of one ticket hides the whole return block, so none of the return fields are
        // filled or added to the total.
        if(flightTicketList.size() <= 1){//只有一张机票
            this.return_info_layout.setVisibility(View.GONE);
        }else{
            // Only index 1 is used for the return leg; a third ticket never reaches the view or
            // the total.
            FlightTicket return_flight_ticket = flightTicketList.get(1); //默认都是返程数据
            this.return_date.setText(return_flight_ticket.getDepartureDate());

            ticketPrices = return_flight_ticket.getTicketPrices();
            // The shared tp and ticketPrices variables are reused here, so from this point they
            // refer to the return fare.
            tp = ticketPrices.get(return_flight_ticket.getIndex_selected());

            this.return_ticket_price.setText(getString(R.string.price_format, tp.getF()));

            flightCompany_twoCode = return_flight_ticket.getCarrier().toLowerCase();

            indentify = getResources().getIdentifier(getPackageName() + ":drawable/company_icon_"+flightCompany_twoCode, null, null);
            if (indentify > 0)
                this.return_company_icon.setImageResource(indentify);

            this.return_company_name.setText(return_flight_ticket.getCarrierName());
            this.return_flight_number.setText(return_flight_ticket.getCarrier()+return_flight_ticket.getFlightNo());
            this.return_flight_plane_model.setText("机型: "+return_flight_ticket.getAircraft());
            this.return_flight_departure_time.setText(return_flight_ticket.getDepartureTime());
            this.return_flight_departure_terminal.setText(return_flight_ticket.getBoardPointName());
            this.return_flight_landing_time.setText(return_flight_ticket.getArrivalTime());
            this.return_flight_landing_terminal.setText(return_flight_ticket.getOffPointName());

            if("F".equalsIgnoreCase(tp.getCode())) //是否是头等舱
                this.return_flight_class_type.setText("头等舱");
            else
                this.return_flight_class_type.setText("经济舱");

            this.return_flight_airport_construct_fee.setText(getString(R.string.price_format, return_flight_ticket.getAirportTax()));

            this.return_flight_airport_fuel_tax.setText(getString(R.string.price_format, return_flight_ticket.getFuelSurTax()));

            try{
                total_price_double +=  tp.getF(); //返程机票价格
                total_price_double +=  return_flight_ticket.getAirportTax(); //返程机建费
                total_price_double +=  return_flight_ticket.getFuelSurTax(); //返程燃油费
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            this.return_flight_ticket_change_rule.setText(tp.getRulers() == null ? "无" :tp.getRulers().getEndorsment());
            this.return_flight_ticket_refund_rule.setText(tp.getRulers() == null ? "无" : tp.getRulers().getRefund());

            // The label changes to show both legs only in this branch, so it always matches what
            // the total below includes.
            this.totalPriceText.setText("总价(去程+返程):");
        }

        // The same price format resource is used as for the single-leg prices, now applied to the
        // summed Double.
        this.total_price.setText(getString(R.string.price_format, total_price_double));

        // Calls the inherited setListener with both flags false, after all content is set.
        setListener(false, false);
    }



    /**
     * Only the back key is intercepted; all other keys go to the default handling below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕捉返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Builds a dialog from string resources; the activity closes only if the user confirms
            // it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notice_info);
            builder.setMessage(R.string.notice_info_text);
            // Confirming calls finish on this activity, which returns to the previous screen
            // without passing back any result.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // Cancelling just dismisses the dialog and leaves the screen and both panel states as
            // they were.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            builder.show();
            // Returning true consumes the back event, so the default handling does not finish the
            // activity while the dialog is open.
            return true;
        } else {
            // Non-back keys keep the superclass behaviour, which is why they are passed through
            // rather than consumed.
            return super.onKeyDown(keyCode, event);
        }
    }


}
