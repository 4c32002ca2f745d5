/*
 * Shows the signed-in user's profile fields from UserManager (sex, age, birthday and usage habits)
 * and lets each one be edited through a dialog, plus a logout prompt. A row click opens the
 * matching dialog, whose listener classes receive this activity and the prior selection.
 * updateUserInfo sends one field to the update endpoint, and applyUpdatedField writes an accepted
 * value into UserManager and redraws its row. Fields are identified by a code: 1 sex, 2 age, 3
 * birthday as "month,day", 4 habits. onResume rebuilds every row from UserManager each time the
 * screen comes to the foreground.
 */
package com.talletia.handservice.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.user.util.UserInfoFormatter;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.util.NetworkUtils;

import java.util.List;

public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener {
    // Gender
    private View sexItemView;
    private TextView sexText;

    // Age
    private View ageItemView;
    private TextView ageText;

    // Birthday
    private View birthdayItemView;
    private TextView birthdayText;
    /**
     * Created anew each time the birthday dialog opens; their change listeners are given this
     * activity.
     */
    NumberPicker monthPicker;
    NumberPicker dayPicker;
    /**
     * Default to 1, the same value both pickers start at.
     */
    int selectedMonth = 1;
    int selectedDay = 1;

    // Usage Habits
    private View habitItemView;
    private TextView habitText;

    // LogOut
    private Button saveButton;


    private void initTitleBar() {
        setTitleText(R.string.user_personal_info_title);
        setBackKeyCallBack();
    }

    private void initViews() {
        sexItemView = findViewById(R.id.sex);
        sexText = (TextView) findViewById(R.id.sex_selected);

        ageItemView = findViewById(R.id.age);
        ageText = (TextView) findViewById(R.id.age_selected);

        birthdayItemView = findViewById(R.id.birthday);
        birthdayText = (TextView) findViewById(R.id.birthday_selected);

        habitItemView = findViewById(R.id.habits);
        habitText = (TextView) findViewById(R.id.habits_selected);

        // The field named saveButton is bound to the logout button, and onClick routes it to
        // confirmLogout.
        saveButton = (Button) findViewById(R.id.logout_button);

        sexItemView.setOnClickListener(this);
        ageItemView.setOnClickListener(this);
        birthdayItemView.setOnClickListener(this);
        habitItemView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Each UserInfoFormatter call turns a stored UserManager value into display text for one row.
     */
    private void refreshUserInfoViews() {
        sexText.setText(UserInfoFormatter.formatSex(this, UserManager.getInstance().getSex()));
        ageText.setText(UserInfoFormatter.formatAge(this, UserManager.getInstance().getAge()));
        birthdayText.setText(UserInfoFormatter.formatBirthday(this, UserManager.getInstance().getBirthMonth(), UserManager.getInstance().getBirthDay()));
        habitText.setText(UserInfoFormatter.formatHabits(this, UserManager.getInstance().getHabits()));
    }

    private void showAgeDialog(){
        // The stored age doubles as the checked index in age_arrays, so age 0 checks the first
        // entry.
        int checkedItem = UserManager.getInstance().getAge();
        // One-element array so AgeSelectListener can record the tapped index and
        // AgeConfirmListener can read it. It holds -1 until an item is tapped in this dialog, and
        // the stored age is passed alongside for comparison.
        int[] whichSelected = new int[]{-1};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_select_age);

        builder.setSingleChoiceItems(getResources().getStringArray(R.array.age_arrays), checkedItem, new AgeSelectListener(this, whichSelected));

        builder.setPositiveButton(R.string.app_confirm, new AgeConfirmListener(this, whichSelected, checkedItem));

        builder.setNegativeButton(R.string.app_cancel, new AgeCancelListener(this));

        builder.show();
    }

    private void showBirthdayDialog(){
        // The stored month and day are passed to the confirm listener, while both pickers open at
        // 1 whatever is stored.
        int oldSelectedMonth = UserManager.getInstance().getBirthMonth();
        int oldSelectedDay = UserManager.getInstance().getBirthDay();
        LayoutInflater flater = LayoutInflater.from(this);
        View view = flater.inflate(R.layout.layout_birthday_select, null);
        monthPicker = (NumberPicker) view.findViewById(R.id.monthNumberPicker);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(1);
        monthPicker.setFocusable(true);
        monthPicker.setFocusableInTouchMode(true);
        monthPicker.setOnValueChangedListener(new MonthChangeListener(this));

        dayPicker = (NumberPicker) view.findViewById(R.id.dayNumberPicker);
        // Days range from 1 to 31 whichever month is chosen.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(1);
        dayPicker.setFocusable(true);
        dayPicker.setFocusableInTouchMode(true);
        dayPicker.setOnValueChangedListener(new DayChangeListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.user_birthday_custom);
        builder.setView(view);
        // Not cancelable, so back presses and outside touches do not close it; only the confirm or
        // cancel button does.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.app_confirm, new BirthdayConfirmListener(this, oldSelectedMonth, oldSelectedDay));
        builder.setNegativeButton(R.string.app_cancel, new BirthdayCancelListener(this));
        builder.show();
    }

    private void showHabitDialog(){
        List<Integer> oldHabitsList = UserManager.getInstance().getHabits();

        // The position of each entry is its habit number, matched against the stored list below;
        // the volume-key entry, for example, is habit 1.
        CharSequence[] items = new CharSequence[]{
                getResources().getString(R.string.user_func_press_power_key),
                getResources().getString(R.string.user_func_volume_key),
                getResources().getString(R.string.user_func_accelerometer),
                getResources().getString(R.string.user_func_earphone),
                getResources().getString(R.string.user_func_no_wifi),
                getResources().getString(R.string.user_func_force_upgrade),
                getResources().getString(R.string.user_func_work_end)
        };

        // Pre-checks each entry whose index is in the stored habits, so stored habits [0, 3] start
        // with the power-key and earphone entries checked. The same array is handed to the dialog
        // and to both listeners.
        final boolean[] checedItems = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            if (oldHabitsList.contains(i))
                checedItems[i] = true;
            else
                checedItems[i] = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_habit_title);

        builder.setMultiChoiceItems(items, checedItems, new HabitSelectListener(this, checedItems));

        builder.setPositiveButton(R.string.app_confirm, new HabitConfirmListener(this, checedItems));

        builder.setNegativeButton(R.string.app_cancel, new HabitCancelListener(this));

        builder.show();
    }

    private void showSexDialog(){
        int whichSelected = UserManager.getInstance().getSex();
        // Follows the same pattern as the age dialog: tempSelected holds the index tapped in this
        // dialog, -1 until one is tapped. The stored sex is both the initial check and the value
        // given to the confirm listener.
        int[] tempSelected = new int[]{-1};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_select_sex);

        builder.setSingleChoiceItems(getResources().getStringArray(R.array.sex_arrays), whichSelected, new SexSelectListener(this, tempSelected));

        builder.setPositiveButton(R.string.app_confirm, new SexConfirmListener(this, tempSelected, whichSelected));

        builder.setNegativeButton(R.string.app_cancel, new SexCancelListener(this));

        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sex:
            showSexDialog();
            break;
        case R.id.age:
            showAgeDialog();
            break;
        case R.id.birthday:
            showBirthdayDialog();
            break;
        case R.id.habits:
            showHabitDialog();
            break;
        case R.id.logout_button:
            confirmLogout();
        default:
            break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_personal_info);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than only in onCreate also covers returning to this screen from
        // another one.
        refreshUserInfoViews();
    }

    /**
     * Checks connectivity, then sends every profile field as "-1" together with the token; the
     * reply goes to SyncUserInfoListener.
     */
    final void syncUserInfo() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.app_baidu_map_status_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String requestUrl = AppConfig.baseUrl.concat("/crm/app/updateUserinfo");

        RequestParams params = new RequestParams();
        params.put("token", UserManager.getInstance().getToken());
        params.put("sex", "-1");
        params.put("age", "-1");
        params.put("birth_month", "-1");
        params.put("birth_day", "-1");
        params.put("habit", "-1");

        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new SyncUserInfoListener(this), CrmResponse.class));
    }

    private void confirmLogout() {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
        aDialog.setTitle(R.string.app_prompt);
        aDialog.setMessage(R.string.user_logout_message);
        aDialog.setPositiveButton(R.string.service_system_logout_tip, new LogoutConfirmListener(this));
        aDialog.setNegativeButton(R.string.app_cancel, new LogoutCancelListener(this));
        aDialog.show();
    }

    /**
     * Sends only the field named by uiid, with the token. UpdateUserInfoListener receives uiid and
     * value so it has both when the reply arrives.
     */
    final void updateUserInfo(final int uiid, final String value) {
        String requestUrl = AppConfig.baseUrl.concat("/crm/app/updateUserinfo");

        RequestParams params = new RequestParams();
        params.put("token", UserManager.getInstance().getToken());

        // A code outside 1 to 4 sends just the token.
        switch (uiid) {
        case 1:
            params.put("sex", value);
            break;
        case 2:
            params.put("age", value);
            break;
        case 3:
            // Birthday
            String[] values = value.split(",");
            // The value must have the form "month,day": "5,12" sends birth_month 5 and birth_day
            // 12, while any other shape adds no birthday parameters.
            if (values.length == 2) {
                params.put("birth_month", values[0]);
                params.put("birth_day", values[1]);
            }
            break;
        case 4:
            params.put("habit", value);
            break;
        }

        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new UpdateUserInfoListener(this, uiid, value), CrmResponse.class));
    }

    /**
     * Writes the value sent by updateUserInfo into UserManager and redraws that one row. The
     * numeric codes use Integer.valueOf, which throws NumberFormatException for text that is not
     * an integer.
     */
    final void applyUpdatedField(final int uiid, String value){
        switch (uiid) {
            case 1:
                //Sex
                UserManager.getInstance().setSex(Integer.valueOf(value));
                sexText.setText(UserInfoFormatter.formatSex(this, UserManager.getInstance().getSex()));
                break;
            case 2:
                //Age
                UserManager.getInstance().setAge(Integer.valueOf(value));
                ageText.setText(UserInfoFormatter.formatAge(this, UserManager.getInstance().getAge()));
                break;
            case 3:
                //Birthday
                String[] values = value.split(",");
                // A value that does not split into exactly two parts leaves the stored birthday
                // unchanged, though the row is still redrawn below.
                if (values.length == 2) {
                    UserManager.getInstance().setBirthMonth(Integer.valueOf(values[0]));
                    UserManager.getInstance().setBirthDay(Integer.valueOf(values[1]));
                }
                birthdayText.setText(UserInfoFormatter.formatBirthday(this, UserManager.getInstance().getBirthMonth(), UserManager.getInstance().getBirthDay()));
                break;
            case 4:
                // The raw habit string is stored through UserInfoFormatter.saveHabits, then the
                // row is redrawn from UserManager's list.
                UserInfoFormatter.saveHabits(value);
                habitText.setText(UserInfoFormatter.formatHabits(this, UserManager.getInstance().getHabits()));
                break;
        }
    }
}
