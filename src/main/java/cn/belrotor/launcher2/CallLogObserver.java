/*
 * Counts missed calls still flagged new in the system call log and pushes that count to one
 * CounterCallback whenever the call log changes. Callers reach a shared instance through
 * getInstance and must call register(Context) first, because every query reads the stored context;
 * unregister detaches the observer and clears it. onChange re-queries and notifies, while getState
 * runs the same query on demand.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.widget.Toast;

import mobi.espier.launcher6.R;

public class CallLogObserver extends ContentObserver implements StateSource {

	private static final String[] projection = new String[] {
		CallLog.Calls.TYPE, CallLog.Calls.NEW };

	/**
	 * Created when the class is first loaded, on that thread's Looper, so content-change callbacks
	 * are delivered on that thread.
	 */
	private static Handler observerHandler = new Handler();
	private CounterCallback listener;
	private Context context;
	private int newCallCount;

	public static CallLogObserver getInstance() {
		if (CallLogHolder.instance == null) {
			CallLogHolder.instance = new CallLogObserver();
		}

		return CallLogHolder.instance;
	}

	public static void clearInstance() {
		CallLogHolder.instance = null;
	}

	CallLogObserver() {
		super(observerHandler);
	}

	/**
	 * Type 3 is the call log's missed-call type, and the result is the row count of the matching
	 * cursor. A null cursor or any exception, including a null context before register, yields 0;
	 * the error toast appears only when a context is set.
	 */
	private int queryNewCallCount() {

		try {
			Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, "type=3 and new=1", null,
				null);

			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count;
			}
		} catch (Exception e) {
			if (context != null)
				Toast.makeText(context, R.string.tips_access_sms_failed,
					Toast.LENGTH_SHORT).show();
		}
		return 0;
	}

	public void register(Context context) {
		if (context != null) {
			this.context = context;
			newCallCount = queryNewCallCount();
			this.context.getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, false, this);
		}
	}

	public void unregister() {
		if (context != null && context.getContentResolver() != null) {
			context.getContentResolver().unregisterContentObserver(this);
			context = null;
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		if (listener != null) {
			notifyListener(this, queryNewCallCount());
		}
	}

	@Override
	public void setListener(CounterCallback listener) {
		// The first listener wins and later calls are ignored until removeListener, which clears
		// the listener whatever argument it is given.
		if (this.listener == null)
			this.listener = listener;
	}

	@Override
	public void removeListener(CounterCallback listener) {
		this.listener = null;
	}

	public void notifyListener(Object state, Object counter) {
		if (listener != null)
			listener.onStateChanged(state, counter);
	}

	@Override
	public Object getState(final Object parms) {
		return queryNewCallCount();
	}

}
