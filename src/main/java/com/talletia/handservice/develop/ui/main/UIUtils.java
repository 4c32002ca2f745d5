package com.talletia.handservice.develop.ui.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.handservice.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Device checks, drawables, animations and the guide pages shared by the screens.
 */
public class UIUtils {
	private static final String BRAND = "ZTE";
	private static final int ANIMATION_DURATION = 300;

	private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	private static final int[] GUIDE_TEXT_ONE = {R.string.guide_text_one_one, R.string.guide_text_one_two,
			R.string.guide_text_one_three};
	private static final int[] GUIDE_TEXT_TWO = {R.string.guide_text_two_one, R.string.guide_text_two_two,
			R.string.guide_text_two_three};

	/** True on the maker's own phones (by brand). */
	public static boolean isZTE() {
		return BRAND.equalsIgnoreCase(Build.BRAND) || BRAND.equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * The self-test works on the maker's phones sold under its own model names (the names the
	 * detect screens check, "<brand> <model>"); its other phones get the identity page instead.
	 */
	public static boolean isSupportDetect() {
		return isZTE() && Build.MODEL != null && Build.MODEL.toUpperCase().startsWith(BRAND + " ");
	}

	public static boolean isXingXing() {
		return isZTE() && model().contains("xingxing") && !isXingXingOne();
	}

	public static boolean isXingXingOne() {
		return isZTE() && model().contains("xingxingone");
	}

	public static boolean isTianJi() {
		return isZTE() && model().contains("tianji");
	}

	/** The model name in lower case without spaces. */
	private static String model() {
		return Build.MODEL == null ? "" : Build.MODEL.toLowerCase().replace(" ", "");
	}

	/** Decodes a bitmap drawable straight from its resource stream. */
	public static Drawable readDrawable(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		if (bitmap == null) {
			return context.getResources().getDrawable(resId);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/** Slides the view out to the left; it is GONE at the end. */
	public static Animation getToLeftAnimation(Context context, final View view) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(ANIMATION_DURATION * 2);
		animation.setAnimationListener(new AnimationEnd() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		return animation;
	}

	/** Moves a view vertically from fromY to toY pixels. */
	public static Animation getVerticalAnimation(int fromY, int toY) {
		Animation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	/** Moves the send layout vertically and hides the panel under it at the end. */
	public static Animation getVerticalAnimation(int fromY, int toY, final View panel, final View sendLayout) {
		Animation animation = getVerticalAnimation(fromY, toY);
		animation.setAnimationListener(new AnimationEnd() {
			@Override
			public void onAnimationEnd(Animation animation) {
				panel.setVisibility(View.GONE);
				sendLayout.clearAnimation();
			}
		});
		return animation;
	}

	/** Turns an icon back from 45 degrees to upright. */
	public static Animation getRotateLeftAnimation() {
		return rotate(45f, 0f);
	}

	/** Turns an icon 45 degrees clockwise and keeps it there. */
	public static Animation getRotateRightAnimation() {
		return rotate(0f, 45f);
	}

	private static Animation rotate(float from, float to) {
		Animation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/** Brings a view up from below its place. */
	public static Animation getToTopAnimation() {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	/**
	 * The emotion grid: one item per emoticon drawable, "value" its drawable name and "image"
	 * its id, in drawable name order.
	 */
	@SuppressWarnings("unchecked")
	public static SimpleAdapter createGridViewSimpleAdapter(Context context) {
		Map<String, String[]> emotMap = EmotIcon.getInstance(context).getEmotMap();
		TreeMap<String, Integer> drawables = new TreeMap<String, Integer>();
		for (String[] array : emotMap.values()) {
			String value = array.length > 1 ? array[1] : array[0];
			int id = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
			if (id != 0) {
				drawables.put(value, id);
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : drawables.entrySet()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("value", e.getKey());
			item.put("image", e.getValue());
			items.add(item);
		}
		return new SimpleAdapter(context, items, R.layout.emotion_gridview_layout, new String[] {"image"},
				new int[] {R.id.image});
	}

	/**
	 * Fills the guide pager: one page per guide picture with its two texts, then the end page,
	 * the decor view of GuideEndActivity started in the manager.
	 */
	public void showGuide(Activity activity, LocalActivityManager manager, ViewPager pager,
			OnPageChangeListener listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View page = inflater.inflate(R.layout.guide_layout, null);
			((ImageView) page.findViewById(R.id.guide_img)).setImageResource(GUIDE_IMAGES[i]);
			((TextView) page.findViewById(R.id.guide_textone)).setText(GUIDE_TEXT_ONE[i]);
			((TextView) page.findViewById(R.id.guide_texttwo)).setText(GUIDE_TEXT_TWO[i]);
			pages.add(page);
		}
		pages.add(manager.startActivity("guide_end", new Intent(activity, GuideEndActivity.class)).getDecorView());
		pager.setAdapter(new SelfPagerAdapter(pages));
		pager.setOnPageChangeListener(listener);
	}

	/** The list of the advice popup. */
	public static class AdvisePopAdapter extends ArrayAdapter<String> {
		public AdvisePopAdapter(Context context, List<String> items) {
			super(context, android.R.layout.simple_list_item_1, items);
		}
	}

	private abstract static class AnimationEnd implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
