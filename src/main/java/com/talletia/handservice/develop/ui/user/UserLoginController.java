/*
 * A single process-wide instance holds the logged-in user's id and username and sends form-encoded
 * POST requests for the account and address endpoints. Each request method builds a body, passes
 * it to HttpUtil.postDataRequest, and returns HttpUtil.getResult's string without parsing it, so
 * callers handle the JSON. mIdMsg is the login state: setIdMsg stores it after a successful login,
 * isLogin tests that it is non-empty, and logout clears it. updatePassword and the address calls
 * send mIdMsg as the user id, so they depend on a prior login in the same process.
 */
package com.talletia.handservice.develop.ui.user;

import com.talletia.handservice.develop.http.HttpUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 作用：注册，提供对用户登录的操作
 */
public class UserLoginController
{
    @SuppressWarnings("unused")
    private static final String TAG = "UserLoginController";
    // URL
    public static String URL_CHECK = "https://service.example/server/chenkUserName.html";
    public static String URL_LOGIN = "https://service.example/server/getlogin.html";
    public static String URL_UPDATE_PWD = "https://service.example/server/updatePwd.html";
    public static String URL_GET_PWD = "https://service.example/server/getForgotPass.html";
    public static String URL_SIGNUP = "https://service.example/server/getRegister.html";
    public static String URL_GET_SMSCODE = "https://service.example/server/getPhoneMobileCode.html";
    public static String URL_MANAGE_ADDRESS = "https://service.example/server/manageUserAddress.html";
    /**
     * Created eagerly at class load; every caller of getInstance shares this one object and its
     * fields.
     */
    private static UserLoginController controller = new UserLoginController();
    public static final String USER_LOGOUT = "user_logout";

    /**
     * Sent as retrieveType by both login and getPassword.
     */
    public static final int RETRIEVE_TYPE = 2;

    public static UserLoginController getInstance()
    {
        return controller;
    }

    private UserLoginController()
    {
    }

    /**
     * Percent-encodes a value as UTF-8 so characters such as & or = cannot split the body. For
     * example, "a&b c" becomes "a%26b+c". A null value becomes the text "null". Java guarantees
     * UTF-8 support, so the catch branch returning raw text is not reached in practice.
     */
    private static String encode(Object value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    /**
     * "" means logged out; isLogin and logout both use this value.
     */
    private String mIdMsg = "";
    private String mUsername = "";

    public void setIdMsg(String idMsg)
    {
        mIdMsg = idMsg;
    }

    public String getIdMsg()
    {
        return mIdMsg;
    }

    public void setUsername(String username)
    {
        mUsername = username;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public void logout()
    {
        mIdMsg = "";
    }

    public boolean isLogin()
    {
        // Any non-empty id counts as logged in; the stored value is not otherwise checked.
        if (!mIdMsg.equals(""))
            return true;
        return false;
    }

    public String login(String username, String pwd)
    {
        // For username "user1" and password "a&b", the body is
        // "userName=user1&pwd=a%26b&retrieveType=2".
        InputStream is = HttpUtil.postDataRequest(URL_LOGIN, "userName=" + encode(username)
                + "&pwd=" + encode(pwd) + "&retrieveType=" + RETRIEVE_TYPE);
        String result = HttpUtil.getResult(is);
        return result;
    }

    public String updatePassword(String password0, String password1)
    {
        // The id is appended as stored, while the username and both passwords go through encode.
        // Both id and username come from this object's state, not from the arguments.
        InputStream is = HttpUtil.postDataRequest(URL_UPDATE_PWD, "id=" + mIdMsg
                + "&userName=" + encode(mUsername) + "&oldUserPwd=" + encode(password0) + "&newUserPwd="
                + encode(password1));
        String result = HttpUtil.getResult(is);
        return result;
    }

    public String checkUsername(String username)
    {
        // The phone value is appended as given, without encode; the same holds for getPassword,
        // signup and getSMSCode.
        InputStream is = HttpUtil.postDataRequest(URL_CHECK, "phone=" + username
                + "&type=1");
        String result = HttpUtil.getResult(is);
        return result;
    }

    public String getPassword(String username)
    {
        InputStream is = HttpUtil.postDataRequest(URL_GET_PWD, "userName=" + username
                + "&retrieveType=" + RETRIEVE_TYPE);
        String result = HttpUtil.getResult(is);
        return result;
    }

    public String signup(String username, String smsCode)
    {
        InputStream is = HttpUtil.postDataRequest(URL_SIGNUP, "phone=" + username
                + "&mobileCode=" + smsCode + "&type=1");
        String result = HttpUtil.getResult(is);
        return result;
    }

    public String getSMSCode(String username)
    {
        InputStream is = HttpUtil.postDataRequest(URL_GET_SMSCODE, "phone=" + username
                + "&type=1");
        String result = HttpUtil.getResult(is);
        return result;
    }

    /**
     * 获取地址
     */
    public String getAddress()
    {
        // All three address calls post to the same URL and choose the operation by type: 1 here to
        // fetch, 3 to add, 2 to modify.
        InputStream is = HttpUtil.postDataRequest(URL_MANAGE_ADDRESS, "userId="
                + mIdMsg + "&type=1");
        String result = HttpUtil.getResult(is);
        return result;
    }

    /**
     * 新建地址
     */
    public String addAddress(AddressInfo address)
    {
        String para = "linkName=" + encode(address.getName()) + "&phone="
                + encode(address.getPhone()) + "&provinence=" + encode(address.getProvince())
                + "&city=" + encode(address.getCity()) + "&area=" + encode(address.getArea())
                + "&address=" + encode(address.getAddress()) + "&userId=" + mIdMsg + "&type=3";
        InputStream is = HttpUtil.postDataRequest(URL_MANAGE_ADDRESS, para);
        String result = HttpUtil.getResult(is);
        return result;
    }

    /**
     * 修改地址
     */
    public String modifyAddress(AddressInfo address)
    {
        // The body matches addAddress except that it adds addressId, to identify the record, and
        // uses type=2.
        String para = "linkName=" + encode(address.getName()) + "&phone="
                + encode(address.getPhone()) + "&provinence=" + encode(address.getProvince())
                + "&city=" + encode(address.getCity()) + "&area=" + encode(address.getArea())
                + "&address=" + encode(address.getAddress()) + "&userId=" + mIdMsg
                + "&addressId=" + address.getId() + "&type=2";
        InputStream is = HttpUtil.postDataRequest(URL_MANAGE_ADDRESS, para);
        String result = HttpUtil.getResult(is);
        return result;
    }
}
