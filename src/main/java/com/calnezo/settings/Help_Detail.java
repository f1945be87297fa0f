/*
 * Shows the question and answer of one HelpEntity passed in the launching intent's extras under
 * "key_data_object", as More_Help does.
 */
package com.calnezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.xml.entity.HelpEntity;

public class Help_Detail extends Head_Title_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_detail);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(R.string.help);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The extras must hold this key; the entity is read back as a Serializable and cast.
		HelpEntity help = (HelpEntity) extras.getSerializable("key_data_object");

		TextView tv_question = (TextView) findViewById(R.id.tv_question);
		TextView tv_answer = (TextView) findViewById(R.id.tv_answer);

		tv_question.setText(help.getQuestion());
		tv_answer.setText(help.getAnswer());
		setListener();
	}

	
}
