// Stand-in for cn.belrotor.lib.BitmapPool, a library not in this project; a fixed number of
// same-sized bitmaps lent to icon views. When all are lent, the one attached longest ago to another
// owner is taken back from that owner and lent again; none lent to the asking owner is taken back.
package cn.belrotor.lib;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;

public final class BitmapPool {
    static final int CAPACITY = 64;
    private static int width;
    private static int height;
    private static Bitmap.Config config;
    private static int created;
    private static final ArrayDeque<PooledBitmap> free = new ArrayDeque<>();
    private static final LinkedHashSet<PooledBitmap> lent = new LinkedHashSet<>();

    private BitmapPool() {
    }

    /** Sets the bitmap size; a new size takes every bitmap back and drops them. */
    public static synchronized void prepare(int w, int h, Bitmap.Config c) {
        if (w == width && h == height && c == config) {
            return;
        }
        for (PooledBitmap p : lent.toArray(new PooledBitmap[0])) {
            reclaim(p);
        }
        free.clear();
        created = 0;
        width = w;
        height = h;
        config = c;
    }

    /** A bitmap for the owner, or null before prepare gave a usable size. */
    public static synchronized PooledBitmap obtain(DrawableOwner owner) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        PooledBitmap p = free.poll();
        if (p == null) {
            PooledBitmap other = created < CAPACITY ? null : oldestLentToOther(owner);
            if (other == null) {
                p = new PooledBitmap(Bitmap.createBitmap(width, height, config));
                created++;
            } else {
                p = other;
                reclaim(p);
                free.remove(p);
            }
        }
        p.owner = owner;
        return p;
    }

    /** Marks the bitmap as in use by its owner, the latest to be taken back. */
    public static synchronized void attach(PooledBitmap p) {
        lent.remove(p);
        lent.add(p);
        p.owner.onBitmapAttached(p);
    }

    /** The one attached longest ago to another owner, or null: an owner may draw from its own. */
    private static PooledBitmap oldestLentToOther(DrawableOwner owner) {
        for (PooledBitmap p : lent) {
            if (p.owner != owner) {
                return p;
            }
        }
        return null;
    }

    private static void reclaim(PooledBitmap p) {
        lent.remove(p);
        DrawableOwner owner = p.owner;
        p.owner = null;
        free.add(p);
        if (owner != null) {
            owner.onBitmapReclaimed(p);
        }
    }
}
