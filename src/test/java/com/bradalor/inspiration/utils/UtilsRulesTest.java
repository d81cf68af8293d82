/*
 * Checks helpers without any screen. SharedSqlite keeps the last value written per key and
 * otherwise returns the given default. StringUtil joins, counts characters and recognises empty
 * and money strings. DateUtils parses server times in UTC and turns an elapsed time into a
 * relative label.
 */
package com.bradalor.inspiration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;

import com.bradalor.inspiration.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

/** The storage and text rules that screens rest on. */
@RunWith(AppTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void sharedSqliteKeepsTheLastValueOfEachKey() {
        // SharedSqlite has to be initialized with a Context before getInstance is used.
        SharedSqlite.initialize(RuntimeEnvironment.getApplication());
        SharedSqlite store = SharedSqlite.getInstance();
        // A key that was never written returns the default passed in.
        assertEquals("none", store.getStringValue("user_contact_info", "none"));
        store.addValue("user_contact_info", "Lin's phone");
        store.addValue("user_contact_info", "Lin's mail");
        store.addValue("cyj_user_id", 42L);
        store.addValue("pushEnable", false);
        // The second write to the same key replaced the first.
        assertEquals("Lin's mail", store.getStringValue("user_contact_info", "none"));
        assertEquals(42L, store.getLongValue("cyj_user_id", -1));
        assertFalse(store.getBooleanValue("pushEnable", true));
        // Missing keys fall back to the default for longs too.
        assertEquals(-1L, store.getLongValue("missing", -1));
    }

    @Test
    public void tripTextRules() {
        // Categories come from JSON; the expected join shows that each one contributes its name,
        // with the full-width comma between.
        Category a = GsonHelper.jsonToType("{\"id\":1,\"name\":\"美食\"}", Category.class);
        Category b = GsonHelper.jsonToType("{\"id\":2,\"name\":\"徒步\"}", Category.class);
        assertEquals("美食，徒步", StringUtil.join("，", Arrays.asList(a, b)));
        // A title counts characters, not UTF-16 units: an emoji is one.
        assertEquals(3, StringUtil.unicodeLength("京都\uD83D\uDE00"));
        assertTrue(StringUtil.emptyOrNull(""));
        // "12.50" counts as money; a word does not.
        assertTrue(StringUtil.isMoney("12.50"));
        assertFalse(StringUtil.isMoney("free"));
    }

    @Test
    public void serverTimesReadAsUtcAndShowHowLongAgo() {
        Date date = DateUtils.stringtoDate("2026-01-02T03:04:05.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        // The parse is pinned to the exact millisecond; reading the string in another zone would
        // move it by whole hours.
        assertEquals(1767323045000L, date.getTime());
        // Text that doesn't fit the pattern gives null rather than an exception.
        assertNull(DateUtils.stringtoDate("yesterday", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC"));
        long now = System.currentTimeMillis();
        // 10 seconds ago reads "just now"; 5 hours plus 1000 ms reads "5 hours ago"; 2 days plus
        // 1000 ms reads "2 days ago". The extra second puts each age just past a whole number of
        // units.
        assertEquals("刚刚", DateUtils.getTimeLeft(now - 10 * 1000));
        assertEquals("5小时前", DateUtils.getTimeLeft(now - 5 * 3600 * 1000L - 1000));
        assertEquals("2天前", DateUtils.getTimeLeft(now - 2 * 24 * 3600 * 1000L - 1000));
    }
}
