/*
 * Runs the wallet flows through RechargeModel, PacketModel and UserModel on the ServerTest
 * fixture, each case logging in its own test account first. Outcomes are read from Result holders:
 * first() gives the delivered item, and get() gives the reply with its data or failure. Recharge
 * and deposit orders stay unpaid, while a refund or a red packet succeeds once and fails when
 * repeated.
 */
package com.welsatro.ccbike.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welsatro.ccbike.ServerTest;
import com.welsatro.ccbike.model.bean.MortgageAcount;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.wxapi.WepayOrder;

import org.junit.Test;

/** Deposit, recharge, refund and red packets through the models against the stub server. */
public class WalletModelTest extends ServerTest {

    @Test
    public void rechargeOrderStaysUnpaidAndShowsInTheHistory() throws Exception {
        User user = login("13800000002");
        Result<RechargeOrder> order = new Result<>();
        RechargeModel.rechargeDeposit(user.userId, 30, order);
        RechargeOrder made = order.first();
        assertFalse(made.isPaied());
        Result<WepayOrder> wx = new Result<>();
        RechargeModel.preOrderToWx(made.orderNum, wx);
        assertNotNull(wx.first().getPayReq().prepayId);
        Result<RechargeOrder> history = new Result<>();
        RechargeModel.getRecharges(user.userId, 1, history);
        boolean listed = false;
        // The |= keeps scanning the whole page; the flag ends true if any entry carries the new
        // order's number.
        for (RechargeOrder o : history.get().data.getData()) {
            listed |= made.orderNum.equals(o.orderNum);
        }
        assertTrue(listed);
        assertTrue(history.data.getIntFromParams("total") >= 1);
    }

    @Test
    public void depositOrderForAnUnpaidUser() throws Exception {
        User user = login("13800000001");
        // Account 13800000001 starts with its deposit unpaid, the precondition for payMortgage.
        assertTrue(user.isUnPaidMortgage());
        Result<RechargeOrder> order = new Result<>();
        RechargeModel.payMortgage(user, order);
        assertFalse(order.first().isPaied());
    }

    @Test
    public void refundTurnsThePaidUserToRefundingOnce() throws Exception {
        User user = login("13800000004");
        Result<MortgageAcount> account = new Result<>();
        RechargeModel.getMortgageAccount(user.userId, account);
        assertNotNull(account.first().amount);
        Result<String> refund = new Result<>();
        RechargeModel.applyRefund(refund);
        assertNotNull(refund.get().data);
        Result<User> fresh = new Result<>();
        // first() is taken before getCurrentUser is read, so the state checked is the one fetched
        // after the refund.
        UserModel.getCurrentUserInfo(fresh);
        fresh.first();
        assertTrue(UserModel.getCurrentUser().isRefunding());
        Result<String> again = new Result<>();
        RechargeModel.applyRefund(again);
        // A second refund request on a refunding account answers with a failure, not data.
        assertNotNull(again.get().failure);
    }

    @Test
    public void packetIsListedAndClaimedOnce() throws Exception {
        User user = login("13800000002");
        Result<Packet> packets = new Result<>();
        PacketModel.getPackets(user.userId, packets);
        Packet packet = packets.first();
        Result<Packet> claim = new Result<>();
        PacketModel.getPacket(user.userId, packet.id, claim);
        // Claiming pays the listed amount; the repeat claim fails with the message 红包已领取.
        assertEquals(packet.amount, claim.first().amount);
        Result<Packet> twice = new Result<>();
        PacketModel.getPacket(user.userId, packet.id, twice);
        assertEquals("红包已领取", twice.get().failure);
    }
}
