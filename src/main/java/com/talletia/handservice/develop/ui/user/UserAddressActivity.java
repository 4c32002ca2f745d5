/*
 * Lists the user's saved addresses, fetched as JSON on a background task, and opens
 * AddAddressActivity to add a new one or edit a tapped one. reTry hides every content panel,
 * starts the loading animation and launches AcquireAddressTask. Its onPostExecute passes the raw
 * reply to updateWindow, which rebuilds mAddressList and the scroll layout from the "address"
 * array. Each row's view id is set to its list index, and AddressItemClickListener uses that index
 * to find the entry to edit. A RESULT_OK from either child screen triggers a fresh fetch.
 */
package com.talletia.handservice.develop.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserAddressActivity extends SuperActivity implements OnClickListener {

    private static final String TAG = "UserAddressActivity";
    private LinearLayout backLayout;
    RelativeLayout mAddAddressLayout;
    RelativeLayout mNoAddressLayout;
    LinearLayout mScrollLayout;
    /**
     * Holds the array length from the last successful parse and is used for the five-address
     * limit. A failed fetch leaves it at its earlier value.
     */
    private int mAddressTotal = 0;
    /**
     * Static, so all instances of this activity share one list. init replaces it with a new empty
     * list each time an instance is created.
     */
    private static List<AddressInfo> mAddressList = null;
    private AcquireAddressTask mTask;

    
    LinearLayout loading_data_progress_layout ;
    LinearLayout network_failure_layout;
    ImageView loadingRound1;
    ImageView loadingRound2;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_address_activity);
        init();
        // init must run first, since reTry and updateWindow use the views and list it sets up.
        reTry();
    }

    private void init() {
        backLayout = (LinearLayout)findViewById(R.id.back_image_layout);
        loading_data_progress_layout = (LinearLayout) findViewById(R.id.loading_data_progress_layout);
        network_failure_layout = (LinearLayout) findViewById(R.id.network_failure_layout);
        
        mScrollLayout = (LinearLayout)findViewById(R.id.address_scrollayout);
        // Tapping the failure page starts another fetch through reTry.
        network_failure_layout.setOnClickListener(this);
        
        mAddAddressLayout = (RelativeLayout)findViewById(R.id.add_address_layout);
        mAddAddressLayout.setOnClickListener(this);
        mNoAddressLayout = (RelativeLayout)findViewById(R.id.no_address_layout);
        
        loadingRound1 = (ImageView) findViewById(R.id.loading_round_1);
        loadingRound2 = (ImageView) findViewById(R.id.loading_round_2);
        
        backLayout.setOnClickListener(this);
       
        mAddressList = new  ArrayList<AddressInfo>();
       
    }

    @Override
    protected void onDestroy() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_layout:
                UserUtil.closeInputMethod(this);
                finish();
                break;
            case R.id.network_failure_layout:
                reTry();
                break;
            case R.id.add_address_layout:
                // With five or more addresses already listed, only a toast appears. The add entry
                // is visible only after a successful fetch anyway.
                if(mAddressTotal >= 5) {
                    Toast.makeText(this, getString(R.string.user_info_address_limit),
                            Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent(UserAddressActivity.this, AddAddressActivity.class);
                    startActivityForResult(i, 101);
                }
                break;

            default:
                break;
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 101 comes from adding and 102 from editing a row. Both reload the list only when
        // the child finished with RESULT_OK.
        if (Activity.RESULT_OK == resultCode && 101 == requestCode) 
        {
            reTry();
        }
        if (Activity.RESULT_OK == resultCode && 102 == requestCode) 
        {
            reTry();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Every content panel is hidden so that only the loading view shows. The add entry comes back
     * only when updateWindow parses a "true" result.
     */
    private void reTry() {
        showNetworkerrorPage(false);
        mAddAddressLayout.setVisibility(View.GONE);
        mNoAddressLayout.setVisibility(View.GONE);
        mScrollLayout.setVisibility(View.GONE);
        
        showLoadingPage(true);
        doQuerry();
    }

    private void doQuerry() {
        mTask = new AcquireAddressTask();
        mTask.execute("");
    }


    private void showLoadingPage(boolean b) {
        if(b)
        {
            OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
            loading_data_progress_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
            loading_data_progress_layout.setVisibility(View.GONE);
        }
    }
    private void showNetworkerrorPage(boolean b) {
        if(b)
        {
            network_failure_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            network_failure_layout.setVisibility(View.GONE);
        }
    }
    
    private void updateWindow(String result) {
        // Clearing the list and the views first keeps a repeated fetch from duplicating rows.
        mAddressList.clear();
        mScrollLayout.removeAllViews();
        showLoadingPage(false);
        // A null result shows the failure page. The parse below then throws into the catch,
        // which shows that page again.
        if(result == null)
        {
            showNetworkerrorPage(true);
        }
        try{
            JSONObject obj = new JSONObject(result);
            String resultMsg = obj.optString("result");
            
            // Any value other than "true", including "" when the key is missing, is logged and
            // shows the failure page.
            if(resultMsg.equals("true")) {
                mAddAddressLayout.setVisibility(View.VISIBLE);;
                // getJSONArray throws if "address" is missing. The catch then shows the failure
                // page.
                JSONArray array = obj.getJSONArray("address");
                
                mAddressTotal = array.length();
                if(mAddressTotal == 0) {
                    mNoAddressLayout.setVisibility(View.VISIBLE);;
                }else {
                    mScrollLayout.setVisibility(View.VISIBLE);;
                    RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
                    contentLayout.setBackgroundColor(0xffe5e5e5);
                }
                
                // Each field is read with optString, so a missing key gives "" rather than an
                // exception. The keys are read exactly as spelled here, including
                // "userProvinence".
                for(int i=0; i<mAddressTotal; i++) {
                    JSONObject addrObj = array.getJSONObject(i);
                    AddressInfo info = new AddressInfo();
                    
                    info.setId(addrObj.optString("id"));
                    info.setName(addrObj.optString("userName"));
                    info.setPhone(addrObj.optString("userPhone"));
                    info.setProvince(addrObj.optString("userProvinence"));
                    info.setCity(addrObj.optString("userCity"));
                    info.setArea(addrObj.optString("userArea"));
                    info.setAddress(addrObj.optString("userAddress"));
                    info.setIsDefault(addrObj.optString("isDefault"));
                    
                    mAddressList.add(info);
                }
                createAddressView();
            }else{
                Log.e(TAG, "getAddress result:" + resultMsg);
                showNetworkerrorPage(true);
                
            }
        }catch(Exception e){
            Log.e(TAG, "getAddress parse failed", e);
            showNetworkerrorPage(true);
        }
    }
    
    private void createAddressView() {
        for(int i=0; i<mAddressList.size(); i++) {
            View view = getAddressView(mAddressList.get(i), i);
            // Each row is inserted at its list index, so the screen order follows the server's
            // array order.
            mScrollLayout.addView(view, i);
        }
    }
    
    /**
     * Inflates one row with no parent and fills in the name, the text from detailAddress and the
     * phone. The default badge shows only when isDefault is exactly "1". Setting the view id to
     * index is what lets the click listener find the entry again.
     */
    public View getAddressView(AddressInfo info, int index) {
        View addressView;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        addressView = inflater.inflate(R.layout.user_address_item, null);
        TextView usernameView = (TextView)addressView.findViewById(R.id.username);
        TextView detailAddressView = (TextView)addressView.findViewById(R.id.detail_address);
        TextView defaultView = (TextView)addressView.findViewById(R.id.default_address);
        TextView phoneView = (TextView)addressView.findViewById(R.id.phone);
        usernameView.setText(info.getName());
        detailAddressView.setText(info.detailAddress());
        phoneView.setText(info.getPhone());

      
        if("1".equals(info.getIsDefault())) {
            defaultView.setVisibility(View.VISIBLE);
            defaultView.setText(getString(R.string.user_info_default_address));
        }
      
      
        addressView.setId(index);
        addressView.setOnClickListener(new AddressItemClickListener());
    
        return addressView;
    }
    
    private class AddressItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
            // The id is the row's position from the last rebuild, so it indexes mAddressList
            // directly.
            int id = v.getId();
            Log.e(TAG, "clicked address item:" + id);
            AddressInfo i = mAddressList.get(id);
            
            Intent intent = new Intent(UserAddressActivity.this, AddAddressActivity.class);
            // These keys match the ones AddAddressActivity.processExtraData reads, so passing any
            // extras opens that screen in modify mode for this address.
            Bundle b = new Bundle();
            b.putString("id", i.getId());
            b.putString("name", i.getName());
            b.putString("phone", i.getPhone());
            b.putString("province", i.getProvince());
            b.putString("city", i.getCity());
            b.putString("area", i.getArea());
            b.putString("address", i.getAddress());
            intent.putExtras(b);
            
            startActivityForResult(intent, 102);
            
        }
    }
    
    
    private class AcquireAddressTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The 500 ms pause comes before the request. An interrupt is only logged and the
            // request still runs.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // The reply is returned unparsed; a null reaches updateWindow and ends on the failure
            // page.
            String jsString = UserLoginController.getInstance().getAddress();
            return jsString;
        }

        @Override
        protected void onPostExecute(String result) {
            updateWindow(result);
            super.onPostExecute(result);
        }
    }
}
