/*
 * Exercises the wallet, deposit, recharge, refund and red-packet screens through a Driver on top
 * of ServerTest. Taps are mixed with direct posts to the stub server's xunyoubike.php endpoints,
 * which set up or confirm server state. Payments are simulated: Alipay through the static
 * PayTask.testResultStatus, which is cleared after each test, and WeChat by installing a fake
 * package and sending a PayResp intent to WXPayEntryActivity. An order the app creates stays
 * unpaid at the server until the test passes the newest order number from newestOrder to
 * server.markPaid.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.view.activity.MainActivity;
import com.welsatro.ccbike.view.activity.MyMortgageActivity;
import com.welsatro.ccbike.view.activity.MyWalletActivity;
import com.welsatro.ccbike.view.activity.PacketInfoActivity;
import com.welsatro.ccbike.view.activity.PacketListActivity;
import com.welsatro.ccbike.view.activity.PayMortgageActivity;
import com.welsatro.ccbike.view.activity.RechargeActivity;
import com.welsatro.ccbike.view.activity.RechargeHistoryActivity;
import com.welsatro.ccbike.wxapi.WXContact;
import com.welsatro.ccbike.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallet, deposit, recharge, refunds and red packets, run as a user runs them. */
public class WalletTest extends ServerTest {
    /**
     * Each test instance gets its own Driver, and its output goes to System.out.
     */
    private final Driver driver = new Driver(System.out);

    @After
    public void unpaid() {
        // testResultStatus is static, so it must be cleared after each test; otherwise a later
        // test that expects an unpaid result would see a success.
        PayTask.testResultStatus = null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the launcher, the logged-in user taps an entry of the personal centre. */
    private void personal(String button) {
        // The precondition is that login has already run: the app starts, cancel_button is tapped,
        // and the personal centre is opened from the menu.
        driver.start();
        driver.tap("cancel_button");
        driver.menu("nav_personal");
        driver.tap(button);
    }

    /** Logs in a new rider (phone verified) whose deposit order the payment provider reported paid. */
    private User paidRider(String phone) throws Exception {
        User user = login(phone);
        // Posting to the mortgage endpoint creates the deposit order that is then marked paid;
        // markPaid returning false fails the setup here instead of later.
        post("xunyoubike.php?c=user&m=mortgage", "userid=" + user.userId);
        assertTrue(server.markPaid(newestOrder(user.userId)));
        return user;
    }

    /** The user's newest deposit or recharge order at the server. */
    private static String newestOrder(String userId) throws Exception {
        // (?s) lets .* cross line breaks, and the lazy .*? stops at the first ORDER_NUM, so the
        // first order listed is the one returned: a response containing "ORDER_NUM":"A1" yields
        // A1. Without a match replaceFirst returns the whole response, and markPaid is then asked
        // about that text.
        return post("xunyoubike.php?c=user&m=recharge", "userid=" + userId)
                .replaceFirst("(?s).*?\"ORDER_NUM\":\"(\\w+)\".*", "$1");
    }

    @Test
    public void walletShowsBalanceAndDepositAndOpensItsScreens() throws Exception {
        login("13800000003");
        personal("btn_wallet");
        assertEquals("3.00", driver.text("tv_deposit"));
        TextView mortgage = (TextView) driver.find("tv_mortgage");
        assertEquals("押金退还中", mortgage.getText().toString());
        // This seeded user has a refund under way, so the deposit line shows that status in red,
        // and on My Deposit the refund button is disabled.
        assertEquals(Color.RED, mortgage.getCurrentTextColor());
        driver.tap("btn_my_mortgage");
        assertTrue(driver.current() instanceof MyMortgageActivity);
        assertFalse(driver.find("btn_submit").isEnabled());
        driver.back();
        driver.tap("btn_pay");
        assertTrue(driver.current() instanceof RechargeActivity);
        driver.back();
        driver.tap("btn_recharge_history");
        assertTrue(driver.current() instanceof RechargeHistoryActivity);
    }

    @Test
    public void rechargeFailsUnpaidAndRaisesTheBalanceWhenPaid() throws Exception {
        User user = login("13912340002");
        personal("btn_wallet");
        driver.tap("btn_pay");
        driver.check("rb_amount_50");
        driver.tap("btn_pay");
        // With testResultStatus unset the Alipay result is not a success, so the recharge fails
        // and the balance stays at 0.00.
        assertEquals("充值失败", toast());
        assertEquals("余额：0.00元", driver.text("tv_balance"));
        driver.check("rb_wepay");
        driver.tap("btn_pay");
        // WeChat is not installed in this test, so picking it shows a dialog, which confirm_button
        // closes.
        assertTrue(driver.show().contains("您尚未安装微信"));
        driver.tap("confirm_button");
        driver.check("rb_alipay");
        PayTask.testResultStatus = "9000";
        driver.tap("btn_pay");
        assertTrue(driver.current() instanceof MyWalletActivity);
        // The wallet shows the recharged 50.0 as soon as Alipay reports "9000"; the server's
        // DEPOSIT reads 50.00 only after markPaid below.
        assertEquals("50.0", driver.text("tv_deposit"));
        assertTrue(server.markPaid(newestOrder(user.userId)));
        assertTrue(post("xunyoubike.php?c=user&m=info", "userid=" + user.userId).contains("\"DEPOSIT\":\"50.00\""));
    }

    @Test
    public void rechargeHistoryLoadsPagesToTheEnd() throws Exception {
        login("13800000002");
        personal("btn_wallet");
        driver.tap("btn_recharge_history");
        // The rows are read from the presenter's adapter so the test can see item counts and data
        // that are not on screen.
        RecyclerArrayAdapter<RechargeOrder> rows = ((RechargeHistoryActivity) driver.current()).getPresenter().getAdapter();
        assertEquals(20, rows.getItemCount());
        // Tapping row 19, the last of page 1, loads the next page; tapping the new last row asks
        // for more again.
        driver.row("recycler", 19);
        driver.row("recycler", rows.getItemCount() - 1);
        assertTrue(rows.getItemCount() > 20);
        // The last loaded row must be the seeded order dated 2024-03-01 09:00:00.
        assertEquals("2024-03-01 09:00:00", rows.getItem(rows.getItemCount() - 1).payTime);
    }

    @Test
    public void payTheDepositFailsUnpaidAndSucceedsPaid() throws Exception {
        User user = login("13912340004");
        personal("btn_wallet");
        assertEquals("未缴纳押金", driver.text("tv_mortgage"));
        driver.tap("btn_my_mortgage");
        assertTrue(driver.current() instanceof PayMortgageActivity);
        driver.tap("btn_pay");
        assertEquals("押金充值失败", toast());
        // A failed deposit payment leaves the cached user unpaid.
        assertTrue(UserModel.getCurrentUser().isUnPaidMortgage());
        PayTask.testResultStatus = "9000";
        driver.tap("btn_pay");
        assertEquals("押金充值成功", toast());
        // A successful deposit payment returns to the main screen.
        assertTrue(driver.current() instanceof MainActivity);
        assertTrue(server.markPaid(newestOrder(user.userId)));
        driver.menu("nav_personal");
        driver.back();
        // The test marks the order paid, then visits the personal page and comes back; after that
        // the cached user reports a paid deposit.
        assertTrue(UserModel.getCurrentUser().isPaidMortgage());
    }

    @Test
    public void refundFromMyDepositTurnsTheUserRefunding() throws Exception {
        paidRider("13912340005");
        personal("btn_wallet");
        driver.tap("btn_my_mortgage");
        // paidRider's deposit order shows as 299.00.
        assertEquals("299.00", driver.text("tv_mortgage"));
        driver.tap("btn_submit");
        // The first confirm_button accepts the refund prompt and the second closes the success
        // dialog.
        driver.tap("confirm_button");
        assertTrue(driver.show().contains("申请退款成功"));
        driver.tap("confirm_button");
        assertFalse(driver.find("btn_submit").isEnabled());
        // After the refund request the button is disabled and shows its processing text.
        assertEquals("退 款 处 理 中", driver.text("btn_submit"));
        driver.back();
        assertEquals("押金退还中", driver.text("tv_mortgage"));
    }

    @Test
    public void applyForARefundWithTheLoadedAccount() throws Exception {
        User user = paidRider("13912340006");
        driver.open("ApplyRefundActivity");
        // The refund account is prefilled with the rider's phone and cannot be edited.
        assertEquals("13912340006", driver.text("et_pay_id"));
        assertFalse(driver.find("et_pay_id").isEnabled());
        assertEquals("299.00", driver.text("tv_mortgage"));
        driver.type("et_name", "hanmeimei");
        driver.check("rb_wepay");
        driver.tap("btn_apply");
        driver.tap("confirm_button");
        assertTrue(driver.show().contains("申请退款成功"));
        driver.tap("confirm_button");
        // Closing the success dialog finishes the form, so no activity is current.
        assertTrue(driver.current() == null);
        // At the server, the refunded user's STATUS becomes 70.
        assertTrue(post("xunyoubike.php?c=user&m=info", "userid=" + user.userId).contains("\"STATUS\":\"70\""));
        // the refund goes to the account as the form sent it
        assertTrue(post("xunyoubike.php?c=user&m=payment", "userid=" + user.userId)
                .contains("\"pay_id\":\"13912340006\",\"pay_name\":\"hanmeimei\",\"amount\":\"299.00\",\"pay_type\":\"wxpay\""));
    }

    @Test
    public void refundFormChecksEachField() throws Exception {
        login("13800000005");
        driver.open("ApplyRefundActivity");
        // This seeded user has no stored account, but the name field is prefilled. The checks run
        // in order (account, then name, then payment method), and each tap reports only the first
        // field that is missing.
        assertEquals("", driver.text("et_pay_id"));
        assertEquals("赵六", driver.text("et_name"));
        driver.tap("btn_apply");
        assertEquals("请输入退款账号", toast());
        driver.type("et_pay_id", "zhaoliu@example.com");
        driver.type("et_name", "");
        driver.tap("btn_apply");
        assertEquals("请输入退款账号姓名", toast());
        driver.type("et_name", "赵六");
        driver.tap("btn_apply");
        assertEquals("请选择支付方式", toast());
    }

    @Test
    public void aRefundTheServerRefusesShowsItsMessage() throws Exception {
        User user = paidRider("13912340007");
        personal("btn_wallet");
        driver.tap("btn_my_mortgage");
        // Requesting a refund straight at the server first makes the app's own request a repeat,
        // which the server refuses; the dialog shows the server's message.
        post("xunyoubike.php?c=user&m=refund", "userid=" + user.userId);
        driver.tap("btn_submit");
        driver.tap("confirm_button");
        assertTrue(driver.show().contains("dialog: [申请退款失败] [退款审核中，请勿重复申请]"));
    }

    @Test
    public void wechatPayResultReachesThePendingRecharge() throws Exception {
        User user = login("13912340008");
        personal("btn_wallet");
        // The package must be installed before paying so the recharge screen offers WeChat
        // payment, not the not-installed dialog.
        installWeChat();
        driver.tap("btn_pay");
        driver.check("rb_wepay");
        driver.tap("btn_pay");
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("充值失败，取消支付", toast());
        driver.tap("btn_pay");
        wechatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertEquals("充值失败", toast());
        // A failed payment keeps the recharge screen open, so btn_pay can be tapped again.
        assertTrue(driver.current() instanceof RechargeActivity);
        driver.tap("btn_pay");
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("充值成功", toast());
        assertTrue(driver.current() instanceof MyWalletActivity);
        // No amount was checked, and the successful payment shows 10.00 on the wallet.
        assertEquals("10.00", driver.text("tv_deposit"));
        assertTrue(server.markPaid(newestOrder(user.userId)));
    }

    @Test
    public void openRedPacketsAndOneClaimedElsewhere() throws Exception {
        User user = login("13800000001");
        personal("btn_packet");
        RecyclerArrayAdapter<Packet> rows = ((PacketListActivity) driver.current()).getPresenter().getAdapter();
        assertEquals(2, rows.getItemCount());
        driver.row("recycler", 0);
        assertTrue(driver.show().contains("dialog: [新用户红包]"));
        // Claiming the first packet straight at the server makes the app's open of it fail with
        // the already-claimed toast.
        post("xunyoubike.php?c=user&m=packet", "userid=" + user.userId + "&packet=" + rows.getItem(0).id);
        driver.tap("btn_open");
        assertEquals("红包已领取", toast());
        driver.tap("btn_close");
        driver.row("recycler", 1);
        driver.tap("btn_open");
        assertTrue(driver.current() instanceof PacketInfoActivity);
        assertEquals("3.00", driver.text("tv_amount"));
        driver.back();
        // After the second packet is opened and the user comes back, the list holds no packets.
        assertEquals(0, rows.getItemCount());
    }

    /** WeChat on this phone, new enough to pay. */
    private static void installWeChat() {
        // A minimal PackageInfo for WeChat's package, whose metadata declares an open SDK version
        // equal to the SDK's own Build.SDK_INT.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        // Installing the package through Robolectric's shadow package manager makes the app find
        // WeChat on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat reports the payment's outcome to the app's WXPayEntryActivity, as its SDK sends it. */
    private void wechatAnswers(int errCode) {
        // The PayResp's errCode is written into the intent's extras through toBundle.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + WXContact.APP_ID;
        // The extras follow the _mmessage_ fields of the WeChat SDK's response intent, and the
        // content names this app's APP_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        RuntimeEnvironment.getApplication().startActivity(intent);
        // settle lets WXPayEntryActivity handle the result before the caller checks the toast and
        // the current screen.
        driver.settle();
    }
}
