/*
 * Counts unread notes through NoticeManager and reports the count to one CounterCallback when the
 * notes content URI or any URI below it changes. registerNoteObserver must be called before
 * onChange can run, and unregisterNoteObserver stops it; getState returns a fresh count on demand.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

import cn.belrotor.launcher2.hub.NoticeManager;

/**
 * Observe the notes
 */
public class NoteObserver extends ContentObserver implements StateSource{
    private CounterCallback listener;
	Context context;
	private NoticeManager noteStore;
	
	public NoteObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		noteStore = new NoticeManager(this.context);
	}

	public void registerNoteObserver() {
		context.getContentResolver().registerContentObserver(
				Uri.parse("content://mobi.espier.launcher6.notes/note"), true, this);
	}

	public void unregisterNoteObserver() {
		context.getContentResolver().unregisterContentObserver(this);
	}

	/**
	 * The result is the size of the list NoticeManager returns, or 0 when that list is null.
	 */
	public int countNotes() {
		List noticeList = noteStore.loadUnreadNotices("0");
		if (noticeList == null || "".equals(noticeList)) {
			return 0;
		} else {
			return noticeList.size();
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		if(listener != null){
			notifyListener(this, countNotes());
		}
	}

    @Override
    public void setListener(CounterCallback listener) {
        // Only the first listener is kept; removeListener clears it regardless of the argument.
        if (this.listener == null)
            this.listener = listener;
    }

    @Override
    public void removeListener(CounterCallback listener) {
        this.listener = null;
    }

    public void notifyListener(Object state, Object obj) {
        if (listener != null) {
        // This print runs a second count query, separate from the value passed in obj.
        System.out.println("getState-->"+countNotes());    
        listener.onStateChanged(state,obj);
        }
    }
    
	@Override
	public Object getState(Object parms) {
	   System.out.println("getState-->"+countNotes());		
	   return countNotes();
	}
}
