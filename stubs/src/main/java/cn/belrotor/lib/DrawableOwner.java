// Stand-in for cn.belrotor.lib.DrawableOwner, a library not in this project; a holder of bitmaps
// from BitmapPool, told when one is attached to it and when the pool takes it back.
package cn.belrotor.lib;

public interface DrawableOwner {
    void onBitmapAttached(PooledBitmap bitmap);

    void onBitmapReclaimed(PooledBitmap bitmap);
}
