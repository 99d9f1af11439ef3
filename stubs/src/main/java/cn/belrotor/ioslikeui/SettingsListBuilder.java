// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.callback.SwitchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds list rows from a string array. The array holds rows, each opened by the item of the
 * begin array (R.array.settings_begin) and closed by the item of the end array
 * (R.array.settings_end); inside a row come, in this order: key, type (0 switch, 1 link, 4 check),
 * title, value, summary, target. Trailing fields may be left out. The target of a switch row names
 * its SwitchCallback class, that of a link row the activity class it opens. Items outside rows make
 * the array's description. Arrays once read are kept until reset().
 */
public class SettingsListBuilder {
    private static final Map<Integer, String[]> arrays = new HashMap<Integer, String[]>();

    private final Context context;
    private final String begin;
    private final String end;

    private SettingsListBuilder(Context context, int beginId, int endId) {
        this.context = context;
        begin = read(context, beginId)[0];
        end = read(context, endId)[0];
    }

    public static SettingsListBuilder create(Context context, int beginId, int endId) {
        return new SettingsListBuilder(context, beginId, endId);
    }

    /** Forgets the arrays read so far, so the next build reads them afresh. */
    public static void reset() {
        synchronized (arrays) {
            arrays.clear();
        }
    }

    private static String[] read(Context context, int arrayId) {
        synchronized (arrays) {
            String[] items = arrays.get(arrayId);
            if (items == null) {
                items = context.getResources().getStringArray(arrayId);
                arrays.put(arrayId, items);
            }
            return items;
        }
    }

    public List<ListEntry> buildItems(int arrayId) {
        List<ListEntry> entries = new ArrayList<ListEntry>();
        List<String> row = null;
        for (String item : read(context, arrayId)) {
            if (row == null) {
                if (begin.equals(item)) {
                    row = new ArrayList<String>();
                }
            } else if (end.equals(item)) {
                entries.add(toItem(row));
                row = null;
            } else {
                row.add(item);
            }
        }
        return entries;
    }

    /** The items of the array that stand outside its rows, one a line. */
    public String getDescription(int arrayId) {
        StringBuilder text = new StringBuilder();
        boolean inRow = false;
        for (String item : read(context, arrayId)) {
            if (!inRow && begin.equals(item)) {
                inRow = true;
            } else if (inRow && end.equals(item)) {
                inRow = false;
            } else if (!inRow) {
                text.append(text.length() > 0 ? "\n" : "").append(item);
            }
        }
        return text.toString();
    }

    private SettingsItem toItem(List<String> row) {
        while (row.size() < 6) {
            row.add(null);
        }
        int type = Integer.parseInt(row.get(1));
        String target = row.get(5);
        SwitchCallback callback = null;
        Intent intent = null;
        if (target != null && type == SettingsItem.TYPE_SWITCH) {
            try {
                callback = (SwitchCallback) Class.forName(target).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No switch callback " + target, e);
            }
        } else if (target != null) {
            intent = new Intent().setClassName(context, target);
        }
        return new SettingsItem(row.get(0), type, intent, row.get(2), row.get(3), "false", row.get(4),
                callback);
    }
}
