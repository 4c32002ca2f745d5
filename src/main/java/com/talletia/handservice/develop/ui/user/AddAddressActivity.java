/*
 * Shows a form for one shipping address, prefilled for editing when intent extras are present or
 * blank for a new address, and submits it on a background task. processExtraData must run before
 * init, because it sets mIsModifyIntent, and init uses that flag to choose how the form and region
 * label are filled. On submit, checkValidInput copies the trimmed fields into mAddressInfo.
 * AddAddressTask then sends that object through UserLoginController and returns the reply's
 * "result" string, and updateWindow either finishes with RESULT_OK or shows a network error. While
 * the task runs, bTaskRunning makes dispatchTouchEvent drop every touch.
 */
package com.talletia.handservice.develop.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.RegionChooseActivity;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddAddressActivity extends SuperActivity implements OnClickListener {

    private static final String TAG = "AddAddressActivity";
    private EditText nameEt;
    private EditText phoneEt;
    private EditText addressEt;
    private TextView submitTv;
    private LinearLayout backLayout;
    private RelativeLayout loadingLayout;
    private AddAddressTask mTask;
    private boolean bTaskRunning = false;
    private RelativeLayout province_city_layout;
    private TextView cityTv;
    private boolean mIsModifyIntent = false;
    private AddressInfo mAddressInfo = null;
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_address_activity);
        processExtraData();
        init();
    }


    /**
     * With no extras, getExtras returns null, so the first b.getString throws and the catch skips
     * the rest. mIsModifyIntent then stays false and add mode is used. Any extras bundle, even one
     * missing some keys, switches to modify mode, because Bundle.getString returns null for an
     * absent key instead of throwing.
     */
    private void processExtraData() {
        mAddressInfo = new AddressInfo();
        try {
            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            mAddressInfo.setId(b.getString("id"));
            mAddressInfo.setName(b.getString("name"));
            mAddressInfo.setPhone(b.getString("phone"));
            mAddressInfo.setProvince(b.getString("province"));
            mAddressInfo.setCity(b.getString("city"));
            mAddressInfo.setArea(b.getString("area"));
            mAddressInfo.setAddress(b.getString("address"));
            mIsModifyIntent = true;
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super swallows every touch while a submit is in flight.
        // This stops a second tap from starting a parallel task, and touches work again only after
        // updateWindow clears the flag.
        if(bTaskRunning) {
            return false;
        }
        else {
            return super.dispatchTouchEvent(ev);    
        }
    }

    @Override
    protected void onDestroy() {
        if (mTask != null) {
            // Cancelling makes AsyncTask skip onPostExecute, so updateWindow never touches a
            // destroyed activity. The interrupt also breaks the 500 ms sleep in doInBackground,
            // which then returns "error".
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    private void init() {
        backLayout = (LinearLayout)findViewById(R.id.back_image_layout);
        nameEt = (EditText)findViewById(R.id.name);
        phoneEt = (EditText)findViewById(R.id.phone);
        addressEt = (EditText)findViewById(R.id.detail_address);
        addressEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the Enter key event marks the action handled, so Enter adds
                // nothing to the detail field. Editor actions that arrive with a null event still
                // fall through to default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        submitTv = (TextView)findViewById(R.id.submit);
        cityTv = (TextView)findViewById(R.id.city_name);
        loadingLayout = (RelativeLayout)findViewById(R.id.forget_pwd_loading);
        
        backLayout.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        
        province_city_layout = (RelativeLayout) findViewById(R.id.province_city_layout);
        province_city_layout.setOnClickListener(this);

        
        // In modify mode the title, text fields and region label come from the address passed in.
        // initCity also stores that province and city through MiscHelper. In add mode, updateCity
        // shows whatever region MiscHelper already holds, or the default strings.
        if(mIsModifyIntent) {
            TextView title = (TextView)findViewById(R.id.title);
            title.setText(R.string.user_info_modify_address);
            
            nameEt.setText(mAddressInfo.getName());
            phoneEt.setText(mAddressInfo.getPhone());
            addressEt.setText(mAddressInfo.getAddress());
            initCity();
        }else {
            updateCity();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_layout:
                finish();
                break;
            case R.id.submit:
                if (checkValidInput()) {
                    bTaskRunning = true;
                    mTask = new AddAddressTask();
                    // The execute argument is ignored; the task reads the shared mAddressInfo that
                    // checkValidInput has just filled.
                    mTask.execute("");
                }
                break;
            case R.id.province_city_layout:
                 Intent intent = new Intent(getApplicationContext(), RegionChooseActivity.class);
                    startActivityForResult(intent, 1000000); 
                break;

            default:
                break;
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The returned data intent is not read. Only result code 1 for request 1000000 triggers a
        // refresh, and updateCity then takes the new region from MiscHelper's stored values.
        if (1000000 == requestCode && 1 == resultCode) 
        {
            updateCity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    

    /**
     * Name and address must be non-empty after trimming, with newlines stripped from the address.
     * The phone must be at least 11 characters, so a 10-digit "1381234567" gets the length toast.
     * Values are copied into mAddressInfo only when all checks pass, so a failed check leaves the
     * previous values in place.
     */
    private boolean checkValidInput() {
        boolean valid = false;
        String name = nameEt.getText().toString().trim();
        String phone = phoneEt.getText().toString().trim();
        String address = addressEt.getText().toString().trim().replaceAll("\n", "");
        if (name.equals("") || address.equals("")) {
            Toast.makeText(this, getString(R.string.user_incorrect_address),
                    Toast.LENGTH_SHORT).show();
        } else if (phone.equals("") || phone.length() < 11) {
            Toast.makeText(this, getString(R.string.user_username_less_length),
                    Toast.LENGTH_SHORT).show();
        } else {
            mAddressInfo.setName(name);
            mAddressInfo.setPhone(phone);
            mAddressInfo.setAddress(address);
            valid = true;
        }
        return valid;
    }

    /**
     * Only the exact string "true" counts as success. "false", "error", "" or anything else shows
     * the network error toast, leaves the form open and re-enables touches.
     */
    private void updateWindow(String result) {
        loadingLayout.setVisibility(View.GONE);
        bTaskRunning = false;
        if (result.equals("true")) {
            if(mIsModifyIntent) {
                Toast.makeText(this, getString(R.string.user_modify_address_success),
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, getString(R.string.user_add_address_success),
                    Toast.LENGTH_SHORT).show();
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.user_net_error), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Reads the stored province and city, falling back to the default strings, and writes the pair
     * back, so a default becomes the stored value. It then shows both through the split_dot format
     * and copies them into mAddressInfo; the area field is not touched here.
     */
    public void updateCity(){
        MiscHelper preference = new MiscHelper(this);
        String province=preference.readProvince(getString(R.string.as_default_province));
        String city = preference.readCity(getString(R.string.as_default_city));
        preference.writeProvinceCity(province, city);
        
        cityTv.setText(getString(R.string.split_dot,province,city));
        mAddressInfo.setProvince(province);
        mAddressInfo.setCity(city);
    }
    
    
    /**
     * Unlike updateCity, takes the region from the address being edited and pushes it into
     * MiscHelper storage. The stored region then matches this address, and mAddressInfo keeps its
     * own province and city.
     */
    public void initCity(){
        MiscHelper preference = new MiscHelper(this);
        String province = mAddressInfo.getProvince();
        String city = mAddressInfo.getCity();
        preference.writeProvinceCity(province, city);
        
        cityTv.setText(getString(R.string.split_dot,province,city));
    }
    
    private class AddAddressTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Showing and focusing the loading overlay and closing the keyboard happen on the UI
            // thread before the request starts.
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.requestFocus();
            loadingLayout.requestFocusFromTouch();
            UserUtil.closeInputMethod(AddAddressActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A fixed 500 ms pause comes before the request. An interrupt here, such as from
                // cancel(true) in onDestroy, returns "error" without calling the server.
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return "error";
            }
            String jsonStr = null;
            if(mIsModifyIntent) {
                // The edit or add call is chosen by the mode that processExtraData set. In modify
                // mode, mAddressInfo still carries the id from the extras.
                jsonStr = UserLoginController.getInstance().modifyAddress(mAddressInfo);
            }else {
                jsonStr = UserLoginController.getInstance().addAddress(mAddressInfo);
            }
            if (jsonStr == null) {
                return "error";
            } else {
                Log.e(TAG, "addAddress return:" + jsonStr);
                String result;
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    if (obj != null) {
                        // optString returns "" rather than null when "result" is missing, so such
                        // a reply reaches updateWindow as "" and counts as failure. Text that is
                        // not valid JSON throws, and the method falls through to "error".
                        result = obj.optString("result");
                        if (result != null) {
                            return result;
                        }
                        else {
                            return "error";
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            updateWindow(result);
            super.onPostExecute(result);
        }
    }
}
