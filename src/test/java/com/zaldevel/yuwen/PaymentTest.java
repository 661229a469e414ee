/*
 * Robolectric tests of the paid paths. They cover membership plans in BuyMemberActivity, Alipay
 * and WeChat orders, buying a question library with points through a zhappurl link, course and
 * express-fee payment in WXPayActivity and KDPayActivity, and the WeChat entry screen. An order
 * counts as placed when the backend's call log grows by one, because none of these payments
 * completes. The one exception is the test that shadows PayTask with PaidPayTask to get a paid
 * Alipay answer. Several paths start logged out on purpose, to check that LoginActivity is opened
 * first.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.yuwen.wxapi.KDPayActivity;
import com.zaldevel.yuwen.wxapi.WXEntryActivity;
import com.zaldevel.yuwen.wxapi.WXPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.calverio.GlobalApp;
import ui.dialog.Dialog_ShopPay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestCase {

    /** Alipay answering paid: set here in the tests alone. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Ignores both arguments and returns a map holding only resultStatus 9000, whatever order
         * string is passed.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    /**
     * Counts how often one call appears in the backend log. Tests read the count before an action
     * and then wait for it to grow.
     */
    private static int count(String call) {
        return (int) backend.getLog().stream().filter(call::equals).count();
    }

    /** Opens the purchase page logged in, ticks the year plan and pays through the chosen row. */
    private static BuyMemberActivity buyAYear(int payRow) {
        // Waits for the price remark containing 特价 to load before clicking. The pay row is then
        // clicked in the static Dialog_ShopPay.popupWin, so it must be the popup just opened. The
        // page finishes once the order is requested.
        BuyMemberActivity buy = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        waitFor(() -> text(buy, R.id.tvARemark).contains("特价"));
        // Ticking the year box must leave ckbBuyAMember unticked.
        buy.findViewById(R.id.ckbBuyYMember).performClick();
        assertFalse(((CheckBox) buy.findViewById(R.id.ckbBuyAMember)).isChecked());
        buy.findViewById(R.id.btnBuy).performClick();
        Dialog_ShopPay.popupWin.getContentView().findViewById(payRow).performClick();
        waitFor(buy::isFinishing);
        return buy;
    }

    @Test
    public void buyingAMembershipEndsUnpaid() throws Exception {
        // Logged out, the purchase page sends the user to LoginActivity first.
        BaseApplication.getInstance().ClearLoginInfo();
        BuyMemberActivity loggedOut = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        loginNewUser();
        BuyMemberActivity plans = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        int[] boxes = {R.id.ckbBuyYMember, R.id.ckbBuyHMember, R.id.ckbBuyMMember, R.id.ckbBuyAMember};
        // The four plan boxes behave as one choice: after each click, only the clicked box is
        // ticked.
        for (int ticked : boxes) {
            plans.findViewById(ticked).performClick();
            for (int box : boxes) assertEquals(box == ticked, ((CheckBox) plans.findViewById(box)).isChecked());
        }
        // Counts are read before ordering, so each wait below sees exactly the order just placed.
        int zfb = count("PayZfb/getZfbPayInfo"), wx = count("PayWx/getWxPayInfo.html");
        buyAYear(R.id.layoutZfb);
        waitFor(() -> count("PayZfb/getZfbPayInfo") == zfb + 1);
        buyAYear(R.id.layoutWx);
        waitFor(() -> count("PayWx/getWxPayInfo.html") == wx + 1);
        // Neither order is paid, so the user stays a non-member at rank 1.
        assertEquals("NoMember", GlobalApp.getGlobalApp().ifMember());
        assertEquals("1", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void aPaidAlipayAnswerSavesTheMemberRank() throws Exception {
        loginNewUser();
        buyAYear(R.id.layoutZfb);
        waitFor(() -> "购买成功，重新打开APP，就可以使用了。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
    }

    @Test
    public void pointsBuyALibraryByLinkUntilTooFewAreLeft() throws Exception {
        BaseApplication.getInstance().ClearLoginInfo();
        // The link names library pid=5. Logged out, the page first opens LoginActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://app_buymember.com?pid=5"));
        org.robolectric.android.controller.ActivityController<BuyMemberActivity> page = Robolectric.buildActivity(BuyMemberActivity.class, link).setup();
        BuyMemberActivity buy = page.get();
        assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        // Pause and stop mimic leaving for the login screen, so restart and resume then run the
        // page's return path as a logged-in user.
        page.pause().stop();
        loginNewUser(); // 100 points; the library costs 60
        page.restart().resume(); // back from the login screen
        waitFor(() -> "您有100积分".equals(text(buy, R.id.tvSurplus)));
        // The page shows the points held, the library price and its title before buying.
        assertEquals("选择的题库需要60积分", text(buy, R.id.tvBuylibrary));
        assertEquals("一年级字词题库", text(buy, R.id.tvLibraryTitle));
        buy.findViewById(R.id.btnBuy).performClick();
        waitFor(buy::isFinishing);
        assertEquals("购买成功，重新打开APP，就可以使用了。", ShadowToast.getTextOfLatestToast());

        // 100 points minus the price of 60 leaves 40. Since 40 is below 60, the second buy is
        // refused with a toast and the page stays open.
        BuyMemberActivity again = Robolectric.buildActivity(BuyMemberActivity.class, link).setup().get();
        waitFor(() -> "您有40积分".equals(text(again, R.id.tvSurplus)));
        again.findViewById(R.id.btnBuy).performClick();
        waitFor(() -> "你的积分太少，不能购买该题库！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void coursePaymentByLinkAndExpressFee() throws Exception {
        BaseApplication.getInstance().ClearLoginInfo();
        // A zhappurl link with paytype=K resolves to WXPayActivity through the manifest.
        // price=2500 shows as ￥25元, so the price is given in hundredths.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://app_wxpay.com?paytype=K&reateid=7&title=x&price=2500"));
        assertEquals(WXPayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        WXPayActivity course = Robolectric.buildActivity(WXPayActivity.class, link).setup().get();
        assertEquals("购买音频教程", text(course, R.id.tvTitle));
        assertEquals("￥25元", text(course, R.id.tvPrice));
        // WeChat pay while logged out shows a dialog, and its confirm button opens LoginActivity.
        course.findViewById(R.id.btnWxPay).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());

        loginNewUser();
        // Logged in, Alipay from the same page places one order. KDPayActivity, started without
        // extras, shows a ￥10元 fee and places a second one.
        int zfb = count("PayZfb/getZfbPayInfo");
        course.findViewById(R.id.btnZfbPay).performClick();
        waitFor(() -> count("PayZfb/getZfbPayInfo") == zfb + 1);
        KDPayActivity express = Robolectric.buildActivity(KDPayActivity.class).setup().get();
        assertEquals("￥10元", text(express, R.id.tvPrice));
        express.findViewById(R.id.btnZfbPay).performClick();
        waitFor(() -> count("PayZfb/getZfbPayInfo") == zfb + 2);
        // Neither order pays, so the user remains a non-member.
        assertEquals("NoMember", GlobalApp.getGlobalApp().ifMember());
    }

    @Test
    public void weChatShowsTheAppMessage() {
        // Builds a ShowMessageFromWX request, packs it into intent extras with toBundle, and
        // starts WXEntryActivity with them. The screen must toast the extInfo text.
        com.tencent.mm.opensdk.modelmsg.WXAppExtendObject ext = new com.tencent.mm.opensdk.modelmsg.WXAppExtendObject();
        ext.extInfo = "来自微信的消息";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(ext);
        Bundle extras = new Bundle();
        req.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
    }
}
