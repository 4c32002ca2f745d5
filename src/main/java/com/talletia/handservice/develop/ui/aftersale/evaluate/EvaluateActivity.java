/*
 * Base screen for rating a service with stars and free text, which subclasses finish by supplying
 * init and commit. onCreate sets the layout and then calls the subclass init, which must call
 * initData. Only after that does inflate run, because inflate puts the stored title and
 * description into their views. The rating listener keeps starLevel and the label in step, and the
 * text watcher keeps commitContent and the character counter in step; commit reads both back
 * through getStarLevel and getCommitContent. The default onClick runs commit and finishes at once,
 * and subclasses that wait for a network reply override it.
 */
package com.talletia.handservice.develop.ui.aftersale.evaluate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;

@SuppressWarnings({"deprecation", "unused"})
public abstract class EvaluateActivity extends Activity implements View.OnClickListener {
    private Activity activity;
    // Limit, in chars as String.length counts them, up to which the counter view is refreshed;
    // input itself is not cut off here.
    private final int AS_EVALUATE_TOTAL_WORDS = 150;
    private EditText evaluateEdit;
    private TextView spareView;
    private TextView leaveView;
    private TextView commitView;
    private TextView magnitudeView;
    private String[] rateArray;
    // Holds the whole stars from the rating bar and stays 0 until the user first rates.
    protected int starLevel;
    private String commitContent;
    private String titleString;
    private String descriptionString;


    // The order matters: init supplies the title and description that inflate shows, and resize
    // needs the views from the layout set just before.
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.as_evaluate);
        activity = this;
        init();
        inflate();
        resize();
    }


    private void inflate() {

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.as_evaluate_edit_layout);
        evaluateEdit = (EditText) findViewById(R.id.as_evaluate_edit);
        evaluateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    relativeLayout.setBackgroundResource(R.drawable.input_box_fouced);
                } else {
                    relativeLayout.setBackgroundResource(R.drawable.input_box_normal);
                }
            }
        });
        // Every edit passes through mTextWatcher, which keeps commitContent current for commit.
        evaluateEdit.addTextChangedListener(mTextWatcher);
        evaluateEdit.setFocusable(true);
        evaluateEdit.setFocusableInTouchMode(true);
        evaluateEdit.requestFocus();

        spareView = (TextView) findViewById(R.id.as_spare_number);
        // The counter starts at 0 before any text is typed.
        spareView.setText(activity.getString(R.string.as_evaluate_total, 0));

        leaveView = (TextView) findViewById(R.id.as_leave);
        commitView = (TextView) findViewById(R.id.as_commit);
        leaveView.setOnClickListener(this);
        commitView.setOnClickListener(this);

        magnitudeView = (TextView) findViewById(R.id.as_service_magnitude);
        // The label starts with the first rate string, whatever the bar's initial value is.
        magnitudeView.setText(activity.getString(R.string.as_service_magnitude, activity.getString(R.string.as_service_rate_1)));

        RatingBar ratingBar = (RatingBar) findViewById(R.id.as_ratingbar);
        ratingBar.setOnRatingBarChangeListener(rateListener);
        rateArray = activity.getResources().getStringArray(R.array.as_rate_bar);

        TextView titleView = (TextView) findViewById(R.id.as_evaluate_title);
        titleView.setText(titleString);

        TextView descriptionView = (TextView) findViewById(R.id.as_evaluate_description);
        descriptionView.setText(descriptionString);
    }

    // Must be called from init, before inflate runs; values set later never reach the title and
    // description views.
    public void initData(String title, String description) {
        titleString = title;
        descriptionString = description;
    }

    RatingBar.OnRatingBarChangeListener rateListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float f, boolean b) {
            // The float rating is cut to an int, so 3.5 becomes 3 and shows rateArray[2]. A value
            // of 0, or one past the array length, updates starLevel but leaves the label as it
            // was.
            starLevel = (int) f;
            if (starLevel > 0 && starLevel <= rateArray.length) {
                magnitudeView.setText(activity.getString(R.string.as_service_magnitude, rateArray[starLevel - 1]));
            }
            Log.d("ratingbar", "rateNumber: ");
        }
    };

    public abstract void commit();

    public abstract void init();

    public String getCommitContent() {
        return commitContent;
    }

    public int getStarLevel() {
        return starLevel;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The commit button calls commit and then finish right away, so subclasses that need to
        // wait for a result must override this method.
        switch (id) {
            case R.id.as_leave:
                finish();
                break;
            case R.id.as_commit:
                commit();
                finish();
                break;
        }
    }

    private int getDpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    public void resize() {
        final int dip = getDpi(activity.getApplicationContext());
        Log.d("diplog", "dip: " + dip);
        WindowManager wm = activity.getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout topView = (LinearLayout) findViewById(R.id.as_evaluate_layout_top);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        // Screens above 320 dpi get 15/40 of the height minus 12, so 1920 gives 708. Others get a
        // sixth, with integer division, so 800 gives 133.
        if (dip > 320) {
            lp.height = height * 15 / 40 - 12;
        } else {
            lp.height = height / 6 - 0;
        }
        topView.setLayoutParams(lp);
    }

    // Null-safe, so it can be called before inflate has found the button.
    public void setCommitBtn(boolean enabled){
        if (null != commitView) {
            commitView.setEnabled(enabled);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // commitContent is replaced on every edit, but the counter only updates while the
            // length is 150 or less. At 151 or more, the counter keeps its last value.
            commitContent = s.toString();
            if (null != commitContent) {
                int length = commitContent.length();
                if (length <= AS_EVALUATE_TOTAL_WORDS) {
                    spareView.setText(activity.getString(R.string.as_evaluate_total, length));
                }
            }
        }
    };
}
