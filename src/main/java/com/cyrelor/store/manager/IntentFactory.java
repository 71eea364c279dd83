/*
 * Static helpers that build explicit Intents for the app's screens, put the arguments in as extras
 * under fixed string keys, and start the target activity. Most of them start from one application
 * context held in a static field, so they add FLAG_ACTIVITY_NEW_TASK, which Android needs when an
 * activity is started from a non-Activity context. The overloads that take an Activity or Context
 * use the caller's context instead, and the for-result ones report back to that caller's
 * onActivityResult. The car-selection methods also store the chosen brand, series and model in the
 * CarModelChooseManager singleton, so that selection state lives outside the Intents.
 */
package com.cyrelor.store.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.CarBrandBean;
import com.cyrelor.store.bean.CarModelBean;
import com.cyrelor.store.bean.CarSeriesBean;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.bean.StorePackage;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.bean.UserPackageItem;
import com.cyrelor.store.bill.AddProductFastActivity;
import com.cyrelor.store.bill.AddServerFastActivity;
import com.cyrelor.store.bill.BillPreviewActivity;
import com.cyrelor.store.bill.ChooseActivity;
import com.cyrelor.store.bill.ChooseSelfActivity;
import com.cyrelor.store.bill.ChooseWorkerActivity;
import com.cyrelor.store.car.CarBrandActivity;
import com.cyrelor.store.car.CarDetailActivity;
import com.cyrelor.store.car.CarInfoActivity;
import com.cyrelor.store.car.CarModelActivity;
import com.cyrelor.store.car.CarSeriesActivity;
import com.cyrelor.store.cards.balancecard.BalanceDetailActivity;
import com.cyrelor.store.cards.balancecard.ChargeBalanceActivity;
import com.cyrelor.store.cards.packagecard.MemberPackageActivity;
import com.cyrelor.store.cards.packagecard.MemberPackageDetailActivity;
import com.cyrelor.store.cards.packagecard.PackageBillPriviewActivity;
import com.cyrelor.store.cards.packagecard.PackageGainActivity;
import com.cyrelor.store.cards.packagecard.PackageOrderGainActivity;
import com.cyrelor.store.cards.packagecard.PackageUseActivity;
import com.cyrelor.store.cards.packagecard.SelectedPackageActivity;
import com.cyrelor.store.cards.packagecard.StorePackageActivity;
import com.cyrelor.store.cards.packagecard.StorePackageDetailActivity;
import com.cyrelor.store.coupon.CouponGiveActivity;
import com.cyrelor.store.coupon.CouponRecordActivity;
import com.cyrelor.store.coupon.StoreCouponDetailActivity;
import com.cyrelor.store.member.MemberDetailActivity;
import com.cyrelor.store.member.MemberInfoActivity;
import com.cyrelor.store.member.MemberInfoAddActivity;
import com.cyrelor.store.member.MemberInfoUpdateActivity;
import com.cyrelor.store.member.MemberPwdChangeActivity;
import com.cyrelor.store.member.MemberPwdForgetActivity;
import com.cyrelor.store.my.LoginActivity;
import com.cyrelor.store.order.CarLicenceActivity;
import com.cyrelor.store.order.GainSuccessActivity;
import com.cyrelor.store.order.OrderGainActivity;
import com.cyrelor.store.order.OrderInfoActivity;
import com.cyrelor.store.order.OrderSearchActivity;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;
import com.cyrelor.store.web.BaseWebActivity;
import com.cyrelor.store.wxapi.WXPayActivity;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IntentFactory {
    
    /**
     * Read once, when the class is first initialised, and never reassigned here, so AppConfig must
     * already hold its context before any member of this class is first used. Parameters named
     * context in some methods hide this field.
     */
    private static Context context = AppConfig.getContext();
    
    /**
     * Generic launcher with no extras. It always adds NEW_TASK because the stored application
     * context is not an Activity.
     */
    public static void go(Class clazz) {
        Intent i = new Intent(context, clazz);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Starts from the caller's Activity but still adds NEW_TASK, unlike the index overload below.
     */
    public static void goMainTop(Activity context) {
        Intent i = new Intent(context, MainFragmentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Passes the index through as given and sets no flags, so the launch joins the calling
     * Activity's task.
     */
    public static void goMainTop(Activity context, int index) {
        Intent i = new Intent(context, MainFragmentActivity.class);
        i.putExtra("index", index);
        context.startActivity(i);
    }
    
    /**
     * The index is fixed at 2 and the caller supplies only status, so the two extras always arrive
     * together.
     */
    public static void goMainTopOrder(Activity context, int status) {
        Intent i = new Intent(context, MainFragmentActivity.class);
        i.putExtra("index", 2);
        i.putExtra("status", status);
        context.startActivity(i);
    }
    
    public static void goLogin() {
        go(LoginActivity.class);
    }
    
    public static void goLicence(int type) {
        Intent i = new Intent(context, CarLicenceActivity.class);
        i.putExtra("type", type);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Delegates with null user and car; these are never read for the extras unless type is 3.
     */
    public static void goOrderInfo(String info, int type) {
        goOrderInfo(info, type, null, null);
    }
    
    public static void goOrderInfo(String info, int type, UserBean user, CarBean car) {
        Intent i = new Intent(context, OrderInfoActivity.class);
        i.putExtra("info", info);
        i.putExtra("type", type);
        // Only type 3 carries the member and car, so for any other type those extras are absent
        // rather than null-valued.
        if (type == 3) {
            i.putExtra("user", user);
            i.putExtra("car", car);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goOrderDetail(String guid, int flag) {
        Intent i = new Intent(context, OrderDetailFragmentActivity.class);
        i.putExtra("id", guid);
        i.putExtra("flag", flag);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /** 支付订单 */
    public static void goOrderGain(String guid, String orderstype, String payprice,
            String arrearsprice, String preferentialprice, String userid, int flag) {
        goOrderGain(guid, orderstype, payprice, arrearsprice,
                preferentialprice, userid, flag, "0");
    }
    
    /**
     * Adds empty-string carno and mobile. For example, the seven-argument form with flag 1 ends up
     * sending from "0", carno "" and mobile "".
     */
    public static void goOrderGain(String guid, String orderstype, String payprice,
            String arrearsprice, String preferentialprice, String userid, int flag,
            String from) {
        goOrderGain(guid, orderstype, payprice, arrearsprice,
                preferentialprice, userid, flag, from, "", "");
    }
    
    /**
     * Each argument is sent under its own key, with guid under "id". Missing values arrive as the
     * "0" and "" defaults from the shorter overloads, never as absent extras.
     */
    public static void goOrderGain(String guid, String orderstype, String payprice,
            String arrearsprice, String preferentialprice, String userid, int flag,
            String from, String carno, String mobile) {
        Intent i = new Intent(context, OrderGainActivity.class);
        i.putExtra("id", guid);
        i.putExtra("orderstype", orderstype);
        i.putExtra("payprice", payprice);
        i.putExtra("arrearsprice", arrearsprice);
        i.putExtra("preferentialprice", preferentialprice);
        i.putExtra("userid", userid);
        i.putExtra("flag", flag);
        i.putExtra("from", from);
        i.putExtra("carno", carno);
        i.putExtra("mobile", mobile);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /** 支付套餐 */
    public static void goPackageOrderGain(String guid, String payprice, String arrearsprice,
            String preferentialprice, int flag) {
        // Defaults from to "0", the same default as the order-payment path.
        goPackageOrderGain(guid, payprice, arrearsprice, preferentialprice, flag, "0");
    }
    
    public static void goPackageOrderGain(String guid, String payprice, String arrearsprice,
            String preferentialprice, int flag, String from) {
        // Fills carno, packagename, userid and mobile with "", so all ten extras are always
        // present.
        goPackageOrderGain(guid, payprice, arrearsprice, preferentialprice, flag, from, "", "", "", "");
    }
    
    /**
     * Unlike goOrderGain, there is no orderstype, and userid comes after packagename in the
     * parameter order, so positional calls copied from goOrderGain would swap values.
     */
    public static void goPackageOrderGain(String guid, String payprice, String arrearsprice,
            String preferentialprice, int flag, String from, String carno, String packagename,
            String userid, String mobile) {
        Intent i = new Intent(context, PackageOrderGainActivity.class);
        i.putExtra("id", guid);
        i.putExtra("payprice", payprice);
        i.putExtra("arrearsprice", arrearsprice);
        i.putExtra("preferentialprice", preferentialprice);
        i.putExtra("flag", flag);
        i.putExtra("from", from);
        i.putExtra("carno", carno);
        i.putExtra("packagename", packagename);
        i.putExtra("userid", userid);
        i.putExtra("mobile", mobile);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * A negative index means no index extra will be sent, so ChooseActivity falls back to its own
     * default.
     */
    public static void goChoose(int type) {
        goChoose(type, -1, false);
    }
    
    public static void goChoose(int type, boolean look) {
        goChoose(type, -1, look);
    }
    
    public static void goChoose(int type, int index) {
        goChoose(type, index, false);
    }
    
    /**
     * Index 0 counts as a real position and is sent; only negatives such as the -1 from the
     * shorter overloads are dropped. For example, goChoose(2) sends type 2 and look false, with no
     * index.
     */
    public static void goChoose(int type, int index, boolean look) {
        Intent i = new Intent(context, ChooseActivity.class);
        if (index >= 0) i.putExtra("index", index);
        i.putExtra("type", type);
        i.putExtra("look", look);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goChooseSelf(int type) {
        goChooseSelf(type, -1, false);
    }
    
    public static void goChooseSelf(int type, boolean look) {
        goChooseSelf(type, -1, look);
    }
    
    /**
     * Follows the same index rule as goChoose: a negative index omits the extra.
     */
    public static void goChooseSelf(int type, int index, boolean look) {
        Intent i = new Intent(context, ChooseSelfActivity.class);
        if (index >= 0) i.putExtra("index", index);
        i.putExtra("type", type);
        i.putExtra("look", look);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Unlike the choose screens, the index is always sent, even when negative.
     */
    public static void goChooseWorker(int type, int index) {
        Intent i = new Intent(context, ChooseWorkerActivity.class);
        i.putExtra("type", type);
        i.putExtra("index", index);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The request code equals type, so the caller's onActivityResult can tell which type came
     * back. No NEW_TASK flag is set, because a new-task launch would not deliver the result to
     * this caller.
     */
    public static void goChooseWorkerForResult(Activity context, int type, int index) {
        Intent i = new Intent(context, ChooseWorkerActivity.class);
        i.putExtra("type", type);
        i.putExtra("index", index);
        context.startActivityForResult(i, type);
    }
    
    public static void goMemberDetail(UserBean t) {
        Intent i = new Intent(context, MemberDetailActivity.class);
        i.putExtra("user", t);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Starts the member detail screen with no member extra, so that activity must get its data
     * some other way.
     */
    public static void goMemberDetailTop() {
        Intent i = new Intent(context, MemberDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberDetailTopFrom(String from) {
        Intent i = new Intent(context, MemberDetailActivity.class);
        i.putExtra("from", from);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberInfo(UserBean t) {
        Intent i = new Intent(context, MemberInfoActivity.class);
        i.putExtra("user", t);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberPackage(String guid) {
        Intent i = new Intent(context, MemberPackageActivity.class);
        i.putExtra("id", guid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goPackageUse(String guid) {
        Intent i = new Intent(context, PackageUseActivity.class);
        i.putExtra("id", guid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The two goCarDetail overloads send different keys: either a whole CarBean under "car", or
     * carNo, motorId and userid. CarDetailActivity sees only one set per launch.
     */
    public static void goCarDetail(CarBean t) {
        Intent i = new Intent(context, CarDetailActivity.class);
        i.putExtra("car", t);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goCarDetail(String carNo, String motorId, String userid) {
        Intent i = new Intent(context, CarDetailActivity.class);
        i.putExtra("carNo", carNo);
        i.putExtra("motorId", motorId);
        i.putExtra("userid", userid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goPackageDetail(String id, String mobile) {
        Intent i = new Intent(context, MemberPackageDetailActivity.class);
        i.putExtra("id", id);
        i.putExtra("mobile", mobile);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberInfoAdd(String mobile) {
        Intent i = new Intent(context, MemberInfoAddActivity.class);
        i.putExtra("mobile", mobile);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberInfoUpdate(int type, UserBean userbean) {
        Intent i = new Intent(context, MemberInfoUpdateActivity.class);
        i.putExtra("type", type);
        i.putExtra("user", userbean);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The two goCarInfo overloads send type together with either an id string or a whole CarBean
     * under "car".
     */
    public static void goCarInfo(int type, String id) {
        Intent i = new Intent(context, CarInfoActivity.class);
        i.putExtra("type", type);
        i.putExtra("id", id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goCarInfo(int type, CarBean car) {
        Intent i = new Intent(context, CarInfoActivity.class);
        i.putExtra("type", type);
        i.putExtra("car", car);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Stores the model in the shared manager before the launch, so CarInfoActivity reads it there
     * rather than from extras. The event is then posted to the default EventBus. This is a plain,
     * non-sticky post, so it reaches only subscribers already registered at that moment.
     */
    public static void goCarInfoTop(CarModelBean t) {
        CarModelChooseManager.get().setModel(t);
        Intent i = new Intent(context, CarInfoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        EventBus.getDefault().post(new Event(10008));
    }
    
    public static void goCarBrand() {
        go(CarBrandActivity.class);
    }
    
    /**
     * Records the brand in the shared manager and sends its id as brandid. The argument is
     * dereferenced, so it must not be null.
     */
    public static void goCarSeries(CarBrandBean t) {
        CarModelChooseManager.get().setBrand(t);
        Intent i = new Intent(context, CarSeriesActivity.class);
        i.putExtra("brandid", t.id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Records the series and sends its id as seriesid. Together with setBrand above and setModel
     * in goCarInfoTop, this builds up the car selection step by step.
     */
    public static void goCarModel(CarSeriesBean t) {
        CarModelChooseManager.get().setSeries(t);
        Intent i = new Intent(context, CarModelActivity.class);
        i.putExtra("seriesid", t.id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The package object travels under the short key "t", together with the member's userid.
     */
    public static void goSelectedPackage(StorePackage t, String userid) {
        Intent i = new Intent(context, SelectedPackageActivity.class);
        i.putExtra("t", t);
        i.putExtra("userid", userid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goStorePackageDetail(StorePackage t) {
        Intent i = new Intent(context, StorePackageDetailActivity.class);
        i.putExtra("t", t);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The days and bak values are sent as strings, unparsed, together with the package and userid.
     */
    public static void goPackageGain(StorePackage t, String days,
            String bak, String userid) {
        Intent i = new Intent(context, PackageGainActivity.class);
        i.putExtra("t", t);
        i.putExtra("days", days);
        i.putExtra("bak", bak);
        i.putExtra("userid", userid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goChargeBalance(UserBean t) {
        Intent i = new Intent(context, ChargeBalanceActivity.class);
        i.putExtra("user", t);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goBalanceDetail(String id) {
        Intent i = new Intent(context, BalanceDetailActivity.class);
        i.putExtra("id", id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The argument is named id but is sent under the key "userid".
     */
    public static void goStorePackage(String id) {
        Intent i = new Intent(context, StorePackageActivity.class);
        i.putExtra("userid", id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goBillPreview() {
        Intent i = new Intent(context, BillPreviewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goOrderSearch(String userid, String carNo) {
        Intent i = new Intent(context, OrderSearchActivity.class);
        i.putExtra("userid", userid);
        i.putExtra("carNo", carNo);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goWeb(String url) {
        Intent i = new Intent(context, BaseWebActivity.class);
        i.putExtra("url", url);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * The cast needs a list that really is Serializable, such as ArrayList, or it throws
     * ClassCastException. A null list passes the cast and is sent as null.
     */
    public static void goPackageBillPriview(List<UserPackageItem> datas) {
        Intent i = new Intent(context, PackageBillPriviewActivity.class);
        i.putExtra("datas", (Serializable) datas);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goGainSuccess(String from, String userid) {
        Intent i = new Intent(context, GainSuccessActivity.class);
        i.putExtra("from", from);
        i.putExtra("userid", userid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberPwdChange(String id, String mobile) {
        Intent i = new Intent(context, MemberPwdChangeActivity.class);
        i.putExtra("id", id);
        i.putExtra("mobile", mobile);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goMemberPwdForget(String id, String mobile) {
        Intent i = new Intent(context, MemberPwdForgetActivity.class);
        i.putExtra("id", id);
        i.putExtra("mobile", mobile);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void goStoreCouponDetail(JKCoupon t) {
        Intent i = new Intent(context, StoreCouponDetailActivity.class);
        i.putExtra("data", t);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Sends an empty id. It uses the caller's context with no NEW_TASK flag, so it relies on that
     * context being able to start an activity directly.
     */
    public static void goCouponRecord(Context context) {
        goCouponRecord(context, "");
    }
    
    public static void goCouponRecord(Context context, String id) {
        Intent i = new Intent(context, CouponRecordActivity.class);
        i.putExtra("id", id);
        context.startActivity(i);
    }
    
    public static void goCouponGive(String id) {
        Intent i = new Intent(context, CouponGiveActivity.class);
        i.putExtra("id", id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Uses the same Serializable cast as goPackageBillPriview, so the category list must be a
     * Serializable implementation.
     */
    public static void goAddServerFast(List<CategoryBean> datas) {
        Intent i = new Intent(context, AddServerFastActivity.class);
        i.putExtra("datas", (Serializable) datas);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Uses the same Serializable-cast requirement and "datas" key as goAddServerFast, but targets
     * the product screen.
     */
    public static void goAddProductFast(List<CategoryBean> datas) {
        Intent i = new Intent(context, AddProductFastActivity.class);
        i.putExtra("datas", (Serializable) datas);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Starts WXPayActivity from the caller's Activity with no extras, so the result returns to
     * that Activity.
     */
    public static void goWXPay(Activity context) {
        Intent i = new Intent(context, WXPayActivity.class);
        // Both goWXPay overloads use request code WXPAY_RESULT, so onActivityResult cannot tell from the
        // code alone which overload started the launch.
        context.startActivityForResult(i, BaseWebActivity.WXPAY_RESULT);
    }
    
    /**
     * Same for-result launch, but it also sends memberId and storeId. WXPayActivity sees absent
     * extras when the first overload is used.
     */
    public static void goWXPay(Activity context, String memberId, String storeId) {
        Intent i = new Intent(context, WXPayActivity.class);
        i.putExtra("memberId", memberId);
        i.putExtra("storeId", storeId);
        context.startActivityForResult(i, BaseWebActivity.WXPAY_RESULT);
    }
}
