package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeDialog;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Lists pushed notices. POPUP items open a dialog; other items are marked read and their details
 * URL is opened.
 */
public class PushMsgActivity extends MultiLanguageBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList pendingTasks;
	NoticeManager noticeManager;
	List notices;
	ListView noticeList;
	PushMessageAdapter noticeAdapter;
	private TextView titleText;
	TextView noNoticeText;
	private Button leftButton;

	/**
	 * Message 0 sent from onStart makes the handler reload the list, so the list is refreshed on
	 * every start.
	 */
	final Handler handler = new PushMsgHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg_activity);
		titleText = (TextView) this.findViewById(R.id.title);
		noticeList = (ListView) this.findViewById(R.id.notice_listviews);
		noNoticeText = (TextView) this.findViewById(R.id.no_notice);
		leftButton = (Button) this.findViewById(R.id.buttonLeft);
		
		titleText.setText(getString(R.string.menu_notifications));
		noNoticeText.setText(getString(R.string.menu_notifications_novalues));
		leftButton.setOnClickListener(this);
		noticeList.setOnItemClickListener(this);
		
	}

	/**
	 * Cancels every queued task and drops the list, so no task touches views after destroy.
	 * Calling this twice does nothing the second time.
	 */
	private void releasePendingTasks() {
		if (pendingTasks != null) {
			Iterator iterator = pendingTasks.iterator();
			while (iterator.hasNext()) {
				PendingTask task = ((PendingTask) iterator.next());
				task.cancel();
			}
			pendingTasks.clear();
			pendingTasks = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This runs after super.onDestroy, so tasks may still fire during the super call.
		releasePendingTasks();
	}

	/*
	 * when the back button is clicked, the activity is finished.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonLeft:
				finish();
				break;
		}
 
	}

	@Override
	protected void onResume() {
		super.onResume();
		int color = getResources().getColor(R.color.black);
		applyThemeColor(color);
	}

	@Override
	public void onStart() {
		super.onStart();
		//when the activity is open ,we should sendback a message to handler class
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);	//re-call handlerMessage function
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		/*
		 * when start to click the listview item, the text title and description
		 * should be changed to the gray color
		 */
		((TextView) view.findViewById(R.id.notice_title)).setTextColor(Color.GRAY);
		((TextView) view.findViewById(R.id.notice_content)).setTextColor(Color.GRAY);

		noticeManager = new NoticeManager(this);

		// when the popup notification is clicked ,the notification content will show in
		// dialog
		if ("POPUP".equals(((NoticeItem)notices.get(position)).getType())) {

			showNoticeDialog(position);

		} else {
			// when the group notification is clicked
			// upgrade the isread to read in sqlitedb

			noticeManager.markNoticeRead(((NoticeItem)notices.get(position)).getId());

			// then open the new activity to show detail notification content
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((NoticeItem)notices.get(position)).getDetailsUrl()));
                startActivity(intent);
			}
		}
	}

	private void showNoticeDialog(int position) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);

		confirmDialog.setTitle(((NoticeItem)notices.get(position)).getTitle());
		confirmDialog.setMessage(((NoticeItem)notices.get(position)).getDescription());
		// The dialog width is fixed at 150.
		confirmDialog.setWidth(150);
		confirmDialog.setPositiveButton(R.string.notice_tag_detail,
				new NoticeDetailListener(this, position));
		confirmDialog.setNegativeButton(R.string.notice_tag_close,
				new CloseDialogListener(this));
		confirmDialog.show();
		ConfirmDialog.getDialog().setDismissOnClick(true);
	}
}
