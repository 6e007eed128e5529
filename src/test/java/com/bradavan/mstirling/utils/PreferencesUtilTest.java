/*
 * Exercises the per-device push message store on Robolectric's application context. The tests
 * cover saving and reading back records, merging a later save that repeats records, reading
 * malformed records, and clearing one device while another keeps its messages.
 */
package com.bradavan.mstirling.utils;

import android.content.Context;

import com.bradavan.mstirling.retrofit.PushMessage;
import com.bradavan.mstirling.retrofit.PushMessageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The push message store as MsgMgrActivity uses it: push_type 6 texts ("title;ms" records joined
 * by ";;") saved per device, read back as a PushMessage, cleared per device.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * isBlank false marks an item built from a stored record.
     */
    private static void assertItem(PushMessageItem item, String title, long timestamp) {
        assertEquals(title, item.strTitle);
        assertEquals(timestamp, item.timestamp);
        assertFalse(item.isBlank);
    }

    @Test
    public void savedRecordsAreReadBackInOrder() {
        // Nothing is stored for a serial yet, and getMessage gives null rather than an empty
        // PushMessage.
        assertNull(PreferencesUtil.getMessage(context, "sn1"));

        PreferencesUtil.saveMessage(context, "sn1", "电量低;1500000000000;;离开围栏;1500000060000");

        List<PushMessageItem> items = PreferencesUtil.getMessage(context, "sn1").getMsgs();
        assertEquals(2, items.size());
        assertItem(items.get(0), "电量低", 1500000000000L);
        assertItem(items.get(1), "离开围栏", 1500000060000L);
    }

    @Test
    public void laterRepliesAreAddedAndRepeatsSkipped() {
        PreferencesUtil.saveMessage(context, "sn1", "A;1000;;B;2000");
        // The two saves overlap on "B;2000". The expected three items in save order mean the
        // repeat is skipped and only C is appended.
        PreferencesUtil.saveMessage(context, "sn1", "B;2000;;C;3000");

        PushMessage msg = PreferencesUtil.getMessage(context, "sn1");
        assertEquals(3, msg.getMsgs().size());
        assertItem(msg.getMsgs().get(2), "C", 3000L);
        // MsgMgrActivity asks the server for messages newer than the newest stored one
        long newest = 0;
        for (PushMessageItem item : msg.getMsgs()) {
            newest = Math.max(newest, item.timestamp);
        }
        assertEquals(3000L, newest);
    }

    @Test
    public void recordsAreReadAsMsgMgrActivityReadsThem() {
        // Split on ";;", this gives "Hi;…", "Bye;x;y" and "Z;q". The test expects the three-field
        // record to be dropped and "Z" to be kept with timestamp 0.
        PreferencesUtil.saveMessage(context, "sn1", "Hi;1500000000000;;Bye;x;y;;Z;q");

        List<PushMessageItem> items = PreferencesUtil.getMessage(context, "sn1").getMsgs();
        assertEquals(2, items.size());
        assertItem(items.get(0), "Hi", 1500000000000L);
        assertItem(items.get(1), "Z", 0L);
    }

    @Test
    public void devicesAreKeptAndClearedApart() {
        PreferencesUtil.saveMessage(context, "sn1", "A;1000");
        PreferencesUtil.saveMessage(context, "sn2", "B;2000");

        // Clearing is keyed by serial, so sn2's record must survive.
        PreferencesUtil.clearMsg(context, "sn1");

        assertNull(PreferencesUtil.getMessage(context, "sn1"));
        List<PushMessageItem> items = PreferencesUtil.getMessage(context, "sn2").getMsgs();
        assertEquals(1, items.size());
        assertItem(items.get(0), "B", 2000L);
    }
}
