/*
 * Runs a guest-member registration and external-browser payment flow, with all state held in
 * static fields shared by its methods and a worker thread. TryRegisterID stores the context and a
 * mode flag, then starts GetMemberIDThread, which loads a cached member id from preferences or
 * registers the device with the member server. Once an id is known, OnRetrievedMemberID either
 * requests a payment key and URL and opens that URL in a viewer activity, or, in the other mode,
 * checks the result of a saved payment key and records a purchased Transaction. TryPaypal starts
 * the first mode after saving the product id. Two preference files carry the member id, payment
 * key, product id and last error between these steps.
 */
package com.fenvimex.framework.payment.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.fenvimex.davinciquest.config.Consts;
import com.fenvimex.davinciquest.config.GameConst;
import com.fenvimex.framework.PhoneUtil;
import com.fenvimex.framework.StoreManager;
import com.fenvimex.framework.payment.paypal.parser.GuestRegistXmlParser;
import com.fenvimex.framework.payment.paypal.parser.PaymentInfoEntity;
import com.fenvimex.framework.payment.paypal.parser.PaymentInfoXmlParser;
import com.fenvimex.framework.payment.paypal.parser.PaymentURLEntity;
import com.fenvimex.framework.payment.paypal.parser.PaymentUrlXmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Only the singleton instance exists, yet every field is static, so GetInstance and the static
 * helpers all share one context, status and member id.
 */
public class PayPalManager {
    ///////////////////////////////////////////////////////////////////////
    // define constants
    ///////////////////////////////////////////////////////////////////////
    public static final int PURCHASE_STATUS_IDLE               = 0;
    /**
     * Status values move from ID_RETRIVING to ID_RETRIVED to RETRIVING_URL, or to ERROR on any
     * failure; the worker thread writes them and GetPurchaseStatus returns them to pollers.
     */
    public static final int PURCHASE_STATUS_ID_RETRIVING       = 1;
    public static final int PURCHASE_STATUS_ID_RETRIVED        = 2;
    public static final int PURCHASE_STATUS_RETRIVING_URL      = 3;
    public static final int PURCHASE_STATUS_PAYPAL_REDIRECTED  = 4;
    public static final int PURCHASE_STATUS_ERROR              = 5;
    /**
     * Both keys live in the KEY_PREF_REGIST_GUEST preferences file, not the billing one.
     */
    public static final String MEMBER_ID_FIELD                = "MEMBER_ID";            // member id key string
    public static final String PAYMENT_KEY_ID                 = "PAYMENT_ID";
    /**
     * Same string as Intent.ACTION_VIEW; it lets the system pick an app to show the payment URL.
     */
    private static final String BROWSER_CALLBACK_ACTION       = "android.intent.action.VIEW";
    ///////////////////////////////////////////////////////////////////////
	// define members
	///////////////////////////////////////////////////////////////////////
    // singleton
    private static PayPalManager            m_cInstance = new PayPalManager();
    // status
    private static int                      m_nCurrentPurchaseStatus = PURCHASE_STATUS_IDLE;
    // thread
    private static GetMemberIDThread        m_cGetMemberThread   = null;
    // user id
    private static String                   m_szUserID          = null;
    // static context
    private static Context                  m_cStaticContext    = null;
    // paypal flag
    private static boolean                  m_bJumpToPayment    = false;

    ///////////////////////////////////////////////////////////////////////
	// define methods
	///////////////////////////////////////////////////////////////////////
    public static PayPalManager GetInstance() {
        return m_cInstance;
    }
    ///////////////////////////////////////////
    public void TryRegisterID(Context cContext, boolean bJumpToPayment) {
        // The context is kept in a static field that every static helper reads, and the redirect
        // branch casts it to Activity, so callers that may redirect must pass an Activity.
        m_cStaticContext = cContext;
        // Read on the worker thread by OnRetrievedMemberID to choose between starting a payment
        // and checking a finished one.
        m_bJumpToPayment = bJumpToPayment;
        TryGetMemberID(cContext);
    }
    ///////////////////////////////////////////
    private void TryGetMemberID(Context cContext) {
        Log.d("GameApp", "TryGetMemberID running");
        // A fresh thread is created on each call; TryExecute's finally block clears this field
        // when an attempt ends.
        m_cGetMemberThread = new GetMemberIDThread();
        m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVING;
        try {
            m_cGetMemberThread.start();
        }
        catch(Exception cException) {
            Log.e("Crash", cException.getClass().getName() + " > " + cException.getMessage());
        }
    }
    ///////////////////////////////////////////
    private void OnRetrievedMemberID() {
        // Runs on the worker thread right after an id is found. The false branch only checks a
        // saved payment key, and any exception there is logged without changing the status.
        if(false == m_bJumpToPayment) {
            // try check paypal session
            try {
                TryCheckPaypalSession();
            }
            catch(Exception cException) {
                Log.e("GameApp", "OnRetrievedMemberID:exception" + cException.getMessage());
            }
        }
        else {
            // try to get paypal session id.
            m_bJumpToPayment = false;
            // Set before the request so pollers can see the URL stage; the request either
            // redirects or sets ERROR.
            m_nCurrentPurchaseStatus = PURCHASE_STATUS_RETRIVING_URL;
            try {
                if(false == TryRequestPaypalSessionID()) {
                    Log.e("GameApp", "failed TryRequestPaypalSessionID");
                    m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
                }
            }
            catch(Exception cException) {
                Log.e("GameApp", "OnRetrievedMemberID:Exception :" + cException.getMessage());
                m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
            }
        }
    }
    ///////////////////////////////////////////
    private boolean TryRequestPaypalSessionID() throws Exception {
        DefaultHttpClient   cClient             = new DefaultHttpClient();
        HttpResponse        cResponse           = null;
        ArrayList<NameValuePair> cParams        = new ArrayList<NameValuePair>();
        // The same device id goes into the member registration and into both payment requests.
        String              szDeviceID          = PhoneUtil.GenerateUniqueID(m_cStaticContext);

        //////////////////////////////////////////////////////////
        // prepare params :
        cParams.add(new BasicNameValuePair("page_id", "payment_url"));
        cParams.add(new BasicNameValuePair("gmtdiff", PhoneUtil.GetGMTDiff()));
        cParams.add(new BasicNameValuePair("key", PhoneUtil.GetLanguage()));
        cParams.add(new BasicNameValuePair("device_info", szDeviceID));
        cParams.add(new BasicNameValuePair("id", m_szUserID));
        cParams.add(new BasicNameValuePair("contents_id", "13"));
        cParams.add(new BasicNameValuePair("item_type", "1"));
        // Read without removing, so the product id survives the browser trip and
        // TryCheckPaypalSession can later attach it to the stored Transaction.
        cParams.add(new BasicNameValuePair("product_id", getLastPurchaseProductId(false)));
        cParams.add(new BasicNameValuePair("machine", PhoneUtil.GetModel()));
        cParams.add(new BasicNameValuePair("systemVersion", PhoneUtil.GetVersion()));
        cParams.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        cParams.add(new BasicNameValuePair("os_device", "Android"));
        cParams.add(new BasicNameValuePair("appVersion", "1.0.0"));
        String szURL = "https://payment-api.example/";
        HttpPost cPost = new HttpPost(szURL);
        cPost.setEntity(new UrlEncodedFormEntity(cParams, "UTF-8"));
        
        //////////////////////////////////////////////////////////
        // set timeout
        HttpConnectionParams.setConnectionTimeout(cClient.getParams(), GameConst.TIME_OUT);
        HttpConnectionParams.setSoTimeout(cClient.getParams(), GameConst.TIME_OUT);

        /////////////////////////////////////////////////////////////
        // execute query :
        String   urlProtocol = new URL(szURL).getProtocol();
        String   urlHost     = new URL(szURL).getHost();
        int      urlPort     = new URL(szURL).getPort();
        if(-1 == urlPort) {
            if(true == urlProtocol.equals("https")) {
                urlPort = 443;
            }
            else {
                urlPort = 80;
            }
        }
        HttpHost cHost = new HttpHost(urlHost, urlPort, urlProtocol);
        cResponse = cClient.execute(cHost, cPost);
        InputStream stream = cResponse.getEntity().getContent();
        // parse result :
        PaymentUrlXmlParser cParser = new PaymentUrlXmlParser(stream);
        cParser.BasicParse();
        // A nonzero result code means the server refused; the client is shut down before returning
        // false, and the caller also sets ERROR.
        if(Integer.valueOf(cParser.getCODE()) != 0) {
            //error code
            Log.e("GameApp", "parse Error:" + cParser.getERRORMESSAGE());
            m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
            cClient.getConnectionManager().shutdown();
            return false;
        }
        // retrive payment key and parse payment url.
        cParser.parse();
        cClient.getConnectionManager().shutdown();
        PaymentURLEntity cResult = cParser.getResult();
        String szPaymentKey = cResult.getPaymentKey();
        String szPaymentUrl = cResult.getPaymentUrl();
        Log.d("GameApp", "paymentkey:"+szPaymentKey+" url:"+szPaymentUrl);
        //store in shared preference.
        Editor EditorSaver = m_cStaticContext.getSharedPreferences(
            GameConst.KEY_PREF_REGIST_GUEST, Context.MODE_PRIVATE).edit();
        // The key has to be stored before leaving the app, since TryCheckPaypalSession returns
        // early when none is saved and then records nothing.
        if (EditorSaver.putString(PAYMENT_KEY_ID, szPaymentKey).commit() == false) {
            Log.e("GameApp", "Error saving payment key!");
            m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
            return false;
        }
        // call browser
        Uri uri = Uri.parse(szPaymentUrl);
        Intent intent = new Intent(BROWSER_CALLBACK_ACTION , uri);
        // With NO_HISTORY, the viewer activity is not kept on the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ((Activity) m_cStaticContext).startActivity(intent);
        ((Activity) m_cStaticContext).finish();
        return true;
    }
    ///////////////////////////////////////////
    private void TryCheckPaypalSession() throws Exception {
        // get payment key
        Editor EditorSaver = m_cStaticContext.getSharedPreferences(GameConst.KEY_PREF_REGIST_GUEST, Context.MODE_PRIVATE).edit();
        SharedPreferences PrefSaver = m_cStaticContext.getSharedPreferences(GameConst.KEY_PREF_REGIST_GUEST, Context.MODE_PRIVATE);
        // No stored key means no payment is pending, so the method returns without any network
        // call.
        String szPaymentKey = PrefSaver.getString(PAYMENT_KEY_ID, null);
        if (null == szPaymentKey) {
            Log.d("GameApp","no payment key");
            return;
        }
        DefaultHttpClient   cClient             = new DefaultHttpClient();
        ArrayList<NameValuePair> cParams        = new ArrayList<NameValuePair>();
        String              szDeviceID          = PhoneUtil.GenerateUniqueID(m_cStaticContext);

        //////////////////////////////////////////////////////////
        // prepare params :
        cParams.add(new BasicNameValuePair("page_id", "payment_info"));
        cParams.add(new BasicNameValuePair("gmtdiff", PhoneUtil.GetGMTDiff()));
        cParams.add(new BasicNameValuePair("key", PhoneUtil.GetLanguage()));
        cParams.add(new BasicNameValuePair("payment_key", szPaymentKey));
        cParams.add(new BasicNameValuePair("device_info", szDeviceID));
        cParams.add(new BasicNameValuePair("id", m_szUserID));
        String szUrl = "https://payment-api.example/";
        HttpPost cPost = new HttpPost(szUrl);
        cPost.setEntity(new UrlEncodedFormEntity(cParams, "UTF-8"));
        
        //////////////////////////////////////////////////////////
        // set timeout
        HttpConnectionParams.setConnectionTimeout(cClient.getParams(), GameConst.TIME_OUT);
        HttpConnectionParams.setSoTimeout(cClient.getParams(), GameConst.TIME_OUT);

        //////////////////////////////////////////////////////////
        // execute and handle
        HttpResponse cResponse = null;
        String   urlProtocol = new URL(szUrl).getProtocol();
        String   urlHost     = new URL(szUrl).getHost();
        int      urlPort     = new URL(szUrl).getPort();
        if(-1 == urlPort) {
            if(true == urlProtocol.equals("https")) {
                urlPort = 443;
            }
            else {
                urlPort = 80;
            }
        }
        HttpHost cHost = new HttpHost(urlHost, urlPort, urlProtocol);
        cResponse = cClient.execute(cHost, cPost);
        InputStream stream = cResponse.getEntity().getContent();
        PaymentInfoXmlParser cParser = new PaymentInfoXmlParser(stream);
        cParser.BasicParse();
        int nResult = Integer.valueOf(cParser.getCODE());

        //
        // remove payment key
        EditorSaver.putString(PAYMENT_KEY_ID, null).commit();

        // result
        if(nResult != 0) {
            // The message is kept for getLastErrorMessage, and the pending product id is cleared
            // so a failed payment leaves nothing to record.
            saveLastError(cParser.getERRORMESSAGE());//クライアントへ返すエラーメッセージ保存
            getLastPurchaseProductId(true);// clear the pending product id
            // error
            cClient.getConnectionManager().shutdown();
            return;
        }

        // success
        cParser.parse();
        cClient.getConnectionManager().shutdown();
        PaymentInfoEntity cPaymentInfo = cParser.getResult();
        String szItemType   = cPaymentInfo.getItemType();
        String szQuantity   = cPaymentInfo.getQuantity();
        // Reads and removes the product id, so one successful check stores at most one
        // Transaction.
        String szProductID = getLastPurchaseProductId(true);
        Log.d("GameApp", "IT:"+szItemType+" Q:"+szQuantity + " ProductId: " + szProductID);
        // If no product id was saved, the success is only logged.
        if (szProductID != null) {

            // store a purchased transaction for the PayPal product
            Transaction cResultTransaction = new Transaction(
                "PayPal",
                szProductID,
                "",//PayPal:(no need)
                Transaction.PurchaseState.PURCHASED,
                szProductID,
                new Date().getTime(),
                "");//PayPal:(no need)
            
            // The product id fills two of the Transaction slots, and the purchase time is the
            // current epoch milliseconds.
            BillingController.storeTransaction(m_cStaticContext, cResultTransaction);
            // The return value is dropped; the call only clears any stale error left in the
            // billing preferences.
            getLastErrorMessage();//解析だけして保存はいらないのでクリア
        }
    }
    
    ///////////////////////////////////////////
    public static int getStringToInt(String szValue) {
        // Parses as a double and truncates toward zero: "2.9" gives 2, "-1.5" gives -1. Null or
        // unparsable input is logged and yields 0.
        int nResult = 0;
        try
        {
            nResult = (int)(Double.parseDouble(szValue));
        }
        catch(Exception cException)
        {
            Log.e("GameApp","GetMemberIDThread: getStringToInt exception:"+cException.getMessage());
        }
        return nResult;
    }
    

    ///////////////////////////////////////////
    private final class GetMemberIDThread extends Thread {
        public GetMemberIDThread() {
            super("PayPalManager.GetMemberIDThread");
        }
        
        /**
         * Makes one registration attempt. It returns true only after the member id is saved and
         * OnRetrievedMemberID has run; every failure sets ERROR and returns false.
         */
        private Boolean TryExecute(String szDeviceID, String szHashedDeviceID) {
            DefaultHttpClient   cClient             = new DefaultHttpClient();
            ArrayList<NameValuePair> cParams        = new ArrayList<NameValuePair>();


            //////////////////////////////////////////////////////////
            // prepare params :
            cParams.add(new BasicNameValuePair("page_id", "guest_regist"));
            cParams.add(new BasicNameValuePair("device_info", szDeviceID));
            cParams.add(new BasicNameValuePair("device_id", szHashedDeviceID));
            cParams.add(new BasicNameValuePair("contents_id", "13"));
            cParams.add(new BasicNameValuePair("gmtdiff", PhoneUtil.GetGMTDiff()));
            cParams.add(new BasicNameValuePair("key", PhoneUtil.GetLanguage()));
            cParams.add(new BasicNameValuePair("display_size", PhoneUtil.GetScreenDimensions()));
            cParams.add(new BasicNameValuePair("machine", PhoneUtil.GetModel()));
            cParams.add(new BasicNameValuePair("systemVersion", PhoneUtil.GetVersion()));
            try {
                String szUrl = "https://member-api.example/index.php";
                HttpPost cPost = new HttpPost(szUrl);
                cPost.setEntity(new UrlEncodedFormEntity(cParams, "UTF-8"));

                //////////////////////////////////////////////////////////
                // set timeout
                HttpConnectionParams.setConnectionTimeout(cClient.getParams(), GameConst.TIME_OUT);
                HttpConnectionParams.setSoTimeout(cClient.getParams(), GameConst.TIME_OUT);

                //////////////////////////////////////////////////////////
                // execute and handle
                HttpResponse cResponse = null;
                String   urlProtocol = new URL(szUrl).getProtocol();
                String   urlHost     = new URL(szUrl).getHost();
                int      urlPort     = new URL(szUrl).getPort();
                if(-1 == urlPort) {
                    if(true == urlProtocol.equals("https")) {
                        urlPort = 443;
                    }
                    else {
                        urlPort = 80;
                    }
                }
                HttpHost cHost = new HttpHost(urlHost, urlPort, urlProtocol);
                cResponse = cClient.execute(cHost, cPost);
                InputStream cInputStream = cResponse.getEntity().getContent();
                // Buffers the whole body in memory so the network stream can be closed before
                // parsing; the loop ends when read returns -1.
                ByteArrayOutputStream cOutStream = new ByteArrayOutputStream();
                byte[] aBuffer = new byte[1024];
                int nReadSize = 0;
                nReadSize = cInputStream.read(aBuffer);
                for( ;-1 != nReadSize; ) {
                    cOutStream.write(aBuffer, 0, nReadSize);
                    nReadSize = cInputStream.read(aBuffer);
                }
                InputStream cInputStreamXml = new ByteArrayInputStream(cOutStream.toByteArray());
                cInputStream.close();
                cOutStream.close();
                
                // The status is checked after buffering, so the stream is already closed on the
                // error path too.
                int nStatusCode = cResponse.getStatusLine().getStatusCode();
                if(200 != nStatusCode) {
                    Log.e("GameApp", "GetMemberIDThread: http error code:"+nStatusCode);
                    m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
                    return false;
                }
                
                GuestRegistXmlParser cParser = new GuestRegistXmlParser(cInputStreamXml);
                cParser.BasicParse();
                // The code is converted through its string form, so "0", "0.0" or a numeric 0 all
                // count as success.
                int nResult = getStringToInt(String.valueOf(cParser.getCODE()));
                if(nResult != 0) {
                    Log.e("GameApp","GetMemberIDThread: rescode error:"+nResult);
                    m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
                    return false;
                }
                cParser.parse();
                // A null id after a zero code is treated as a failure, and the loop in run may try
                // again.
                m_szUserID = cParser.getId();
                if(null == m_szUserID) {
                    Log.e("GameApp", "GetMemberIDThread: m_szUserID null");
                    m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
                    return false;
                }
                // if it succeeded in getting user_id, process without network retries.
                Log.d("GameApp","GetMemberIDThread: user_id :"+m_szUserID);
                // Caching the id lets later runs skip the network, as run checks this key first.
                m_cStaticContext.getSharedPreferences(
                    GameConst.KEY_PREF_REGIST_GUEST, Context.MODE_PRIVATE).edit().putString(MEMBER_ID_FIELD, m_szUserID).commit();

                m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVED;
                // The next stage runs on this same thread inside the try block, so any payment
                // request or redirect finishes before this attempt returns true.
                OnRetrievedMemberID();

                return true;
            }
            catch(Exception cException) {
                Log.e("GameApp", "GetMemberIDThread: exception occurred:"+cException.toString());
                m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
                return false;
            }
            finally {
                Log.e("GameApp","GetMemberIDThread: completed thread:");
                // The finally block runs on every return path, including exceptions, so each
                // attempt's client is shut down and the thread field is cleared.
                cClient.getConnectionManager().shutdown();
                m_cGetMemberThread = null;
            }
        }
        
        @Override
        public void run() {
            Log.d("GameApp", "GetMemberIDThread: running");
            //////////////////////////////////////////////////////////
            // get user id
            m_szUserID = PayPalManager.m_cStaticContext
                .getSharedPreferences(
                    GameConst.KEY_PREF_REGIST_GUEST, 
                    Context.MODE_PRIVATE)
                .getString(
                    MEMBER_ID_FIELD,
                    null
                );
            
            // A cached id skips registration and goes straight to the payment stage.
            if(null != m_szUserID) {
                m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVED;
                OnRetrievedMemberID();
                return;
            }
            
            // get device info
            String szDeviceID       = PhoneUtil.GenerateUniqueID(m_cStaticContext);
            String szHashedDeviceID = PhoneUtil.GetHashedUniqueID(m_cStaticContext);
            // Without both device values no request can be built, so the thread ends in ERROR
            // without retrying.
            if((null == szDeviceID) ||(null == szHashedDeviceID)) {
                Log.e("GameApp","GetMemberIDThread: no device info!");
                m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
                return;
            }
            // execute (up to 3 attempts)
            int nRetryNum = 0;
            // The status is reset to ID_RETRIVING before each attempt because a failed attempt
            // leaves it at ERROR.
            for( ; GameConst.HTTP_RETRY_NUM > nRetryNum; ) {
                m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVING;
                if(TryExecute(szDeviceID, szHashedDeviceID)) break;
                nRetryNum++;
                Log.e("GameApp", "GetMemberIDThread: retry:"+nRetryNum);
            }
            // Reached only when every attempt failed. The pending product id is removed and passed
            // to the store callback with a false result.
            if(GameConst.HTTP_RETRY_NUM <= nRetryNum) {
                StoreManager.AndroidMarketPurchaseResponseCallback(false, getLastPurchaseProductId(true));
            }
        }
    }
        /**
         * Reads m_cStaticContext before TryRegisterID sets it, so an earlier TryRegisterID call
         * must have stored a context.
         */
        public static void TryPaypal(String productId){
            Log.d("GameApp", "PayPalManager.TryPaypal " + productId);
            SharedPreferences pref = m_cStaticContext.getSharedPreferences(
                 Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            // Saved in the billing preferences and read back, without removal, when the payment
            // URL is requested.
            editor.putString(Consts.PAYPAL_ITEM_ID, productId);
            editor.commit();
            GetInstance().TryRegisterID(m_cStaticContext, true);
        }
    /**
     * Callers poll this, since the flow runs on a worker thread and returns nothing to them
     * directly.
     */
    public static int GetPurchaseStatus(){
        return m_nCurrentPurchaseStatus;
    }
    
    /**
     * Written only when the payment check returns a nonzero code; it stays until
     * getLastErrorMessage reads it.
     */
    private static void saveLastError(String szMessage) {
        SharedPreferences pref = m_cStaticContext.getSharedPreferences(
             Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(Consts.PAYPAL_LAST_ERROR, szMessage);
        editor.commit();
    }
    
    /**
     * Read-once: the stored message is returned and removed together, so a second call returns
     * null until a new error is saved.
     */
    public static String getLastErrorMessage() {
        SharedPreferences pref = m_cStaticContext.getSharedPreferences(
             Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String result = pref.getString(Consts.PAYPAL_LAST_ERROR, null);
        Editor editor = pref.edit();
        editor.putString(Consts.PAYPAL_LAST_ERROR, null);
        editor.commit();
        return result;
    }
    
    /**
     * With bRemove true the id is returned and deleted; for example, after TryPaypal stores an id,
     * a false call returns it and leaves it, while a true call returns it and a later call returns
     * null.
     */
    public static String getLastPurchaseProductId(boolean bRemove) {//bRemove = true:removing data is needed.
        SharedPreferences pref = m_cStaticContext.getSharedPreferences(
             Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String result = pref.getString(Consts.PAYPAL_ITEM_ID, null);
        if (bRemove) {
            Editor editor = pref.edit();
            editor.putString(Consts.PAYPAL_ITEM_ID, null);
            editor.commit();
        }
        return result;
    }
    
}
