/*
 * Tests the redeem-card flow against the Firebase server the build starts. Each NovaFirebase call
 * reports back as a logicBoxPostMsg call that is read from the log. The shared Engine instance
 * remembers how far each await has read, so one answer can never be matched twice. Every test logs
 * off afterwards, so a login does not carry over to the next test.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Redeem cards against the Firebase stand-in in stubs/firebase, which the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaFirebaseTest
{
    private static final String APP = "nova-redeem";
    private static final String USER = "player@nova-redeem.test";
    /**
     * One per test instance. Its seen index moves forward with each await.
     */
    private final Engine engine = new Engine();

    @Before
    public void launch()
    {
        // Each test starts from a launched activity.
        Robolectric.buildActivity(NovaActivity.class).setup();
    }

    @After
    public void logoff()
    {
        NovaFirebase.doLogoff();
    }

    @Test
    public void redeemsACardOncePerApp() throws Exception
    {
        NovaFirebase.doLogin(APP, USER, "redeem-2016");
        // The prefix matches both login success and login failure, so the wait ends on either, and
        // the equality check decides which one it was.
        assertEquals("logicBoxPostMsg(redeem_card.login_success)", engine.await("logicBoxPostMsg(redeem_card.login"));

        NovaFirebase.getCardInfo("CARD0002");
        assertEquals("logicBoxPostMsgWithString(redeem_card.get_info_success, {\"id\":\"item_shield\"})", engine.await("logicBoxPostMsgWithString(redeem_card.get_info"));
        NovaFirebase.getCardInfo("CARD9999");
        // An unknown card gives error_type -1 and echoes the card id.
        assertEquals("logicBoxPostMsgWithString(redeem_card.get_info_error, {\"error_type\":-1,\"card_id\":\"CARD9999\",\"error_desc\":\"Error card doesn't exist!\"})", engine.await("logicBoxPostMsgWithString(redeem_card.get_info"));

        // Resetting first makes the consume below succeed whatever earlier runs left on the
        // server.
        NovaFirebase.resetCardInfoByApp("CARD0001", "app7");
        assertEquals("logicBoxPostMsgWithString(redeem_card.reset_card_by_app_success, {\"card_id\":\"CARD0001\",\"app_id\":\"app7\"})", engine.await("logicBoxPostMsgWithString(redeem_card.reset"));
        NovaFirebase.consumeCard("CARD0001", "app7");
        String success = "logicBoxPostMsgWithString(redeem_card.consume_card_success, {\"card_id\":\"CARD0001\",\"app_id\":\"app7\",\"id\":\"item_dragon\"})";
        assertEquals(success, engine.await("logicBoxPostMsgWithString(redeem_card.consume"));
        NovaFirebase.consumeCard("CARD0001", "app7");
        // A second consume for the same app gives -2 "already consumed".
        assertEquals("logicBoxPostMsgWithString(redeem_card.consume_card_error, {\"error_type\":-2,\"card_id\":\"CARD0001\",\"app_id\":\"app7\",\"error_desc\":\"Error card already consumed\"})", engine.await("logicBoxPostMsgWithString(redeem_card.consume"));

        // After a reset, the same card can be consumed again and gives the same success as before.
        NovaFirebase.resetCardInfoByApp("CARD0001", "app7");
        engine.await("logicBoxPostMsgWithString(redeem_card.reset_card_by_app_success");
        NovaFirebase.consumeCard("CARD0001", "app7");
        assertEquals(success, engine.await("logicBoxPostMsgWithString(redeem_card.consume"));
    }

    @Test
    public void wrongPasswordFailsTheLoginUntilANewOne() throws Exception
    {
        // The await prefix includes -5, which skips the earlier -4 answer described below.
        NovaFirebase.doLogin(APP, USER, "wrong");
        // the first answer of .info/connected is "not connected" (-4), before the login is tried
        assertEquals("logicBoxPostMsgWithString(redeem_card.login_failed, {\"error_type\":-5,\"error_desc\":\"Authenticated failed to firebase\"})", engine.await("logicBoxPostMsgWithString(redeem_card.login_failed, {\"error_type\":-5"));

        // after a logoff, a new login runs alone: the earlier credentials are not tried again
        NovaFirebase.doLogoff();
        NovaFirebase.doLogin(APP, USER, "redeem-2016");
        engine.await("logicBoxPostMsg(redeem_card.login_success)");
        NovaFirebase.getCardInfo("CARD0002");
        engine.await("logicBoxPostMsgWithString(redeem_card.get_info_success");
        // Exactly one -5 failure means the new login did not retry the wrong password.
        assertEquals(1, Collections.frequency(Engine.calls(), "logicBoxPostMsgWithString(redeem_card.login_failed, {\"error_type\":-5,\"error_desc\":\"Authenticated failed to firebase\"})"));
    }

    @Test
    public void cardCallsBeforeLoginReportNoConnection() throws Exception
    {
        NovaFirebase.consumeCard("CARD0001", "app7");
        // With no login, the card call fails at once with -4. The first logicBoxPostMsgWithString
        // call is that error.
        assertEquals("logicBoxPostMsgWithString(redeem_card.consume_card_error, {\"error_type\":-4,\"card_id\":\"CARD0001\",\"app_id\":\"app7\",\"error_desc\":\"No connection to firebase\"})", engine.await("logicBoxPostMsgWithString("));
    }
}
