/*
 * Shows the packs tutorial: an animated webp from assets played through Fresco, a gradient strip
 * from transparent to black, a blurred decorative image, and a dark blurred backdrop behind the
 * tutorial layout. Both close controls call onBackPressed. The gif container is hidden until a
 * delayed task sizes it from the gif view's width.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.commit451.nativestackblur.NativeStackBlur;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrerio.wishbone.utils.Utility;

public class PacksTutorialActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned in onCreate before showBlurView uses it.
	 */
	ImageView blurView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packstutorial);

		int colors[] = { Color.parseColor("#00000000"), Color.parseColor("#FF000000") };
		blurView = (ImageView)findViewById(R.id.blurView);
		final GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradient.setCornerRadius(0f);

		Uri imageUri = Uri.parse("asset:///packs_animation.webp");

		final SimpleDraweeView gifImage = (SimpleDraweeView) findViewById(R.id.image_gif);
		DraweeController draweeController = Fresco.newDraweeControllerBuilder()
				.setUri(imageUri).setAutoPlayAnimations(true).build();
		gifImage.setController(draweeController);

		// Full display height in pixels, read from the resources' display metrics; the view lookup
		// is only a way to reach those resources.
		final int mScreenIndicatorHeight = findViewById(R.id.image_gif).getResources().getDisplayMetrics().heightPixels;

		findViewById(R.id.image_shareOwnCross).setOnClickListener(this);
		findViewById(R.id.gotButton).setOnClickListener(this);

		View gradientView = findViewById(R.id.gradient);
		ViewGroup.LayoutParams lp = gradientView.getLayoutParams();
		// The height, already in pixels, goes through dpToPixel before one sixth is taken.
		lp.height = Utility.dpToPixel(mScreenIndicatorHeight,getResources()) / 6;
		gradientView.setLayoutParams(lp);
		gradientView.setBackground(gradient);
		gradientView.bringToFront();

		showBlurView();
		// A 100x100 bitmap filled with translucent black and blurred with radius 100 becomes the
		// tutorial screen's backdrop; bringToFront then puts that layout above the gradient strip.
		Bitmap mBitmap = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_4444);
		mBitmap.eraseColor(Color.parseColor("#B3000000"));
		NativeStackBlur.process(mBitmap, 100);
		RelativeLayout tutorialView=(RelativeLayout)findViewById(R.id.tutorialScreen);
		tutorialView.setBackground(new BitmapDrawable(mBitmap));
		tutorialView.bringToFront();

		// size the gif container once the gif view has been laid out
		Handler handler = new Handler();
		// The 500 ms wait lets layout run so getWidth is no longer zero; the container is then
		// made the gif's width plus 75 px tall, e.g. a 600 px wide gif gives 675, and only then
		// shown.
		handler.postDelayed(new Runnable() {
			public void run() {
				int childHeight = gifImage.getWidth();
				RelativeLayout gifcontentLayout = (RelativeLayout) findViewById(R.id.gifContentLayout);
				ViewGroup.LayoutParams lp1 = gifcontentLayout.getLayoutParams();
				lp1.height = childHeight+75;
				gifcontentLayout.setLayoutParams(lp1);
				gifcontentLayout.setVisibility(View.VISIBLE);
			}
		}, 500);

	}


	public void showBlurView()
	{	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_view);
		bitmap = NativeStackBlur.process( bitmap ,10);
		blurView.setVisibility(View.VISIBLE);
		blurView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.image_shareOwnCross || arg0.getId() == R.id.gotButton) {
			onBackPressed();
		}
	}
}
