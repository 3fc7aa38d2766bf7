/*
 * Bridges subscription billing to the Flutter side: static entry points build a billing client,
 * request product details for the ids in skuIdList and the current purchases, and report every
 * outcome through sendToFlutter as a named method with a map of arguments. All state is static and
 * shared: skuIdList, the cached skuDetailsList and purchaseList, the purchasesQueried and
 * processingPurchase flags, and one pending CurrencyCallback. One of preLoadBillingClient,
 * checkPaymentWithPids or checkCurrencyCodeWithCallBack must run first, so that skuDetailsList and
 * purchaseList are filled before payWithGoogleProductId or checkPurchasedProduct use them. A
 * completed purchase's JSON is saved in the "data" preferences and marked under paidPaymentKey
 * until paymentFinished clears the mark, so the resume checks can resend it later.
 */
package com.pelnonor.sing.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelnonor.sing.MainActivity;
import com.pelnonor.sing.interaction.CallFlutter;
import com.pelnonor.sing.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONObject;

/**
 * One instance is kept in instance and registered as the listener for the client it builds;
 * everything else is static, so the static entry points and the instance callbacks see the same
 * data.
 */
public class GooglePaymentHandler implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener
{
    static private String logTag = "PaymentNativeHandler";

    /**
     * Replaced by a fresh client on every initBillingClient call and null until the first one, so
     * queryPurchases and payWithGoogleProductId depend on an earlier init.
     */
    private static BillingClient billingClient;

    /*获取产品得到的skuid列表*/
    private static ArrayList<String> skuIdList = new ArrayList<>();

    /**
     * Filled by onSkuDetailsResponse from a non-empty details result and cleared only when another non-empty result
     * arrives; payWithGoogleProductId looks up the SkuDetails to pay for here.
     */
    private static ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * Purchases from the last non-empty query; restorePurchase, checkPurchasedProduct and the
     * update branch of payWithGoogleProductId all treat the first entry as the current
     * subscription.
     */
    private static ArrayList<Purchase> purchaseList = new ArrayList<>();

    private  static GooglePaymentHandler instance = null;

    /**
     * Set when onPurchasesUpdated starts handling a purchase so repeated results are ignored; only
     * payWithGoogleProductId and paymentFinished reset it.
     */
    private static boolean processingPurchase = false;

    /**
     * Becomes true once any purchases query answers, even with an empty list; after that
     * preLoadBillingClient stops re-initialising and checkPurchasedProduct answers with results.
     */
    private static boolean purchasesQueried = false;

    private Purchase pendingPurchase = null;

    /**
     * Preferences key whose value is the pid of a purchase not yet finished; that pid is in turn
     * the key of the purchase's JSON. An empty value means nothing is pending.
     */
    private static String paidPaymentKey = "kTagPaidPayment";

    /**
     * Read once when the class is initialised; all preferences access, flow launches and Flutter
     * messages go through it, so it must not be null by then.
     */
    public static MainActivity mainActivity = AppCfg.getMainActivity();

    /**
     * At most one pending currency query; while set, onSkuDetailsResponse and the setup callback answer it instead of
     * sending the product list, then set it back to null.
     */
    private static CurrencyCallback currencyCallback = null;

    /**
     * Resends the stored purchase JSON as a payment success while a pid mark is still present,
     * such as after a restart before paymentFinished ran; if the pid's own entry is missing, the
     * JSON sent is an empty string.
     */
    public static void checkGoogleResumePay(){
        SharedPreferences share = mainActivity.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String paidKey = share.getString(paidPaymentKey, "");
        if (paidKey != null && paidKey.length() > 0){
            Log.w("PaidKey==",">"+paidKey);

            String src1 = share.getString(paidKey, "");
            String strJsonObject = convertJsonToString(src1);

            HashMap<String,Object> args = new HashMap<String,Object>();
            args.put("jsonValue",strJsonObject);
            args.put("pid",paidKey);

            sendToFlutter("nativeOnGooglePaymentSuccess", args);
            Log.w(logTag,"nativeOnGooglePaymentSuccess\n" + args);
        }
    }
    
    /**
     * Reads the same stored data as checkGoogleResumePay but sends it as orderJson under
     * nativeOnCheckGooglePayment, so Flutter receives it as a check rather than as a new success.
     */
    public static void checkPaidPayment(){
        SharedPreferences share = mainActivity.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String pid = share.getString(paidPaymentKey, "");

        if (pid != null && pid.length() > 0){
            
            String src1 = share.getString(pid, "");
            
            String strJsonObject = convertJsonToString(src1);

            HashMap<String, Object> args = new HashMap<>();
            args.put("orderJson", strJsonObject);
            args.put("pid", pid);

            sendToFlutter("nativeOnCheckGooglePayment", args);
            Log.w(logTag, "nativeOnCheckGooglePayment\n" + args);
        }
    }
    
    
    public static void  payWithGoogleProductId(String pid, String orderUuid){
        Log.d(logTag,"payWithGoogleProductId pid: " + pid + "; orderUuid:" + orderUuid);

        SharedPreferences share = mainActivity.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        share.getString(paidPaymentKey, "");

        // Cleared so that onPurchasesUpdated handles the result of the flow launched below, even if an earlier
        // purchase never reached paymentFinished.
        processingPurchase = false;

        Log.d(logTag, "payWithGoogleProductId purchasedProduct:" + (purchaseList.size() > 0 ? "purchasedProduct is have" : "none"));

        if (purchaseList.size()>0){
            
            // purchase already made for the requested pid, or null if there is none
            Purchase purchase = null;
            
            // Matches on the first entry of each purchase's getSkus() list only; purchases whose list is
            // null or empty are skipped.
            for (int i = 0; i < purchaseList.size(); i++) {
                Log.d(logTag, "purchasedProduct " + i + ": " + purchaseList.get(i));
                
                Purchase candidate = purchaseList.get(i);
                if (candidate.getSkus() != null && candidate.getSkus().size() > 0) {
                    if (candidate.getSkus().get(0).equals(pid)) {
                        purchase = candidate;
                        break;
                    }
                }
            }
            
            SkuDetails paySku = null;
            
            // No break, so with duplicate ids the last match wins; paySku stays null when pid is
            // not among the loaded details.
            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetails sku = skuDetailsList.get(i);
                if (sku.getSku().equals(pid)) {
                    paySku = sku;
                }
            }

            Log.d(logTag, "payWithGoogleProductId paySku : " + (paySku != null ? paySku.getTitle() : "null"));

            // A purchase with the same pid already exists, so the flow is launched with the
            // details alone and without orderUuid.
            if (purchase != null){
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(paySku)
                        .build();
                billingClient.launchBillingFlow(mainActivity, flowParams);
                Log.w(logTag,"Should show Google native alert!!!");
            }
            else{
                // replace the existing subscription with the requested one
                Purchase purchaseNow = purchaseList.get(0);

                // Builds the update from the first current purchase, using its purchase token and proration mode 6,
                // toward the requested product.
                BillingFlowParams.SubscriptionUpdateParams updateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(purchaseNow.getPurchaseToken())
                                .setReplaceSkusProrationMode(6)
                                .build();

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSubscriptionUpdateParams(updateParams)
                        .setSkuDetails(paySku)
                        .setObfuscatedAccountId(orderUuid)
                        .build();
                billingClient.launchBillingFlow(mainActivity, flowParams);
                Log.w(logTag,"Result Code1:__"+ purchaseNow.getPurchaseToken());
                Log.w(logTag,"Result Code2:__"+ paySku.getTitle());
            }
        }
        else
        {
            SkuDetails paySku = null;

            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetails sku = skuDetailsList.get(i);
                if (sku.getSku().equals(pid)) {
                    paySku = sku;
                }
            }

            // Without cached details for pid nothing is launched and Flutter is not told; only a
            // warning is logged.
            if (paySku != null){
                Log.w(logTag,"Start pay !!!!!!" + "pid: " + pid + "\n" + "orderUuid: " + orderUuid);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(paySku)
                        .setObfuscatedAccountId(orderUuid)
                        .build();
                // The launch code is only logged; the purchase outcome arrives later through onPurchasesUpdated.
                BillingResult responseCode = billingClient.launchBillingFlow(mainActivity, flowParams);
                Log.w(logTag,String.valueOf(responseCode.getResponseCode()));
            }
            else
            {
                Log.w(logTag,"Failed found no product!");
            }
        }
    }

    /**
     * Passes the "subs" type and purchasesListener to billingClient.queryPurchasesAsync, so purchaseList changes
     * asynchronously after this returns.
     */
    static void  queryPurchases(){
        billingClient.queryPurchasesAsync("subs",purchasesListener);
    }

    /**
     * A non-empty answer replaces purchaseList entirely; an empty or null one leaves the earlier
     * entries in place but still sets purchasesQueried.
     */
    static PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list){
            purchasesQueried = true;
            if (list != null && list.size() > 0) {
                if (purchaseList != null) purchaseList.clear();

                for (int i = 0; i < list.size(); i++) {
                    Purchase product = list.get(i);
                    Log.d(getLogTag(), "purchasedProduct onQueryPurchasesResponse :" + product.getPurchaseToken());
                }
                purchaseList.addAll(list);
            } else {
                Log.w(getLogTag(),"PurchasedProduct: list is null");
            }
        }
    };

    static String getLogTag(){
        return logTag;
    }

    /**
     * Does nothing once any purchases query has answered, so repeated calls don't rebuild the
     * client.
     */
    public static void preLoadBillingClient(){
        if (!purchasesQueried){
            if (instance == null)
                instance = new GooglePaymentHandler();
            instance.initBillingClient();
            queryPurchases();
        }
    }

    /**
     * While another currency query is pending the call returns at once and the new callback is
     * never invoked. The id list is narrowed to vip_1mo, so the currency reported comes from the
     * first detail returned for it.
     */
    public static void checkCurrencyCodeWithCallBack(CurrencyCallback callback){
        if (currencyCallback != null){
            Log.d(logTag, "check currency callback is not null" );
            return;
        }
        currencyCallback = callback;
        if (skuIdList.size() > 0) {
            skuIdList.clear();
        }

        skuIdList.add("vip_1mo");

        if (instance == null)
            instance = new GooglePaymentHandler();

        instance.initBillingClient();
        queryPurchases();
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b", and an empty string yields
     * one empty id; a fresh client then requests details for exactly these ids.
     */
    public static void checkPaymentWithPids(String pids) {


        String[] pidArray = pids.split(",");

        if (skuIdList.size() > 0) {
            skuIdList.clear();
        }

        for (int j = 0; j < pidArray.length; j++) {
            String id = pidArray[j];
            skuIdList.add(id);
            Log.d(logTag, "pid is :" + id);
        }
        for (int i = 0; i < skuIdList.size(); i++) {
            Log.d(logTag, "skuIdList " + i + " : " + skuIdList.get(i));
        }

        if (instance == null)
            instance = new GooglePaymentHandler();

        instance.initBillingClient();
        queryPurchases();
    }

    /**
     * Answers in three ways: no query answered yet, a query with purchases (first one sent), or a
     * query with none.
     */
    public static void checkPurchasedProduct(){
        if (purchasesQueried) {
            if (purchaseList.size() > 0) {

                Purchase purchase = purchaseList.get(0);
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("pToken", purchase.getPurchaseToken());
                // Relies on the first purchase's getSkus() having at least one entry; only that first
                // entry is sent as pid.
                args.put("pid", purchase.getSkus().get(0));

                sendToFlutter("nativeOnFoundPurchaseProduct", args);
                Log.w(logTag,"nativeOnFoundPurchaseProduct\n" + args);
            }else{

                HashMap<String, Object> args = new HashMap<String, Object>();
                sendToFlutter("nativeOnNoPurchasedProductFound", args);
            }
        }
        else
        {
            HashMap<String, Object> args = new HashMap<String, Object>();
            sendToFlutter("nativeOnPurchasedProductRequest", args);
        }
    }

    /**
     * Builds a client with enablePendingPurchases() and this handler as listener, then calls
     * startConnection(this) on it; on code 0 the handler's onBillingSetupFinished requests details and purchases. Each call replaces the static
     * client.
     */
    void initBillingClient(){
        Context context = mainActivity.getApplicationContext();
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(this);
    }

    public void notifyPaymentListFailed() {
        HashMap<String, Object> args = new HashMap<String, Object>();

        sendToFlutter("nativeOnPaymentListFailed", args);
    }

    /**
     * Quotes and control characters in the JSON are escaped before it is sent as jsonValue.
     */
    public void notifyPaymentSuccess(String strJsonObject, String pid) {
        strJsonObject = convertJsonToString(strJsonObject);

        HashMap<String,Object> args = new HashMap<String,Object>();
        args.put("jsonValue",strJsonObject);
        args.put("pid",pid);

        sendToFlutter("nativeOnGooglePaymentSuccess",args);
        Log.w(logTag,"nativeOnGooglePaymentSuccess\n" + args);
    }

    /**
     * Code 0 with a list stores or restores the first purchase, code 0 without a list restores
     * from purchaseList, code 7 reports already_owned with type 2, code 1 reports a cancel with an
     * empty pid, and any other code reports its mapped name with type 3.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list){
        if (billingResult.getResponseCode() == 0) {
            if (list != null) {
                // Only the first result after payWithGoogleProductId or paymentFinished is
                // handled; later ones are dropped until the flag is cleared.
                if (processingPurchase == true) return;

                pendingPurchase = list.get(0);
                processingPurchase = true;
                // Refreshes purchaseList in the background; the branch below works on
                // pendingPurchase, not on the refreshed list.
                queryPurchases();

                // Purchases whose getPurchaseState() is not 1 are neither stored nor reported, and
                // processingPurchase stays true for them.
                if (pendingPurchase.getPurchaseState() == 1){
                    Log.w(logTag, "Acknowledge start!!");

                    boolean restoreFlag = pendingPurchase.isAcknowledged();

                    if (!restoreFlag){
                        // keep the purchase data until the payment is finished
                        SharedPreferences src = mainActivity.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);

                        String purchaseJson = pendingPurchase.getOriginalJson();
                        List<String> skus = pendingPurchase.getSkus();
                        String pid = skus.get(0);

                        SharedPreferences.Editor editor = src.edit();
                        editor.putString(pid, purchaseJson);
                        editor.putString(paidPaymentKey, pid);

                        // commit writes synchronously, so the pid mark and the JSON are saved
                        // before onPurchasesUpdated returns.
                        editor.commit();
                    }
                    else
                    {
                        // With isAcknowledged() true the purchase is reported through restorePurchase, which
                        // reads purchaseList; if the refresh above has not answered yet, that is
                        // still the earlier list.
                        restorePurchase();
                    }

                }
            }
            else
            {
                restorePurchase();
            }
        }
        else
        {
            Log.w(logTag, "payment response  Failed" + " " + getResponseCodeMessage(billingResult.getResponseCode()));

            if (billingResult.getResponseCode() == 7){
                //已经购买
                paymentFailed("FailedWithErrorCode","","already_owned",2);
            }
            else if (billingResult.getResponseCode() == 1)
            {
                //支付取消
                notifyPaymentCanceled("");
            }
            else {
                paymentFailed("Payment Request Failed!","",getResponseCodeMessage(billingResult.getResponseCode()),3);
                LogUtils.log(logTag,"GooglePay Failed: " + billingResult.getResponseCode() + "\n" + getResponseCodeMessage(billingResult.getResponseCode()) + "\n" + billingResult.toString() + "\n");

            }

        }
    }
    
    
    /**
     * Escapes the product JSON before sending it as jsonList.
     */
    public void notifyPaymentList(String jsonList) {

        jsonList = convertJsonToString(jsonList);

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("jsonList", jsonList);

        sendToFlutter("nativeOnPaymentList", args);
        Log.w(logTag, "nativeOnPaymentList" + "\n" + args);
    }

    /**
     * Backslash-escapes double quotes and the \n, \b, \f, \r and \t characters, so {"a":"x"}
     * becomes {\"a\":\"x\"}. A null argument throws NullPointerException from replace.
     */
    public static String convertJsonToString(String strJsonObject) {
        strJsonObject = strJsonObject.replace("\"", "\\\"");
        strJsonObject = strJsonObject.replace("\n", "\\n");
        strJsonObject = strJsonObject.replace("\b", "\\b");
        strJsonObject = strJsonObject.replace("\f", "\\f");
        strJsonObject = strJsonObject.replace("\r", "\\r");
        strJsonObject = strJsonObject.replace("\t", "\\t");
        return strJsonObject;
    }

    public void notifyPaymentCanceled(String pid){
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("pid",pid);

        sendToFlutter("nativeOnPaymentCanceled", args);
        Log.w(logTag, "nativeOnPaymentCanceled" + "\n" + args);
    }

    /**
     * A pending currency query takes priority: it gets the first detail's currency code with code 1, or code
     * 0 and a message when the list is empty, and the product list is then not sent at all.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list)
    {
        if (currencyCallback != null){
            if (list != null && list.size() > 0){
                SkuDetails skuDetails = list.get(0);
                Log.w(logTag, "check currency : " + skuDetails.getPriceCurrencyCode());
                currencyCallback.onResult(1,skuDetails.getPriceCurrencyCode());
            }
            else
            {
                Log.w(logTag,"check currency products is empty");
                currencyCallback.onResult(0,"products is empty");
            }
            currencyCallback = null;
            return;
        }

         if (list != null && list.size() > 0) {

             // Otherwise every detail is cached here and also sent to Flutter as {"data":[...]}
             // with one map per product.
             skuDetailsList.clear();

             ArrayList<Map<String, Object>> arraySkuDetails = new ArrayList<>();
             for (int i = 0; i < list.size(); i++) {
                 SkuDetails skuDetails = list.get(i);
                 Map<String, Object> skuDetailsObj = new HashMap<String, Object>();

                 Log.w(logTag, skuDetails.getDescription());

                 skuDetailsList.add(skuDetails);

                 skuDetailsObj.put("title", skuDetails.getTitle());
                 skuDetailsObj.put("desc", skuDetails.getDescription());
                 skuDetailsObj.put("pid", skuDetails.getSku());
                 // Divided by a million and formatted as a float string, so 9990000 becomes
                 // "9.99"; introPrice below is derived the same way from the intro price micros.
                 skuDetailsObj.put("price", String.valueOf(skuDetails.getPriceAmountMicros() / 1000000f));
                 skuDetailsObj.put("showPrice", skuDetails.getPrice());
                 skuDetailsObj.put("currencyCode", skuDetails.getPriceCurrencyCode());
                 skuDetailsObj.put("introPrice", String.valueOf(skuDetails.getIntroductoryPriceAmountMicros() / 1000000f));

                 //区分地区/国家(不需要了)
                 skuDetailsObj.put("countryCode", "");
                 arraySkuDetails.add(skuDetailsObj);
             }

             HashMap<String, Object> skuMap = new HashMap<>();
             skuMap.put("data", arraySkuDetails);

             // JSONObject turns the list of maps into text, which notifyPaymentList then escapes.
             notifyPaymentList(new JSONObject(skuMap).toString());
         } else {
             Log.w(logTag, "Sku null,no info");
             notifyPaymentListFailed();
         }
    }

    @Override
    public void onBillingServiceDisconnected(){
        Log.w(logTag, "onBillingServiceDisconnected E");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType("subs").setSkusList(skuIdList).build(), this);

            queryPurchases();
        }
        else
        {
            Log.w("payment", "onBillingSetupFinished____Error!" + billingResult.getResponseCode());
            if (currencyCallback != null){
                currencyCallback.onResult(0,"Google service unavailable");
                currencyCallback = null;
            }
            else
            {
                notifyPaymentListFailed();
            }
        }
    }

    /**
     * The type values used in this class are 1 for a failed restore, 2 for an already owned item
     * and 3 for any other failed result.
     */
    public static void paymentFailed(String error, String pid, String code,int paymentCode) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("message", error);
        args.put("pid", pid);
        args.put("code", code);
        args.put("type", paymentCode);

        sendToFlutter("nativeOnPaymentFailed", args);
        Log.w(logTag,"nativeOnPaymentFailed\n" + args);
    }

    /**
     * Ends a purchase: clears the guard so onPurchasesUpdated handles the next result, and blanks the pid mark so
     * the resume checks stop resending it. The JSON stored under the pid itself stays in
     * preferences.
     */
    public static void paymentFinished(){
        processingPurchase = false;

        SharedPreferences src = mainActivity.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        //清除支付过的支付信息
        SharedPreferences.Editor editor = src.edit();
        editor.putString(paidPaymentKey, "");

        editor.commit();
    }

    /**
     * Always reports the first entry of purchaseList, whatever purchase triggered the call; an
     * empty list is reported as a type 1 failure.
     */
    public static void restorePurchase(){
        if (purchaseList != null && purchaseList.size() > 0) {
            Purchase purchase = purchaseList.get(0);
            String pToken = purchase.getPurchaseToken();
            String pid = (String) purchase.getSkus().get(0);

            restoreSuccess(pToken,pid);
            Log.w("AndroidNative:", "Restore restorePurchase!!!!");
        }
        else {
            paymentFailed("restore purchase failed","","product_is_null",1);
        }
    }

    public static void restoreSuccess(String pToken,String pid){
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("purchaseToken", pToken);
        args.put("pid", pid);

        sendToFlutter("nativeOnGoogleRestorePaymentSuccess", args);
        Log.w(logTag,"nativeOnGoogleRestorePaymentSuccess\n" + args);
    }

    /**
     * Posts the call to the UI thread, so every message reaches Flutter from there no matter which
     * thread the billing callback ran on.
     */
    static void sendToFlutter(final String method, final Map args) {
        mainActivity.runOnUiThread(() -> {
            CallFlutter.Companion.getInstance().callFlutterNativeMethod(method,args);
        });
    }

    /**
     * Maps a result code to a lowercase name, so 4 gives item_unavailable; 0 and any code not
     * listed give an empty string.
     */
    private String getResponseCodeMessage(int billingResultCode) {
        String codeRT = "";
        switch (billingResultCode) {
            case -3:
                codeRT = "service_timeout";
                break;

            case -2:
                codeRT = "feature_not_supported";
                break;

            case -1:
                codeRT = "service_disconnected";
                break;

            case 0:
                //本方法不触发OK为错误结果，OK对失败结果处理无用
                break;

            case 1:
                codeRT = "user_canceled";
                break;

            case 2:
                codeRT = "service_unavailable";
                break;

            case 3:
                codeRT = "billing_unavailable";
                break;

            case 4:
                codeRT = "item_unavailable";
                break;

            case 5:
                codeRT = "developer_error";
                break;

            case 6:
                codeRT = "error";
                break;

            case 7:
                codeRT = "item_already_owned";
                break;

            case 8:
                codeRT = "item_not_owned";
                break;
        }
        return codeRT;
    }
}
