package com.calnezo.flight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.beldania.POAGuide_Luggage_Detail;
import com.xml.entity.AirportNameCode;
import com.xml.entity.BusEntity;

import java.io.IOException;

// 显示巴士/轨道详情
public class Airport_Bus_Detail_Info extends Head_Title_Activity {

	private TextView						bus_line,
											ticket_price,
											time_span,
											interval,
											transit;

	private BusEntity				busEntity;

	/**
	 * Value of getnTrafficType() that marks a bus. Any other value is treated as a rail line, as
	 * in Airport_Bus_List.
	 */
	private final int						TYPE_BUS	= 1,
											TYPE_ORBIT	= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_airport_bus_detail_info);

		init();
	}

	private void init() {
		busEntity = (BusEntity) getIntent().getSerializableExtra(
				"key_data_object");

		TextView title = (TextView) findViewById(R.id.title);
		bus_line = (TextView) findViewById(R.id.bus_line);
		ticket_price = (TextView) findViewById(R.id.ticket_price);
		time_span = (TextView) findViewById(R.id.time_span);
		interval = (TextView) findViewById(R.id.interval);
		transit = (TextView) findViewById(R.id.transit);

		bus_line.setText(busEntity.getszStartPoint() + "-"
				+ busEntity.getszEndPoint());
		ticket_price.setText(busEntity.getszTicketPrice());
		String startEndTime = getString(R.string.first_bus)
				+ busEntity.getszFirstBusTime() + "，"
				+ getString(R.string.last_bus) + busEntity.getszLastBusTime();
		time_span.setText(startEndTime);
		interval.setText(busEntity.getszIntervalTime());
		transit.setText(busEntity.getszMidwayPonit());

		// The home button first, so that a rail map button set up below is not turned back into it.
		setListener();

		// Only rail entries can get the map button.
		if (busEntity.getnTrafficType() == TYPE_BUS) {
			title.setText("巴士详情");
		} else {
			title.setText("轨道详情");

			// 轨道详情有查看详细交通图
			try {
				// Scans the asset root. The first file whose name ends with the lowercased airport
				// code plus ".jpg" is used, e.g. code "ABC" matches "xyz_abc.jpg".
				String[] filename = getAssets().list("");
				String threeCode = busEntity.getszAirportThreeCodeFk()
						.toLowerCase();

				String image_name = null;
				for (int i = 0; i < filename.length; i++) {
					if (filename[i].endsWith(threeCode + ".jpg")) {
						image_name = "file:///android_asset/" + filename[i];
						break;
					}
				}

				// With no matching image there is no map button.
				if (image_name == null) {
					return;
				}

				// The home button becomes the map button only after an image has been found.
				Button right = (Button) findViewById(R.id.head_right);
				right.setVisibility(View.VISIBLE);
				right.setText("轨道交通图");

				AirportNameCode airportNameCode = new AirportNameCode();
				airportNameCode.setName("轨道交通图");
				airportNameCode.setExtra(image_name);

				right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 转去显示地图
						Intent guideDetail = new Intent(
								Airport_Bus_Detail_Info.this,
								POAGuide_Luggage_Detail.class);
						guideDetail.putExtra("key_data_object", airportNameCode);
						startActivity(guideDetail);

					}
				});

			} catch (IOException e) {

				// On an asset listing error there is no map button.
				e.printStackTrace();
			}

		}
	}
}
