/*
 * A guide screen that shows the three guide images in a gallery, with a button that pulses between
 * half and full opacity. Touch and click handling go to listeners that receive this activity, and
 * the touch listener also receives both animations.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Gallery;

import mobi.espier.launcher6.R;

public class GuidedFollower extends Activity {
	/**
	 * The guide's pages.
	 */
	static final int[] galleryImages = new int[] {
		R.drawable.guided_page_1, R.drawable.guided_page_2, R.drawable.guided_page_3
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guided_follower);
		GuidedGalleryAdapter adapter = new GuidedGalleryAdapter(this, this, galleryImages);

		Gallery g = (Gallery) findViewById(R.id.gallery1);
		g.setAdapter(adapter);
		
		// Not started here but passed to the touch listener. It plays twice, 400 ms in all, fading
		// from half to full opacity.
		AlphaAnimation in = new AlphaAnimation(0.5f, 1.0f);
		in.setDuration(200);
		in.setRepeatCount(1);
		in.setRepeatMode(Animation.RESTART);
		// Started at once: five 200 ms fades from full to half opacity, about one second in total.
		// fillAfter keeps the button at half opacity afterwards.
		AlphaAnimation out = new AlphaAnimation(1.0f, 0.5f);
		out.setDuration(200);
		out.setFillAfter(true);
		out.setRepeatCount(4);
		out.setRepeatMode(Animation.RESTART);
		
		Button button = (Button) findViewById(R.id.button1);
		button.setOnTouchListener(new GuidedTouchListener(this, in, out));
		button.setOnClickListener(new GuidedClickListener(this));
		
		button.startAnimation(out);
	}
	
}
