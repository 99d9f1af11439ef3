/*
 * Shows hot search words as TextViews with random colours and sizes that fly in from the centre;
 * tapping one runs a search with it. init takes the word list from the shared HotWordsProvider,
 * registers a data listener and loads the colour state lists. requestRefresh sets a flag and
 * requests layout. onLayout rebuilds the children only when that flag is set and the first child's
 * fly-in animation has ended. refreshIfDue limits refreshes to one every 60 seconds while words
 * exist, and onLayout reads the list while holding lock.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.HotWordsProvider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mobi.espier.launcher6.R;

public class HotWordsView extends ViewGroup  implements View.OnClickListener {

    Context appContext;
    HotWordsProvider hotWordsProvider;
    /**
     * List obtained from the provider; onLayout reads each element as a map from word text to a
     * tag value.
     */
    ArrayList hotWords;
    /**
     * Static and overwritten in init with the pixel value of 5 dip, so every new instance sets
     * the same spacing.
     */
    private static int verticalSpacing = 5;
    Random random = new Random();
    final Object lock = new Object();
   

    public HotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
	}   
    
    public HotWordsView(Context context) {
        super(context);
        
        init(context);
    }
    
    private void init(Context context) {
        hotWordsProvider = HotWordsProvider.getInstance(context.getApplicationContext());
        hotWordsProvider.setListener(dataListener);
        hotWords = hotWordsProvider.getHotWords();
        
    	appContext = context.getApplicationContext();
    	
    	scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
        
        // Overwrites the static spacing with 5 dip in pixels, so all instances share the value
        // from the latest init.
        verticalSpacing = BitmapScaler.dipToPx(appContext, 5);
        
        Resources r = getResources();
        for(int i = 0; i < colorResIds.length; i++) {
        	// Filled in the same order as colorResIds, so an index chosen by nextColor picks the
        	// matching state list.
        	colorStates[i] = r.getColorStateList(colorResIds[i]);
        }
    }

	@Override
	public void onClick(View v) {
		
		try {
			// Every child is a TextView built in onLayout, so the cast holds for clicks coming
			// from children.
			TextView tv = (TextView)v;
			SearchView.search(appContext, tv);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}	
	
	protected Animation scaleAnimation;

	/**
	 * Only its length is read, in nextColor. It has as many entries as colorResIds, so the
	 * wrap-around stays in range.
	 */
	private final int[] colors = new int[]
	        {0xff7DBD6A,
			 0xffCD444A,
			 0xffCF7218,
			 0xff389693,
			 0xffAF8C2E};
	
	private final int[] colorResIds = new int[]
            {R.color.hotwords_1,
			 R.color.hotwords_2,
			 R.color.hotwords_3,
			 R.color.hotwords_4,
			 R.color.hotwords_5};
	
	private final ColorStateList[] colorStates = new ColorStateList[colorResIds.length];
	
	private int lastColorIndex = -1;
	
	/**
	 * Picks a random colour but never the same one twice in a row. For example, if the last index
	 * was 4 and the roll is 4 again, it becomes (4 + 1) % 5 = 0.
	 */
	private ColorStateList nextColor() {
		int colorIndex = random.nextInt(colorResIds.length);
		if(lastColorIndex != -1) {
			if(colorIndex == lastColorIndex) {
				colorIndex = (lastColorIndex + 1) % colors.length;
			}
		}
		lastColorIndex = colorIndex;
		return colorStates[colorIndex];
	}
	
	/**
	 * Returns a size from 18 to 25 sp.
	 */
	private int nextTextSize() {
		return 18 + random.nextInt(8);
	}
	
	private final HotWordsDataListener dataListener= new HotWordsDataListenerImpl(this);
  
	/**
	 * Set only by requestRefresh and cleared by onLayout, so a layout pass triggered by anything
	 * else leaves the shown words unchanged.
	 */
	private volatile boolean refreshPending = false;
	
	public void requestRefresh() {
		refreshPending = true;
		requestLayout();
	}

	private long lastRefreshTime = 0;
	/**
	 * lastRefreshTime starts at 0, so the first call refreshes as soon as words exist. A second
	 * call 30 seconds later does nothing.
	 */
	public void refreshIfDue() {		
		long currTime = new Date().getTime();		

		if (currTime - lastRefreshTime >= 60000 && hotWords.size() > 0) {
			lastRefreshTime = currTime;
			requestRefresh();
		}
	} 

	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		if (false == refreshPending) {
			return;
		}
		// The flag is cleared before the animation check, so a refresh asked for while a fly-in is
		// still running is dropped, not retried.
		refreshPending = false;
		
		View aniView = getChildAt(0);
		if (null != aniView) {
			Animation ani = aniView.getAnimation();
			if (null != ani && !ani.hasEnded()) {
				return;
			}
		}
		synchronized (lock) {
			int hotWordsSize = hotWords.size();
			
			if (hotWordsSize == 0) {
				return;
			}
			
			// A random start with wrap-around varies which words come first. For example, with 10
			// words and index 7, the order is 7, 8, 9, 0, 1 and so on.
			int index = random.nextInt(hotWordsSize);
			
			// Hold the x and y of the next word. y grows down the view, while x is picked again
			// for each word.
			int usableWidth = getPaddingLeft();
            int usableHeight = getPaddingTop();
            
            // Remove the previously shown words
            removeAllViews();
            
            for(int i = 0; i < hotWordsSize; i++) {
                final int j = (index + i) % hotWordsSize;
				
				Map<String, String> hotWord = (Map<String, String>) hotWords.get(j);

				Set<Map.Entry<String, String>> entries = hotWord.entrySet();
				// Each entry becomes its own TextView. A value equal to the string "null" is
				// replaced by the tag "HotWord".
				for (Map.Entry<String, String> entry : entries) {
					TextView tv = new TextView(appContext);                    

					tv.setText(entry.getKey());

					if (!entry.getValue().equals("null")) {
						tv.setTag(entry.getValue());
					} else {
						tv.setTag("HotWord");
					}

					tv.setTextColor(nextColor());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, nextTextSize());				 				
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setSingleLine();
					tv.setOnClickListener(this);					
					
					// Measuring unspecified gives the word's natural size, which the width and
					// height checks below need.
					tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					final int tvw = tv.getMeasuredWidth();
					final int tvh = tv.getMeasuredHeight();
					
					// x is random within [paddingLeft, paddingLeft + room). A word wider than the
					// room keeps the previous x, which for the first word is paddingLeft.
					final int availableWidth = right - left - tvw - getPaddingLeft() - getPaddingRight();
					if(availableWidth > 0) {
						usableWidth = getPaddingLeft() + random.nextInt(availableWidth);
					}
					
					// Ends only this word's entry loop. The outer loop goes on to the next word,
					// whose random text size may still fit at the same y.
					if(usableHeight + tvh + getPaddingBottom() > bottom - top) {
						break;
					}
					
					// Caps the view at eight words, each added only to be positioned and animated.
					if(getChildCount() == 8) {
						return;
					}
					addView(tv);					
					
					tv.layout(usableWidth, usableHeight, usableWidth + tvw, usableHeight + tvh);
					
					//热词飞入动画
                    Animation tAnim = new TranslateAnimation((-usableWidth + (right - left)/2 - tvw/2), 0, (-usableHeight - tvh + (bottom - top)/2), 0);
                    tAnim.setDuration(800);
					tv.startAnimation(tAnim);					
					
					// Stacks words top to bottom with verticalSpacing pixels between them.
					usableHeight += tvh + verticalSpacing;
				}					
             }
            
		}
		

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// These spec sizes are kept only when display metrics are unavailable.
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        
        DisplayMetrics dm = new DisplayMetrics();
        // With no Launcher bound, dm stays at zero, so both sizes from the parent's spec are used.
        Launcher launcher = ((LauncherApplication)appContext).getLauncher();
        if (launcher != null) {
        	launcher.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        int heightParentSpecSize = dm.heightPixels;
        int widthParentSpecSize = dm.widthPixels;
        
        if (heightParentSpecSize != 0) {
        	// Half the screen height minus 20 px. For example, a 1920 px tall screen gives 940.
        	heightSpecSize = (heightParentSpecSize / 2) - 20;
        }
        if (widthParentSpecSize != 0) {
        	widthSpecSize = widthParentSpecSize;
        }        

        setMeasuredDimension(widthSpecSize, heightSpecSize);
	}


}
