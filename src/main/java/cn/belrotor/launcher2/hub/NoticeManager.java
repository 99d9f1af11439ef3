/*
 * Pages, saves, lists and marks notices through a NoteDbHelper store, and shows at most one unread
 * notice per call as a dialog. Saving a non-empty list writes to the store and then signals a
 * NoteObserver. showNoticeDialogs marks the notice read before showing it and hands this manager,
 * the list and the notice index to the dialog's button listeners.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.launcher2.NoteObserver;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class NoticeManager {
	public static int PAGE_SIZE = 20;

	private NoteDbHelper noticeStore;
	private Context context;
	private NoteObserver observer;

	/**
	 * Set to true at the start of each showNoticeDialogs call and cleared after the first unread
	 * notice, so later unread notices in the same list are skipped.
	 */
	boolean canShowDialog;

	public NoticeManager(Context context) {

		noticeStore = new NoteDbHelper(context);
		this.context = context;

	}

	/**
	 * 加载第page页通知
	 * 
	 * @param page
	 * @return
	 */
	public List loadNoticePage(Context context, int page) {

		List<NoticeItem> notices = noticeStore.getNotices(page);

		// An empty page gives null, not an empty list, so callers must check for null, e.g. for a
		// page past the last stored notice.
		if (notices.size() == 0) {
			return null;
		}
		return notices;
	}

	/**
	 * 把给出的通知保存到数据库中
	 * 
	 * @param notices
	 */
	public void saveNotices(ArrayList notices) {

		if (notices == null || notices.size() == 0) {
			return;
		}
		// A fresh observer is made on each save and kept in the field, replacing the one before.
		observer = new NoteObserver(context, null);

		noticeStore.saveNotices(notices);// 保存到数据库
		// The change signal follows the write, so anything reacting to it can already read the
		// saved notices.
		observer.onChange(true);// 发送信号
	}

	/**
	 * 获取数据库中通知
	 * 
	 * @param readFlag
	 * @return
	 */
	public List loadUnreadNotices(String readFlag) {

		List<NoticeItem> notices = noticeStore.getUnreadNotices();

		return notices;
	}

	/**
	 * 标记为已读通知
	 * 
	 * @param id
	 */
	public Boolean markNoticeRead(String id) {

		return noticeStore.markAsRead(id);
	}

	public String getSyncToken() {

		// The sync token is the largest stored id, as returned by the store.
		return noticeStore.getMaxId();
	}

	/**
	 * 判断数据库是否有消息
	 * 
	 * @return
	 */
	public Boolean hasUnreadNotices() {
		// Loads the whole unread list just to test whether it is empty.
		return noticeStore.getUnreadNotices().size() > 0;
	}

	/**
	 * 弹出第一条未读通知
	 * 
	 * @param notices
	 */
	public void showNoticeDialogs(final List notices,
			final Context context) {

		// Reset before the empty check, so even an empty list leaves the flag true.
		canShowDialog = true;

		if (notices.size() == 0) {
			return;
		}

		for (int i = 0; i < notices.size(); i++) {

			if (canShowDialog
					&& ((NoticeItem) notices.get(i)).getReadFlag()
							.equals("0")) {

				// Marked read before the dialog shows, so the notice is not offered again even if
				// the dialog is only dismissed.
				markNoticeRead(((NoticeItem) notices.get(i))
						.getId());// 标记为已读状态
				canShowDialog = false;

				final ConfirmDialog dialog = new ConfirmDialog(
						context);
				dialog.setTitle(((NoticeItem) notices.get(i)).getTitle());
				dialog.setMessage(((NoticeItem) notices.get(i))
						.getDescription());
				dialog.setWidth(180);
				dialog.setPositiveButton(R.string.notice_tag_detail,
						new NoticeDetailListener(this, notices, i, context));
				dialog.setNegativeButton(R.string.notice_tag_close,
						new NoticeCloseListener(this));
				dialog.show();
			}
		}
	}
}
