/*
 * Collects the delivery and contact details for a flight ticket order and submits the order to a
 * SOAP service. The ticket list, passenger list and ticket price arrive as intent extras. The
 * screen then restores the last contact from SharedPreferences, zeroes the insurance charge and
 * asks the server for the user's default postal address. The address, contact and insurance rows
 * open other screens for a result, and onActivityResult updates the shared fields address,
 * contact, isBuyInsurance and insurancePrice. Submit validates, requires sign-in, fills a
 * TicketOrderEntity from those fields and sends it through createOrderHandler, which on success
 * opens the confirmation screen.
 */
package com.cyleza.passenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.Address;
import com.elrara.AddressUsedActivity;
import com.elrara.Insurance_detailsActivity;
import com.calnezo.flight.Flight_Contact_Add;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.calnezo.ticket.TicketOrderBookingConfirm;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.dal.PhoneEntity;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketOrderEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 配送方式
 */
public class FlightTicketDispatch extends Head_Title_Activity {

    /**
     * Preference file and keys that cache the last-used contact between orders; onActivityResult
     * writes them and clearOrderContactInfo resets them after a successful order.
     */
    private static final String TICKET_ORDER_CONTACT_NAME = "ticket_order_contact_name";
    private static final String TICKET_ORDER_CONTACT_PHONE = "ticket_order_contact_phone";
    private static final String TICKET_ORDER_INFO = "ticket_order_infos";
    /**
     * Intent extra keys the launching screen must use for the ticket list, the passenger list and
     * the total ticket price that init reads.
     */
    public static String BUNDLE_KEY_TICKET = "key_ticket";
    public static String BUNDLE_KEY_PASSENGER = "key_passenger";
    public static String BUNDLE_KEY_TICKET_PRICE = "key_ticket_price";
    private RadioButton rdb_without_travel_itinerary,// 不需要行程单
            rdb_travel_itinerary;// 需要行程单
    private View layout_address, layout_contact,// 联系人信息
            layout_insurance,// 保险
            btn_submit;
    private TextView tv_receiver_name, tv_receiver_address, tv_postnumber,// 收件人信息
            tv_contact_name, tv_contact_number,// 联系人信息
            tv_insurance_price;// 保险信息
    private SoapDataHandler_SingleRequest getPostAddressHandler,// 查询默认的收件人信息
            createOrderHandler;
    private Context mContext;
    private ArrayList<FlightTicket> flightTicketInfos;
    private ArrayList<PassengerEntity> passengerEntities;
    /**
     * isNeedtripSchedule follows the radio buttons and decides whether address goes into the
     * order; isBuyInsurance is set from the insurance screen's reply.
     */
    private boolean isNeedtripSchedule = false,// 是否需要行程单
            isBuyInsurance = false;// 是否购买保险
    /**
     * ticketPrice comes from the intent; insurancePrice is recomputed by caculateInsurace, and
     * submit sums the two into the order's pay amount.
     */
    private double ticketPrice = 0, insurancePrice = 0;
    /**
     * Created on the first signed-in submit and reused on later submits, so each retry overwrites
     * the same object's fields.
     */
    private TicketOrderEntity orderEntity = null;// 订单信息
    private Address address;// 当前选择的收件人信息
    private PhoneEntity contact;// 当前选择的联系人信息

    /**
     * Request codes that onActivityResult uses to tell which child screen has returned.
     */
    private final int REQUEST_CODE_CHOOSE_ADDRESS = 1;
    private final int REQUEST_CODE_CONTACT = 2;
    private final int REQUEST_CODE_INSURANCE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_ticket_dispatch);
        mContext = this;
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title)).setText("配送信息");
        rdb_without_travel_itinerary = (RadioButton) findViewById(R.id.rdb_without_travel_itinerary);
        rdb_travel_itinerary = (RadioButton) findViewById(R.id.rdb_travel_itinerary);
        layout_address = findViewById(R.id.layout_address);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        tv_postnumber = (TextView) findViewById(R.id.tv_postnumber);
        layout_contact = findViewById(R.id.layout_contact);
        tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
        tv_contact_number = (TextView) findViewById(R.id.tv_contact_number);
        tv_insurance_price = (TextView) findViewById(R.id.tv_insurance_price);
        layout_insurance = findViewById(R.id.layout_insurance);
        btn_submit = findViewById(R.id.btn_submit);

        // 接受订单信息
        flightTicketInfos = getIntent().getParcelableArrayListExtra(
                BUNDLE_KEY_TICKET);
        passengerEntities = getIntent().getParcelableArrayListExtra(
                BUNDLE_KEY_PASSENGER);
        ticketPrice = getIntent().getDoubleExtra(BUNDLE_KEY_TICKET_PRICE, 0);
        // Both lists feed the ticket count and the insurance count, so the screen stops here
        // instead of failing later on a null list.
        if (flightTicketInfos == null || passengerEntities == null) {
            throw new RuntimeException("数据错误");
        }

        // 默认联系人，读取缓存的
        SharedPreferences settings = mContext.getSharedPreferences(
                TICKET_ORDER_INFO, Context.MODE_PRIVATE);
        PhoneEntity entity = new PhoneEntity();
        String contact_name = settings.getString(TICKET_ORDER_CONTACT_NAME, "");
        // The phone falls back to the signed-in user's number when none is cached, but the name
        // has no fallback, so on a first visit contact stays null until the user picks one.
        String contact_phoneNumber = settings.getString(
                TICKET_ORDER_CONTACT_PHONE, POA_UserInfo.getPhoneNum(mContext));
        entity.setUserName(contact_name);
        entity.setUserPhone(contact_phoneNumber);
        // contact is set only when both cached values are non-empty; checkData blocks submit while
        // it is null.
        if (!contact_name.equals("") && !contact_phoneNumber.equals("")) {
            contact = entity;
        }
        tv_contact_name.setText(contact_name);
        tv_contact_number.setText(contact_phoneNumber);
        setListener();
        // isBuyInsurance is still false at this point, so this call only sets insurancePrice to 0
        // and clears the price label.
        caculateInsurace(0);

        // The handlers must exist before the address lookup below runs.
        initHandler();

        // 加载默认的地址
        getPostAddressHandler.process(false);
    }

    @Override
    protected void setListener() {
        super.setListener(false, false);
        // The two radio buttons are kept exclusive by hand: checking one unchecks the other, and
        // each callback ignores the unchecked event, so the pair cannot trigger each other
        // endlessly.
        rdb_without_travel_itinerary
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            layout_address.setVisibility(View.GONE);
                            isNeedtripSchedule = false;
                            rdb_travel_itinerary.setChecked(false);
                        }

                    }
                });
        rdb_travel_itinerary
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            layout_address.setVisibility(View.VISIBLE);
                            isNeedtripSchedule = true;
                            rdb_without_travel_itinerary.setChecked(false);
                        }

                    }
                });
        layout_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the address list in selection mode; the chosen address comes back under
                // REQUEST_CODE_CHOOSE_ADDRESS.
                Intent chooseAddress = new Intent(mContext,
                        AddressUsedActivity.class);
                chooseAddress.putExtra("bundle_key_mod", AddressUsedActivity.TYPE_POSTADDRESS_SELECT);
                startActivityForResult(chooseAddress, REQUEST_CODE_CHOOSE_ADDRESS);
            }
        });
        layout_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the contact screen whatever is shown now, so it opens prefilled with the
                // cached or last chosen contact.
                PhoneEntity entity = new PhoneEntity();
                entity.setUserName(tv_contact_name.getText().toString());
                entity.setUserPhone(tv_contact_number.getText().toString());
                Intent intent = new Intent(mContext, Flight_Contact_Add.class);
                intent.putExtra("key_data_object", entity);
                startActivityForResult(intent, REQUEST_CODE_CONTACT);
            }
        });
        layout_insurance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        Insurance_detailsActivity.class);
                // Passes the current choice so the insurance screen can show it; the answer and
                // the unit price come back under REQUEST_CODE_INSURANCE.
                intent.putExtra("key_data_object", isBuyInsurance);
                startActivityForResult(intent, REQUEST_CODE_INSURANCE);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkData()) {
                    // A signed-out user is sent to sign in and nothing is sent; the order is built
                    // only when submit is tapped again while signed in.
                    if (!POA_UserInfo.isLogin(mContext)) {
                        Intent signIn = new Intent(mContext,
                                SignIn.class);
                        startActivity(signIn);
                    } else {
                        if (orderEntity == null)
                            orderEntity = new TicketOrderEntity();
                        orderEntity.setUserPhoneNo(POA_UserInfo
                                .getPhoneNum(mContext));
                        // Each passenger gets one ticket when the list holds one flight and two
                        // when it holds more; for example 3 passengers and 2 flights give 6.
                        int ticketCount = passengerEntities.size()
                                * (flightTicketInfos.size() <= 1 ? 1 : 2);
                        orderEntity.setTicketCount(ticketCount);
                        orderEntity.setPayAmount(ticketPrice + insurancePrice);
                        orderEntity.setIsNeedtripSchedule(isNeedtripSchedule);
                        // The address goes into the order only when an itinerary is wanted, even
                        // if a default address was loaded.
                        orderEntity.setAddress(isNeedtripSchedule ? address
                                : null);
                        orderEntity.setIsInsurance(isBuyInsurance);
                        orderEntity.setContactName(contact.getUserName());
                        orderEntity.setContactPhone(contact.getUserPhone());
                        orderEntity
                                .setPassengerEntities(passengerEntities);
                        orderEntity.setTicketInfos(flightTicketInfos);
                        createOrderHandler.process(true);
                    }
                }
            }
        });
    }

    private void initHandler() {
        // 提交订单
        createOrderHandler = new SoapDataHandler_SingleRequest(this, "正在创建...") {
            // Holds the raw server reply that getParser_Result captures for onSoapDataSuccess.
            String result = "";

            @Override
            public Map<String, Object> getSoapData() {
                String jsonString = orderEntity.toJsonString();
                return GetDataBySoap.CreateOrder(jsonString);
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                result = parserContent.toString();
                return null;
            }

            @Override
            protected void onSoapDataSuccess() {
                // A reply of three characters or fewer counts as failure; a longer reply is stored
                // as the new order number.
                if (result.length() <= 3) {
                    Toast.makeText(mContext, "订单提交失败", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(mContext, "订单提交成功", Toast.LENGTH_SHORT).show();
                    orderEntity.setOrderNo(result);
                    Intent intent = new Intent(mContext,
                            TicketOrderBookingConfirm.class);
                    intent.putExtra("key_data_object", orderEntity);
                    startActivity(intent);
                    // 清空联系人
                    clearOrderContactInfo(mContext);
                }
            }
        };
        // 获得收件地址
        getPostAddressHandler = new SoapDataHandler_SingleRequest(this) {
            String content;

            @Override
            public Map<String, Object> getSoapData() {
                String phoneNo = POA_UserInfo.getPhoneNum(mContext);
                return GetDataBySoap.GetPostAddressByUserPhone(phoneNo);
            }

            @Override
            public Map<String, Object> getParser_Result(Object parserContent) {
                content = parserContent.toString();
                return null;
            }

            @Override
            protected void onSoapDataSuccess() {
                // Takes the first entry flagged as default and stops; with no such entry, address
                // and the receiver labels keep whatever they held.
                ArrayList<Address> listData = Address.createAddressListByJson(content);
                if (listData != null && listData.size() > 0) {
                    for (Address addressEntity : listData) {
                        if (addressEntity.getIsDefault()) {
                            FlightTicketDispatch.this.address = addressEntity;
                            // 设置收货人信息
                            tv_receiver_name.setText(address.getConsigneeName());
                            tv_receiver_address.setText(address.getAddress());
                            tv_postnumber.setText(address.getPostCode());
                            return;
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns false and shows a toast for the first missing item, checked in this order: an
     * address when an itinerary is chosen, then a contact.
     */
    private boolean checkData() {
        if (rdb_travel_itinerary.isChecked() && address == null) {
            Toast.makeText(mContext, "请选择配送地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (contact == null) {
            Toast.makeText(mContext, "联系人不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 计算保险
     * 
     * @param singleInsuracePrice
     *            一份保险的价格
     */
    private void caculateInsurace(double singleInsuracePrice) {
        // Counts only adult passengers, doubles that count for a return trip whose span from first
        // departure to return arrival exceeds six days, and multiplies by the unit price cut to an
        // int. For example 3 adults and 1 child on an 8-day round trip at a unit price of 20.5
        // give 3, then 6, so the label reads "￥ 20*6份" and insurancePrice is 120. With insurance
        // off the label is empty and insurancePrice is 0.
        String price = "";
        if (isBuyInsurance) {
            // 购买保险的份数
            int insuranceCount = 0;
            for (PassengerEntity entity : passengerEntities) {
                if (entity.getPassengerType() == PassengerEntity.TICKET_ADULT)
                    // 所有的成人 保险都是一样的
                    insuranceCount++;
            }
            // Only the first two flights are used, as outbound and return.
            if (flightTicketInfos.size() > 1) {// 购买了保险，并且存在一张以上的机票
                FlightTicket goTrip = flightTicketInfos.get(0);// 去程
                FlightTicket backTrip = flightTicketInfos.get(1);// 回程
                // Dashes are swapped for slashes, a form the deprecated Date(String) parser
                // accepts.
                Date departureDate = new Date(goTrip.getDepartureDate().replace("-", "/"));
                Date arrivalDate = new Date(backTrip.getArrivalDate().replace("-", "/"));
                // This is 518,400,000 ms; the comparison below is strict, so a span of exactly six
                // days does not double the count.
                long sixDayTime = 6 * 24 * 60 * 60 * 1000;// 六天的时间
                if ((arrivalDate.getTime() - departureDate.getTime()) > sixDayTime) {// 去程第一天到回程最后一天的时间大于六天
                    // 购买的份数x2
                    insuranceCount *= 2;
                }
            }
            price = "￥ " + (int) singleInsuracePrice + "*" + insuranceCount + "份";
            insurancePrice = (int) singleInsuracePrice * insuranceCount;
        } else {
            insurancePrice = 0;
        }
        tv_insurance_price.setText(price);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves all state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_ADDRESS) {
                // 接收地址信息
                address = (Address) data.getParcelableExtra("key_data_object");
                tv_receiver_name.setText(address.getConsigneeName());
                tv_receiver_address.setText(address.getAddress());
                tv_postnumber.setText(address.getPostCode());
            } else if (requestCode == REQUEST_CODE_CONTACT) {
                contact = (PhoneEntity) data.getSerializableExtra("key_data_object");
                tv_contact_name.setText(contact.getUserName());
                tv_contact_number.setText(contact.getUserPhone());
                SharedPreferences settings = mContext.getSharedPreferences(
                        TICKET_ORDER_INFO, Context.MODE_PRIVATE);
                // The new contact is cached at once so that it is offered again the next time this
                // screen opens.
                settings.edit()
                        .putString(TICKET_ORDER_CONTACT_NAME,
                                contact.getUserName())
                        .putString(TICKET_ORDER_CONTACT_PHONE,
                                contact.getUserPhone())
                        .commit();
            } else if (requestCode == REQUEST_CODE_INSURANCE) {
                // If the extra is missing this defaults to buying insurance; a missing unit price
                // defaults to 0.
                isBuyInsurance = data.getBooleanExtra("key_data_object", true);
                double price = data.getDoubleExtra("key_detail", 0);
                caculateInsurace(price);

            }
        }
    }

    /**
     * Sets the name to empty and the phone to null; a null value removes the key, so the next init
     * falls back to the user's own phone number and leaves contact null.
     */
    private void clearOrderContactInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                TICKET_ORDER_INFO, Context.MODE_PRIVATE);
        settings.edit().putString(TICKET_ORDER_CONTACT_NAME, "")
                .putString(TICKET_ORDER_CONTACT_PHONE, null).commit();
    }
}
