/*
 * Keeps app settings in the default SharedPreferences through an enum singleton. init must run
 * before any other method, since it sets the preferences object and the single shared editor that
 * every method uses; each write commits synchronously. Per-destination values use keys made of a
 * prefix plus the id, for example KEY_WIKI_PAGE_INDEX_42. Lists are stored as one string joined
 * with a fixed delimiter. The shared-destination key can hold either a marked string or a string
 * set, and getSharedDestinationIds reads both.
 */
package com.bradalor.inspiration.activities.manager;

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

	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreference;
	private Context mContext;

	/**
	 * Calling init again replaces the context, preferences and editor. The editor made here is
	 * reused by every later write.
	 */
	public void init(Context context) {
		mContext = context;
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = sharedPreference.edit();
	}

	public static SharedPreferencesManager  getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns true only until the first call stores false: a fresh or cleared preferences file
	 * gives true once, then false on every later call.
	 */
	public boolean isNeedEDucationUser(){
		boolean isNeed = sharedPreference.getBoolean(KEY_EDUCATION_USER, true);
		if (isNeed){
			editor.putBoolean(KEY_EDUCATION_USER,false);
			editor.commit();
		}
		return isNeed;
	}

	/**
	 * KEY_TRANSLATION_HISTORY_INFO
     */
	private static final  String KEY_TRANSLATION_HISTORY_INFO  =  "KEY_TRANSLATION_HISTORY_INFO";

	public static final  String KEY_EDUCATION_USER  =  "KEY_EDUCATION_USER";

	public String  getTranslationHistoryData(){
		String historyString =  sharedPreference.getString(KEY_TRANSLATION_HISTORY_INFO ,"");
		return historyString;
	}

	/**
	 * Uses the same key as the string form. SharedPreferences throws ClassCastException when a key
	 * holds the other type, so only the form last saved can be read back.
	 */
	public Set<String> getTranslationHistorySetData(){
		Set<String>  historyString =  sharedPreference.getStringSet(KEY_TRANSLATION_HISTORY_INFO ,new HashSet<String>());
		return  historyString;
	}


	public void  saveTranslationHistoryData(String data){

		editor.putString(KEY_TRANSLATION_HISTORY_INFO,data);
		editor.commit();
	}

	public void  saveTranslationHistoryData(Set<String> data){

		editor.putStringSet(KEY_TRANSLATION_HISTORY_INFO,data);
		editor.commit();
	}

	public String getSharedDestinationIdsSB(){
		String shareidSBStr  =   sharedPreference.getString(KEY_SHARED_DEST_ID ,"");
		return shareidSBStr;
	}

	/**
	 *  Share过的 目的地 ID
	 */
	public static final  String KEY_SHARED_DEST_ID  =  "KEY_SHARED_DEST_ID";

	public void unlockDetinationID(long destinatonId) {

		if(destinatonId <= 0){
			return;
		}

		String destinationID = "@"+String.valueOf(destinatonId)+"@";

		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append( getSharedDestinationIdsSB());
		boolean isContains = sbBuilder.toString().contains(destinationID );
		if( !(isContains)){
			sbBuilder.append(destinationID).append(";");
			editor.putString(KEY_SHARED_DEST_ID, sbBuilder.toString());
			editor.commit();
		}

	}

	/**
	 * The same key is written as a string by unlockDetinationID, and a stored string is read back
	 * as the ids it lists. Returns an empty set when nothing is stored.
	 */
	public Set<String> getSharedDestinationIds(){
        Set<String> ids = new HashSet<>();
        Object stored = sharedPreference.getAll().get(KEY_SHARED_DEST_ID);
        if (stored instanceof String) {
            for (String item : TextUtils.split((String) stored, ";")) {
                // Stripping the marks turns "@5@;@12@;" into {"5","12"}; empty pieces are skipped.
                String id = item.replace("@", "");
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
            return ids;
        }
        // Reached when the key holds a set written by unlockDetination or is absent; an absent key
        // yields an empty set.
        ids = (HashSet<String>)sharedPreference.getStringSet(KEY_SHARED_DEST_ID ,null );
        if(ids == null){
            ids =  new HashSet<>();
        }
        return ids;
	}
	/**
	 * 解锁目的地ID
	 * @param destinatonId
	 */
	public void unlockDetination(long destinatonId) {
		if(destinatonId <= 0){
			return;
		}
		Set<String> ids = new HashSet<>();
		ids = (HashSet<String>)sharedPreference.getStringSet(KEY_SHARED_DEST_ID ,null);
		if(ids == null){
			ids =  new HashSet<>();
		} else {
			// the set returned by getStringSet must not be modified in place
			ids = new HashSet<>(ids);
		}
		// Example: a stored {"5"} plus id 12 is saved as {"5","12"}. Adding an id already present
		// leaves the set unchanged.
		ids.add(Long.toString(destinatonId));

		editor.putStringSet(KEY_SHARED_DEST_ID, ids);
		editor.commit();
	}

	/*
     WIKI SPUtility
	 */

	/**
	 * 最近一次阅读的WIKI的index
	 */
	public static final  String KEY_WIKI_PAGE_INDEX_  =  "KEY_WIKI_PAGE_INDEX_";


	/**
	 * WIKI 历史标题
	 */
	public static final  String KEY_WIKI_HISTORY_TEXT_  =  "KEY_WIKI_HISTORY_TEXT_";

	/**
	 * Returns -1 when no page index was saved for the destination; isBeforeReaded relies on this.
	 */
	public int getWikiPageIndexByID(long destionationID){

		return  sharedPreference.getInt(KEY_WIKI_PAGE_INDEX_+String.valueOf(destionationID), -1);
	}

	public void setWikiPageIndexByID(long destionationID, int index){

		editor.putInt(KEY_WIKI_PAGE_INDEX_+String.valueOf(destionationID), index);
		editor.commit();
	}

	public String getWikiHistoryTextID(long destionationID){

		return  sharedPreference.getString(KEY_WIKI_HISTORY_TEXT_+String.valueOf(destionationID), null);
	}

	public void setWikiHistoryTextByID(long destionationID, String historyText){

		editor.putString(KEY_WIKI_HISTORY_TEXT_+String.valueOf(destionationID),historyText );
		editor.commit();
	}

	/*
    SearchPage History SPUtility
	 */

	/**
	 * key
	 */
	public static final  String KEY_SEARCH_HISTORY_  =  "KEY_SEARCH_HISTORY_";

	public void setSearchHistoryListByID(long destionationID, List<String> searchlist){

		this.putList(KEY_SEARCH_HISTORY_ + String.valueOf(destionationID), searchlist);
	}

	public List<String> getSearchHistoryListByID(long destionationID){

		return this.getList(KEY_SEARCH_HISTORY_ + String.valueOf(destionationID));
	}

	/**
	 * Stores integers joined by the delimiter; getListInt splits and parses them back in the same
	 * order.
	 */
	public void putListInt(String key, ArrayList<Integer> marray) {
		Integer[] mystringlist = marray.toArray(new Integer[marray.size()]);
		editor.putString(key, TextUtils.join("‚‗‚", mystringlist));
		editor.commit();
	}



	public ArrayList<Integer> getListInt(String key) {
		String[] mylist = TextUtils.split(sharedPreference.getString(key, ""),
				"‚‗‚");
		ArrayList<String> gottenlist = new ArrayList<String>(
				Arrays.asList(mylist));
		ArrayList<Integer> gottenlist2 = new ArrayList<Integer>();

		// An empty or missing value gives an empty list, and any piece that is not an integer
		// throws NumberFormatException.
		for (int i = 0; i < gottenlist.size(); i++)
			gottenlist2.add(Integer.parseInt(gottenlist.get(i)));

		return gottenlist2;
	}

	public void putListBoolean(String key, ArrayList<Boolean> marray) {
		ArrayList<String> origList = new ArrayList<String>();
		for (Boolean b : marray) {
			if (b) {
				origList.add("true");
			} else {
				origList.add("false");
			}

		}
		putList(key, origList);
	}

	public ArrayList<Boolean> getListBoolean(String key){
		ArrayList<String> origList = getList(key);
		ArrayList<Boolean> mBools = new ArrayList<Boolean>();
		for (String s : origList) {
			// Any stored piece other than exactly "true" reads back as false.
			if (s.equals("true")){
				mBools.add(true);
			}else {
				mBools.add(false);
			}
		}
		return  mBools;
	}

	public void putList(String key, List<String> marray) {
		// A null list stores null, which removes the key, so getList later returns an empty list.
		if (marray == null) {
			editor.putString(key, null);
			editor.commit();
		}else {
			String[] mystringlist = marray.toArray(new String[marray.size()]);

			editor.putString(key, TextUtils.join("‚‗‚", mystringlist));
			editor.commit();
		}
	}
	/**
	 * Strings that themselves contain the delimiter come back split into several elements.
	 */
	public ArrayList<String> getList(String key) {
		String[] mylist = TextUtils.split(sharedPreference.getString(key, ""),
				"‚‗‚");
		ArrayList<String> gottenlist = new ArrayList<String>(
				Arrays.asList(mylist));

		return gottenlist;
	}
// 从 保存状态   判断是否 进入过WIKI
	public boolean isBeforeReaded(long destID){
		// True once any index of 0 or more has been saved for the destination.
		return sharedPreference.getInt(KEY_WIKI_PAGE_INDEX_+String.valueOf(destID), -1)>= 0;
	}


	/**
	 * 货币管理
	 */

	public static final  String KEY_CURRENCY_EXCHANGE_REQUEST_TIME  =  "KEY_CURRENCY_EXCHANGE_REQUEST_TIME";

	public long getLastRequestCurrencyTime(){
		return  sharedPreference.getLong(KEY_CURRENCY_EXCHANGE_REQUEST_TIME, 0);
	}

	public void setLastRequestCurrencyTime(long data){
		editor.putLong(KEY_CURRENCY_EXCHANGE_REQUEST_TIME, data);
		editor.commit();
	}

	public boolean isLastRequestCurrencyTimeExpired(){
		long currentTime = System.currentTimeMillis();
		// Expired when more than 6 hours (21,600,000 ms) have passed since the stored time. With
		// nothing stored the time is 0, so the check is true.
		return (currentTime -  getLastRequestCurrencyTime()) > (6 * 60 * 60 * 1000);
	}

	public static final  String KEY_EC_RATE   = "key_ec_";

	public float getExchangeRateByCurrencyCode(String  key){

		// The code "same", in any case, always gives 1. An unknown code also gives 1.0, the
		// default for a missing entry such as key_ec_USD.
		if (!key.equalsIgnoreCase("same")){
			return  sharedPreference.getFloat(KEY_EC_RATE + key, (float)1.0);
		}else {
			return 1;
		}
	}

	public void setExchangeRateByCurrencyCode(String  key, float data){
		editor.putFloat(KEY_EC_RATE + key, data);
		editor.commit();
	}
	/**
	 * 清理所有缓存
	 */
	public void clearAllCache(){
		// Removes every entry in the default preferences file, not only cached data: the education
		// flag, shared destinations, wiki state, histories and rates all go.
		editor.clear();
		editor.commit();
	}
}
