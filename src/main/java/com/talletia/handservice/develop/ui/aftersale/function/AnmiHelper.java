/*
 * Switches an activity's title bar between a plain title with a search button and an expanded
 * search field, and decides what a back press does. onSearchButtonClicked opens the field, focuses
 * it and raises the soft keyboard. onBackTitleClicked and onBackKeyDown clear the text, hide the
 * keyboard and restore the title, then either finish the activity or reset currentBackStatus so
 * the next back press finishes it. The AnimationSet builders give matched open and close
 * transitions that share searchLayoutAnimationTime, and some of their end listeners change view
 * visibility.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AnmiHelper {
	/**
	 * Duration in milliseconds for every animation built here except the 1 ms reset inside
	 * packUpsearchEditAnimation's listener.
	 */
	int searchLayoutAnimationTime = 600;
	LinearLayout editTextWrapLayout, editLayout;
	TextView title;
	ImageView searchButton;
    
	/**
	 * Back states: 0 finishes the activity, while 1 and 2 mean the next back press only collapses
	 * the search UI. currentBackStatus starts at 0.
	 */
	int CURRENT_BACK_STATUS_FINISH_ACTIVITY = 0;
	int CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT = 1;
	int CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD = 2;
	int currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
	
	private Activity activity;
	
	public AnmiHelper(Activity activity, LinearLayout editTextWrapLayout, TextView title, ImageView searchButton, LinearLayout editLayout){
		this.activity = activity; 
		this.editTextWrapLayout = editTextWrapLayout;
		this.title = title;
		this.searchButton = searchButton;
		this.editLayout = editLayout;
	}
	
	/**
	 * Takes the views that the search-state and keyboard methods work on, and fetches the input
	 * method manager the keyboard helpers need.
	 */
	public AnmiHelper(Activity activity, RelativeLayout as_search_lyt, EditText editText, 
			TextView title, ImageView searchButton, LinearLayout editLayout){
		this.activity = activity; 
		this.editText = editText;
		this.title = title;
		this.searchButton = searchButton;
		this.editLayout = editLayout;
		this.as_search_lyt = as_search_lyt;
		
		// Both keyboard helpers check inputManager for null before using it.
		inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	}
	
	/**
	 * Sets status 2 so that the next back press collapses the search field instead of closing the
	 * activity.
	 */
	public void onSearchButtonClicked() {
		searchButton.setVisibility(View.GONE);
		
		as_search_lyt.setVisibility(View.VISIBLE);
		
		showSearchLayout();
		// Focus is requested first so that the keyboard shown next is bound to this field.
		editText.requestFocus();
		showSoftInputMethod();
		currentBackStatus = CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD;
	}
	
	/**
	 * Example: after onSearchButtonClicked the status is 2, so the first tap clears the text,
	 * collapses the search and resets the status to 0, and a second tap finishes the activity.
	 */
	public void onBackTitleClicked() {
		Log.d("result", "onBackTitleClicked currentBackStatus: "+currentBackStatus);
		editText.setText("");
		hideSoftInputMethod();
		showNormalTitle();
		
		if (currentBackStatus == CURRENT_BACK_STATUS_FINISH_ACTIVITY) {
			activity.finish();
		}else if(currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT){
			currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
		}else if(currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD){
			editText.setText("");
			currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
		}
	}
	
	public void showNormalTitle() {
		as_search_lyt.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
	}
	
	public void showSearchLayout() {
		as_search_lyt.setVisibility(View.VISIBLE);
		
		title.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		
	}
	
	/**
	 * Does the same collapse as onBackTitleClicked, with states 1 and 2 merged into one branch
	 * that resets to 0.
	 */
	public void onBackKeyDown() {
		Log.d("result", "onBackKeyDown currentBackStatus: "+currentBackStatus);
		editText.setText("");
		hideSoftInputMethod();
		showNormalTitle();
		if (currentBackStatus == CURRENT_BACK_STATUS_FINISH_ACTIVITY) {
			activity.finish();
		}else if(currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT || 
				currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD){
			currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
		}
	}
	
	private RelativeLayout as_search_lyt;
	private EditText editText;
	public void hideSoftInputMethod() { 
	    if(inputManager != null){
            // The keyboard is hidden through the window token of whichever view has focus; with no
            // focused view, nothing is hidden.
            View view = activity.getCurrentFocus();  
            if(view != null){
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was originally shown with
                // SHOW_FORCED.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 
                        InputMethodManager.HIDE_NOT_ALWAYS); 
            }
	    }
	}
	
	InputMethodManager inputManager; 
	private void showSoftInputMethod() { 
		if(editText != null && inputManager != null){
			// SHOW_IMPLICIT marks the request as not made explicitly by the user.
			inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Slides the search field in from one of its own widths to the right to its place, while
	 * fading it from 0.1 to 0.8 opacity. Fill-after keeps it in the end state.
	 */
	public AnimationSet searchEditAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ani1.setDuration(searchLayoutAnimationTime);
		ani1.setFillAfter(true);
		ani1.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani1);
		
		AlphaAnimation ani2 = new AlphaAnimation(0.1f, 0.8f);
		ani2.setDuration(searchLayoutAnimationTime);
		ani2.setFillAfter(true);
		ani2.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani2);
		
		animationSet.setFillAfter(true);
		return animationSet;
	}

	/**
	 * Shrinks the title to nothing toward its left edge at mid height while fading it out. It then
	 * sets the title GONE so it no longer takes layout space.
	 */
	public AnimationSet titleViewAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation ani3 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ani3.setDuration(searchLayoutAnimationTime);
		ani3.setFillAfter(true);
		ani3.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani3);
		
		AlphaAnimation ani4 = new AlphaAnimation(1.0f, 0.0f);
		ani4.setDuration(searchLayoutAnimationTime);
		ani4.setFillAfter(true);
		ani4.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani4);
		
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				title.setVisibility(View.GONE);
			}
		});
		
		return animationSet;
	}

	/**
	 * Reverse of searchEditAnimation: slides the field one width to the right and fades it from
	 * 0.8 to 0.
	 */
	public AnimationSet packUpsearchEditAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ani1.setDuration(searchLayoutAnimationTime);
		ani1.setFillAfter(true);
		ani1.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani1);
		
		AlphaAnimation ani2 = new AlphaAnimation(0.8f, 0.0f);
		ani2.setDuration(searchLayoutAnimationTime);
		ani2.setFillAfter(true);
		ani2.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani2);
		
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// After the slide-out, the search layout is hidden and the button and title come
				// back. A 1 ms translate with fill-after leaves editLayout shifted one width to
				// the right.
				as_search_lyt.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, 
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				ani1.setDuration(1);
				ani1.setFillAfter(true);
				ani1.setInterpolator(new AccelerateInterpolator());
				animationSet.addAnimation(ani1);
				animationSet.setFillAfter(true);
				
				editLayout.startAnimation(animationSet);
				title.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		return animationSet;
	}

	/**
	 * Grows the title back from nothing at its left edge while fading it in; its listener does
	 * nothing.
	 */
	public AnimationSet packUptitleViewAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation ani3 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ani3.setDuration(searchLayoutAnimationTime);
		ani3.setFillAfter(true);
		ani3.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani3);
		
		AlphaAnimation ani4 = new AlphaAnimation(0.0f, 1.0f);
		ani4.setDuration(searchLayoutAnimationTime);
		ani4.setFillAfter(true);
		ani4.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(ani4);
		
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return animationSet;
	}

	/**
	 * Both animations start together and run for the same time, so the field and title move in
	 * step.
	 */
	public void startSearchViewAnimation(View layout) {
		layout.startAnimation(searchEditAnimation());
		title.startAnimation(titleViewAnimation());
	}
	
	/**
	 * Close counterpart of startSearchViewAnimation; the field's end listener restores the title
	 * and search button.
	 */
	public void packUpSearchViewAnimation(View layout){
		layout.startAnimation(packUpsearchEditAnimation());
		title.startAnimation(packUptitleViewAnimation());
	}
}
