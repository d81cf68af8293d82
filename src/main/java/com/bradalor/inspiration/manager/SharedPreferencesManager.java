/*
 * Enum singleton over the app's default SharedPreferences, keeping one shared Editor that every
 * setter commits synchronously. init must run before any other method, because the preference and
 * editor fields stay null until then. Per-id values use key prefixes with the id or currency code
 * appended. Lists are stored as one string joined with a fixed separator and split again on read.
 * Unlocked destinations are stored under KEY_SHARED_DEST_ID both as an "@id@;" string and as a
 * string set.
 */
package com.bradalor.inspiration.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum SharedPreferencesManager {

    INSTANCE;

    /**
     * Keys ending in an underscore are prefixes. For example KEY_WIKI_PAGE_INDEX with id 42 gives
     * "KEY_WIKI_PAGE_INDEX_42", and KEY_EC_RATE with "USD" gives "key_ec_USD".
     */
    public static final String KEY_WIKI_HISTORY_TEXT = "KEY_WIKI_HISTORY_TEXT_";
    public static final String KEY_WIKI_PAGE_INDEX = "KEY_WIKI_PAGE_INDEX_";
    public static final String KEY_SEARCH_HISTORY_ = "KEY_SEARCH_HISTORY_";
    public static final String KEY_CURRENCY_EXCHANGE_REQUEST_TIME = "KEY_CURRENCY_EXCHANGE_REQUEST_TIME";
    public static final String KEY_EC_RATE = "key_ec_";
    public static final String KEY_SHARED_DEST_ID = "KEY_SHARED_DEST_ID";
    public static final String KEY_EDUCATION_USER = "KEY_EDUCATION_USER";

    private Context mContext;
    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor editor;


    /**
     * Keeps one Editor for the whole process; each setter below reuses it and commits at once.
     */
    public void init(Context context) {
        mContext = context;
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPreference.edit();
    }

    public static SharedPreferencesManager getInstance() {
        return INSTANCE;
    }

    /**
     * The default is true, so the first call returns true and stores false; every later call
     * returns false until clearAllCache runs.
     */
    public boolean isNeedEDucationUser() {
        boolean isNeed = sharedPreference.getBoolean(KEY_EDUCATION_USER, true);
        if (isNeed) {
            editor.putBoolean(KEY_EDUCATION_USER, false);
            editor.commit();
        }
        return isNeed;
    }

    /**
     * One key holds either a string or a string set. Reading it with the getter of the other type
     * makes SharedPreferences throw ClassCastException, so callers must stick to one form.
     */
    private static final String KEY_TRANSLATION_HISTORY_INFO = "KEY_TRANSLATION_HISTORY_INFO";

    public String getTranslationHistoryData() {
        return sharedPreference.getString(KEY_TRANSLATION_HISTORY_INFO, "");
    }

    public Set<String> getTranslationHistorySetData() {
        return sharedPreference.getStringSet(KEY_TRANSLATION_HISTORY_INFO, new HashSet<String>());
    }

    public void saveTranslationHistoryData(String data) {
        editor.putString(KEY_TRANSLATION_HISTORY_INFO, data);
        editor.commit();
    }

    public void saveTranslationHistoryData(Set<String> data) {
        editor.putStringSet(KEY_TRANSLATION_HISTORY_INFO, data);
        editor.commit();
    }

    public String getSharedDestinationIdsSB() {
        return sharedPreference.getString(KEY_SHARED_DEST_ID, "");
    }

    public void unlockDetinationID(long destinatonId) {
        if (destinatonId > 0) {
            String destinationID = "@" + String.valueOf(destinatonId) + "@";
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append(getSharedDestinationIdsSB());
            if (!sbBuilder.toString().contains(destinationID)) {
                sbBuilder.append(destinationID);
                sbBuilder.append(";");
                editor.putString(KEY_SHARED_DEST_ID, sbBuilder.toString());
                editor.commit();
            }
        }
    }

    /**
     * Returns a new empty set when nothing is stored under the key.
     */
    public Set<String> getSharedDestinationIds() {
        Set<String> hashSet = new HashSet<>();
        hashSet = (HashSet<String>) sharedPreference.getStringSet(KEY_SHARED_DEST_ID, null);
        if (hashSet == null) {
            hashSet = new HashSet<>();
        }
        return hashSet;
    }

    /**
     * Ids of 0 or less are ignored; others are added as decimal strings, so a repeated id leaves
     * the set unchanged.
     */
    public void unlockDetination(long destinatonId) {
        if (destinatonId > 0) {
            Set<String> hashSet = new HashSet<>();
            hashSet = (HashSet<String>) sharedPreference.getStringSet(KEY_SHARED_DEST_ID, null);
            if (hashSet == null) {
                hashSet = new HashSet<>();
            } else {
                // the set returned by SharedPreferences must not be modified in place
                hashSet = new HashSet<>(hashSet);
            }
            hashSet.add(Long.toString(destinatonId));
            editor.putStringSet(KEY_SHARED_DEST_ID, hashSet);
            editor.commit();
        }
    }
    /**
     * Returns -1 when no index was ever stored, which isBeforeReaded treats as unread.
     */
    public int getWikiPageIndexByID(long id){
        return sharedPreference.getInt(KEY_WIKI_PAGE_INDEX+String.valueOf(id),-1);
    }
    public void setWikiPageIndexByID(long id,int pageIndex){
        editor.putInt(KEY_WIKI_PAGE_INDEX+String.valueOf(id),pageIndex);
        editor.commit();
    }
    public String getWikiHistoryTextID(long id){
        return sharedPreference.getString(KEY_WIKI_HISTORY_TEXT+String.valueOf(id),null);
    }
    public void setWikiHistoryTextByID(long id,String title){
        editor.putString(KEY_WIKI_HISTORY_TEXT+String.valueOf(id),title);
        editor.commit();
    }

    /**
     * Each scope gets its own key, for example scope 3 is stored under "KEY_SEARCH_HISTORY_3".
     */
    public void setSearchHistoryListByID(long scope, List<String> historyListData) {
        putList(KEY_SEARCH_HISTORY_+String.valueOf(scope), historyListData);
    }

    public List<String> getSearchHistoryListByID(long scope) {
        return getList(KEY_SEARCH_HISTORY_+String.valueOf(scope));
    }

    //Integer->value-string
    public void putListInt(String key, ArrayList<Integer> marray) {
        Integer[] mystringlist = marray.toArray(new Integer[marray.size()]);
        editor.putString(key, TextUtils.join("‚‗‚", mystringlist));
        editor.commit();
    }

    /**
     * A missing key reads as "", which TextUtils.split turns into an empty array and so an empty
     * list. Any piece that is not an integer makes parseInt throw NumberFormatException.
     */
    public ArrayList<Integer> getListInt(String key) {
        String[] mylist = TextUtils.split(sharedPreference.getString(key, ""), "‚‗‚");
        ArrayList<String> gottenlist = new ArrayList<>(Arrays.asList(mylist));
        ArrayList<Integer> gottenlist2 = new ArrayList<>();
        for (int i = 0; i < gottenlist.size(); i++) {
            gottenlist2.add(Integer.parseInt(gottenlist.get(i)));
        }
        return gottenlist2;
    }

    /**
     * Booleans are stored as the strings "true" and "false" through putList.
     */
    public void putListBoolean(String key, ArrayList<Boolean> marray) {
        ArrayList<String> origList = new ArrayList<>();
        for (Boolean b : marray) {
            if (b) {
                origList.add("true");
            } else {
                origList.add("false");
            }
        }
        putList(key, origList);
    }

    /**
     * Only the exact string "true" reads as true; anything else becomes false.
     */
    public ArrayList<Boolean> getListBoolean(String key) {
        ArrayList<String> origList = getList(key);
        ArrayList<Boolean> mBools = new ArrayList<>();
        for (String s : origList) {
            if (s.equals("true")) {
                mBools.add(true);
            } else {
                mBools.add(false);
            }
        }

        return mBools;
    }

    /**
     * Storing null removes the key, after which getList returns an empty list.
     */
    public void putList(String key, List<String> marray) {
        if (marray == null) {
            editor.putString(key, null);
            editor.commit();
        } else {
            String[] mystringlist = marray.toArray(new String[marray.size()]);
            editor.putString(key, TextUtils.join("‚‗‚", mystringlist));
            editor.commit();
        }
    }

    /**
     * The default "" yields an empty list rather than null.
     */
    public ArrayList<String> getList(String key) {
        String[] mylist = TextUtils.split(sharedPreference.getString(key, ""), "‚‗‚");
        return new ArrayList<>(Arrays.asList(mylist));
    }


    /**
     * Reads the same key as getWikiPageIndexByID, so any stored index of 0 or more counts as read.
     */
    public boolean isBeforeReaded(long destinationId) {
        return sharedPreference.getInt(KEY_WIKI_PAGE_INDEX + String.valueOf(destinationId), -1)>=0;
    }

    /**
     * The default 0 makes an app that never requested rates look expired.
     */
    public long getLastRequestCurrencyTime() {
        return sharedPreference.getLong(KEY_CURRENCY_EXCHANGE_REQUEST_TIME, 0);
    }

    public void setLastRequestCurrencyTime(long time) {
        editor.putLong(KEY_CURRENCY_EXCHANGE_REQUEST_TIME, time);
        editor.commit();
    }

    public boolean isLastRequestCurrencyTimeExpired() {
        // 1000 * 3600 * 6 = 21,600,000 ms, which is six hours and fits in an int.
        return System.currentTimeMillis() - getLastRequestCurrencyTime() > 1000 * 3600 * 6;
    }

    /**
     * "same", matched ignoring case, always gives 1, and a code that was never stored also gives
     * 1f.
     */
    public float getExchangeRateByCurrencyCode(String currency) {
        if (!currency.equalsIgnoreCase("same"))
            return sharedPreference.getFloat(KEY_EC_RATE + currency, 1f);
        else
            return 1;
    }

    public void setExchangeRateByCurrencyCode(String currency, float rate) {
        editor.putFloat(KEY_EC_RATE + currency, rate);
        editor.commit();
    }

    /**
     * Clears every key in this preference file, including KEY_EDUCATION_USER, so
     * isNeedEDucationUser returns true again afterwards.
     */
    public void clearAllCache() {
        editor.clear();
        editor.commit();
    }



}
