/*
 * Supplies the rows of a list that mixes two kinds of AlbumContent: entries carrying a
 * user_activity are shown with a TripViewHolder, and all others with an inflated album layout.
 * getView picks the layout through getItemViewType and fills it. For activity rows, displayText
 * decides whether the description is collapsed. Clicks on the activity row's tool views come back
 * through onClick, which routes them to handlers that read the UserActivityModel from the clicked
 * view's tag. Like, favorite and follow changes update the model and the views first and send the
 * request afterwards, reverting in the error listener. The sets expandIds and followsIds carry
 * expand and follow state across view recycling and notifyDataSetChanged calls.
 */
package com.bradalor.inspiration.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.comment.CommentActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.AlbumContent;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.TripCollectStateUpdate;
import com.bradalor.inspiration.model.event.TripLikeStateUpdate;
import com.bradalor.inspiration.model.event.TripStatusUpdate;
import com.bradalor.inspiration.model.event.UserProfileUpdate;
import com.bradalor.inspiration.ui.TripViewHolder;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.movement.BackgroundLinkMovementMethod;
import com.bradalor.inspiration.view.BottomToolItem;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;
import com.bradalor.inspiration.view.textview.RichTextView;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every activity-row tool view and as the link listener for the
 * description text, so a single instance handles the clicks of all rows.
 */
public class AlbumContentListAdapter extends AbstractListAdapter<AlbumContent> implements View.OnClickListener, RichTextView.TextLinkClickListener{

	/**
	 * These two values are the view type ids returned by getItemViewType; they must stay within 0
	 * to getViewTypeCount()-1.
	 */
	public static final int ITEM_USER_ACTIVITY = 0;
	public static final int ITEM_ALBUM = 1 ;
	
	/**
	 * Item ids for the popup menu built in onMoreItemClick, compared in its switch.
	 */
	public static final int user_home_more_share = 1;
	public static final int user_home_more_recommend = 2;
	public static final int user_home_more_view_card = 3;
	public static final int user_home_more_edit = 4;
	public static final int user_home_more_delete = 5;
	
	/**
	 * Starts false and has no setter in this class, so the edit and delete menu entries only
	 * appear if something else changes it.
	 */
	private boolean editable = false;
	
	
	/**
	 * Ids of activities whose description is shown in full; an id stays in the set once added, so
	 * the row stays expanded after recycling.
	 */
	public HashSet<Long> expandIds = new HashSet<Long>();
	/**
	 * User ids treated as already followed; getView hides the follow prompt for these users in
	 * every row.
	 */
	public HashSet<Long> followsIds = new HashSet<Long>();
	
	/**
	 * Field initializers run after super(context, content) returns, so mContext is already the
	 * adapter's context when this and the next width are computed.
	 */
	public int screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
	/**
	 * Width available to the description text: the screen width minus the default middle padding
	 * on both sides. displayText measures line counts against it.
	 */
	private int descViewMaxWidth = screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.default_middle_padding)*2;
	
	
	public AlbumContentListAdapter(Context context, List<AlbumContent> content) {
		super(context, content);
	}
	@Override
	public int getViewTypeCount() {
		// Matches the two ids ITEM_USER_ACTIVITY and ITEM_ALBUM, so the list recycles each layout
		// only into rows of the same kind.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		AlbumContent item = getItem(position);
		// The row kind depends only on whether user_activity is present, the same test getView
		// uses to choose the holder.
		return item.user_activity !=null ? ITEM_USER_ACTIVITY:ITEM_ALBUM;
	}
	
	/**
	 * An empty set is ignored, which saves a needless redraw; otherwise every row is rebound so
	 * the follow prompts disappear.
	 */
	public void addFollowsIds(HashSet<Long> set){
		if(set.size()!=0){
			followsIds.addAll(set);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlbumContent item = getItem(position);
		int type = getItemViewType(position);
		
		
		if(type== ITEM_USER_ACTIVITY){
			final TripViewHolder mTripViewHolder;
			// Listeners are attached only when the holder is first created; the adapter itself
			// handles them, and the row data reaches it through view tags.
			if (convertView == null) {
				mTripViewHolder = new TripViewHolder(mContext);
				mTripViewHolder.setNeedShowTripHeaderView(true);
				convertView = mTripViewHolder;
				convertView.setTag(mTripViewHolder);
				
				mTripViewHolder.followInfoView.setOnClickListener(this);
				mTripViewHolder.featuredInfoView.setOnClickListener(this);
				mTripViewHolder.userImageView.setOnClickListener(this);
				mTripViewHolder.inspirationTitleView.setOnClickListener(this);
				mTripViewHolder.favToolItem.setOnClickListener(this);
				mTripViewHolder.commentToolItem.setOnClickListener(this);
				mTripViewHolder.moreToolItem.setOnClickListener(this);
				mTripViewHolder.likeToolItem.setOnClickListener(this);
			} else {
				mTripViewHolder = (TripViewHolder) convertView.getTag();
			
			}
			final UserActivityModel activityModel = item.user_activity;
			if(activityModel!=null){
				boolean isFollowed = followsIds.contains(activityModel.user.id);
				// The logged-in user's own activity counts as followed, so no follow prompt is
				// shown for oneself.
				if(MyApplication.getInstance().isMatchLoginUser(activityModel.user.id)){
					isFollowed = true;
				}
				mTripViewHolder.featuredInfoView.setVisibility(View.GONE);
				if (!isFollowed) {
					String gender = "";
					// Gender 0 and 1 pick the pronoun for the follow prompt, and any other value
					// uses the neutral one.
					switch (activityModel.user.gender) {
					case 0:
						gender = "她";
						break;
					case 1:
						gender = "他";
						break;
					default:
						gender = "TA";
						break;
					}
					
					mTripViewHolder.followInfoView.setText(String.format("关注%s", gender));
					mTripViewHolder.followInfoView.setVisibility(View.VISIBLE);
				} else {
					mTripViewHolder.followInfoView.setVisibility(View.GONE);
				}
				
				mTripViewHolder.configUserActivity(activityModel);

				
				//文字部分的配置
				displayText(activityModel,mTripViewHolder);
				
				// onMoreItemClick and onFollowedViewClick read the model back from these tags when
				// clicked.
				mTripViewHolder.moreToolItem.setTag(activityModel);
				mTripViewHolder.followInfoView.setTag(activityModel);
			}
		}else {
			AlbumViewHolder albumViewHolder;
			if (convertView == null) {
				albumViewHolder = new AlbumViewHolder();
				// The album layout is inflated without a parent, and the found views are cached in
				// the holder so recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.album_item_act,
						null);
				albumViewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				albumViewHolder.item_desc = (TextView) convertView.findViewById(R.id.item_desc);
				albumViewHolder.viewMoreTv = (TextView) convertView.findViewById(R.id.viewMoreTv);
				albumViewHolder.ratioImageView = (RatioProgressAbleImageView) convertView.findViewById(R.id.ratioImageView);
				albumViewHolder.viewMore = convertView.findViewById(R.id.viewMore);
				convertView.setTag(albumViewHolder);
			} else {
				albumViewHolder = (AlbumViewHolder) convertView.getTag();
			}
			
			// An empty title hides the view; the else branch makes it visible again because a
			// recycled row may have hidden it.
			if (!StringUtil.isNotEmpty(item.title)) {
				albumViewHolder.item_title.setVisibility(View.GONE);
			}else {
				albumViewHolder.item_title.setText(item.title);
				albumViewHolder.item_title.setVisibility(View.VISIBLE);
			}
			
			if (StringUtil.isNotEmpty(item.description)) {
				// Prepares the text for HTML parsing: carriage returns are dropped, newlines
				// become <br>, and each #topic# is wrapped in bold before all '#' are removed. For
				// example "a\n#trip# b" ends up as "a", a line break, a bold "trip", then " b".
				Spanned spanned = Html.fromHtml(item.description.replaceAll("\r", "").replaceAll("\n", "<br>").replaceAll("#[^#]+#", "<b>$0</b>").replace("#", ""));
				// Sets a movement method so the links added below react to taps.
				albumViewHolder.item_desc.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
				albumViewHolder.item_desc.setText(spanned);
				// Each URLSpan produced by the HTML parse gets a ClickableURLSpan and a link
				// colour over the same range. The original URLSpan is left in place.
				if (spanned instanceof Spannable) {
					int end = spanned.length();
					Spannable sp = (Spannable) spanned;
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					for (URLSpan uri : urls) {
						int start = sp.getSpanStart(uri);
						int spl = sp.getSpanEnd(uri);
						// The span keeps the visible text of the link as its name, cut from the
						// same start and end offsets.
						sp.setSpan(new ClickableURLSpan(uri.getURL(), spanned.subSequence(start, spl).toString()), start, spl, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_link)), start, spl, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					// Linkify also turns plain email addresses and web addresses in the text into
					// links. Its boolean result only reports whether any link was found and does
					// not change what happens next.
					if(Linkify.addLinks(sp, Linkify.EMAIL_ADDRESSES|Linkify.WEB_URLS)){
						
					}
					// Set the text again so the TextView picks up the spans added after the first
					// setText.
					albumViewHolder.item_desc.setText(sp);
				}
				albumViewHolder.item_desc.setVisibility(View.VISIBLE);
			}else{
				albumViewHolder.item_desc.setVisibility(View.GONE);
			}
			
			
			// Without a photo the image view is hidden so a recycled row does not show the
			// previous picture.
			if(item.photo!=null){
				albumViewHolder.ratioImageView.setVisibility(View.VISIBLE);
				final Photo photo = item.photo; 
				albumViewHolder.ratioImageView.setWHRatio(photo.getRatio());
				// Requests an image sized to the screen width, with 0 for the height. The aspect
				// ratio set just above lets the view size itself before the image loads.
				ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(photo.url, screenWidth,0), albumViewHolder.ratioImageView);
				albumViewHolder.ratioImageView.setTag(item);
				// A tap opens the image viewer with a list holding only this photo, starting at
				// index 0.
				albumViewHolder.ratioImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<Photo> photos = new ArrayList<Photo>();
						photos.add(photo);
						ActivityController.openImageViewActivity(mContext, photos, 0);
					}
				});
			}else{
				albumViewHolder.ratioImageView.setVisibility(View.GONE);
			}
			
			// The "view more" area is shown only when entry_text has content, and its listener is
			// set only in that case.
			boolean hasEntry = !StringUtil.emptyOrNull(item.entry_text);
			albumViewHolder.viewMore.setVisibility(hasEntry ? View.VISIBLE:View.GONE);
			if(hasEntry){
				albumViewHolder.viewMoreTv.setText(item.entry_text);
				albumViewHolder.viewMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// target_type "URL" opens item.url in the web view. "ActivityCategory"
						// opens the trip list for the category in target_id, and any other type
						// does nothing.
						if(item.target_type.equalsIgnoreCase("URL")){
							ActivityController.openWebView(mContext, item.url);
						}else if(item.target_type.equalsIgnoreCase("ActivityCategory")){
							if(!StringUtil.emptyOrNull(item.target_id)){
								// target_id must hold a decimal long; Long.parseLong throws
								// NumberFormatException on anything else.
								long cId = Long.parseLong(item.target_id);
								ActivityController.openTripListActivityByCategoryId(mContext, cId, item.title, true);
							}
						}
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Resets the description, more and title views to hidden first, because the holder may come
	 * from another row, then shows what this activity needs.
	 */
	public void displayText(final UserActivityModel activityModel,final TripViewHolder viewHolder) {
		//初始化显示情况
		viewHolder.tripDescView.setVisibility(View.GONE);
		viewHolder.moreTripDescView.setVisibility(View.GONE);
		viewHolder.inspirationTitleView.setVisibility(View.GONE);

		// isExpand ends up true when the full text will be visible, and it decides both the more
		// button and the title view at the end.
		boolean isExpand = expandIds.contains(activityModel.id);
		if (!StringUtil.isEmpty(activityModel.desc)) {
			
			viewHolder.tripDescView.setText(null);
			// Clearing the text and movement method before setting it again drops any link state
			// left from the recycled row.
			viewHolder.tripDescView.setMovementMethod(null);
			viewHolder.tripDescView.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
			
			// Lays out the raw description at descViewMaxWidth with the view's own paint to count
			// lines before the view is drawn.
			StaticLayout myStaticLayout = new StaticLayout(activityModel.desc,viewHolder.tripDescView.getPaint(),descViewMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			viewHolder.tripDescView.setMaxLines(Integer.MAX_VALUE);
			// Collapsing happens only above 11 lines and then shows 6, so a 15-line text displays
			// 6 lines plus the more button, while an 8-line text is shown whole.
			if(myStaticLayout.getLineCount()>11 && !isExpand){
				viewHolder.tripDescView.setMaxLines(6);
			}else{
				// Short texts are stored as expanded, so they are never collapsed on a later bind.
				expandIds.add(activityModel.id);
				isExpand = true;
			}
			viewHolder.tripDescView.gatherLinksForText(activityModel.desc);
			viewHolder.moreTripDescView.setVisibility(isExpand?View.GONE:View.VISIBLE);
			// Expanding on tap records the id, so the text stays expanded when the row is rebound,
			// and it shows the title view if the activity has more trips.
			viewHolder.moreTripDescView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgentUtil.onEvent("clicked_expand_button");
					expandIds.add(activityModel.id);
					viewHolder.inspirationTitleView.setVisibility(activityModel.hasMoreTrips()?View.VISIBLE:View.GONE);
					viewHolder.moreTripDescView.setVisibility(View.GONE);
					viewHolder.tripDescView.setMaxLines(Integer.MAX_VALUE);
				}
			});
			viewHolder.tripDescView.setVisibility(View.VISIBLE);
			viewHolder.tripDescView.setOnTextLinkClickListener(this);
		}else{
			isExpand = true;
		}
		
		// A long press shows a menu, and picking any of its items copies the whole description to
		// the clipboard.
		viewHolder.tripDescView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new MaterialDialog.Builder(mContext).items(R.array.menu_tool).itemsCallback(new MaterialDialog.ListCallback() {

                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(activityModel.desc);
                    }
                }).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// The title view appears only when the text is fully visible (or empty) and the activity
		// has more trips.
		boolean isNeedShowTvCardDetailView = (isExpand && activityModel.hasMoreTrips());
		viewHolder.inspirationTitleView.setVisibility(isNeedShowTvCardDetailView ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Returns without action when there is no item or no context, otherwise it opens the
	 * activity's photos at the given index.
	 */
	public void openImageView(UserActivityModel item, int position) {
		if (item == null || mContext == null)
			return;

		MobclickAgentUtil.onEvent("clicked_photo");
		ActivityController.openImageViewActivity(mContext, item.photos, position);
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id. The item_like view runs the favorites request and the item_fav
		// view runs the likes request.
		switch (v.getId()) {
		case R.id.item_like:
			onLikeButtonClick(v);
			break;
		case R.id.item_fav:
			onFavItemClick(v);
			break;
		case R.id.item_comment:
			onCommentItemClick(v);
			break;
		case R.id.profile_image:
			onUserViewClick(v);
			break;
		case R.id.tv_card_detail:
			onCardDetailViewClick(v);
			break;
		case R.id.followed:
			onFollowedViewClick(v);
			break;
		case R.id.item_more:
			onMoreItemClick(v);
			break;
		case R.id.featuredInfo:
			onFeaturedViewClick(v);
			break;
		}
	}
	
	public void onUserViewClick(View v){
		// Relies on the view's tag being a UserActivityModel; an untagged view does nothing.
		UserActivityModel item = (UserActivityModel) v.getTag();
		if (item != null) {
			MobclickAgentUtil.onEvent("click_user");
			ActivityController.openPeopleActivity(mContext, item.user.id);
		}
	}
	
	/**
     * 点赞按钮
     */
	private void onLikeButtonClick(final View v) {
		// Stops here when checkAuthorization returns false.
		if(!ActivityController.checkAuthorization(mContext)) return;
		final UserActivityModel item = (UserActivityModel) v.getTag();
		if (item != null) {
			// The state before the click is kept so the error listener can restore it.
			final boolean favorited = item.current_user_favorited;
			try {
				JSONObject params = new JSONObject();
				params.put("target_id", item.id);
				params.put("target_type", "UserActivity");
				params.put("favor_type", favorited ? "unfavor" : "favor");
				// The UI and the model flip first, before the request is sent.
				updateFavItem((BottomToolItem) v, item, !favorited);
				JSONRequest request = AppClientManager.postRequest(
						"favorites.json", params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Undoes the optimistic change by applying the previous state,
								// which also reverses the count change.
								updateFavItem((BottomToolItem) v, item, favorited);
							}
						});
				// The request is queued with a tag built from the activity id.
				AppClientManager.addToRequestQueue(request,
						"favorites" + item.id);
				MobclickAgentUtil.onEvent("clicked_fav");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onFollowedViewClick(View v){
		// No request or UI change happens while the network is unavailable.
		if (!NetWorkManager.isNetworkValid(mContext)) {
			ToastUtil.show(R.string.network_error);
			return;
		}
		
		if(!ActivityController.checkAuthorization(mContext)) return;
	
		final UserActivityModel item = (UserActivityModel) v.getTag();
		if (item !=null) {
			
			try {
				JSONObject jsonObject = new JSONObject();
				// Records whether the user was already followed so a failed request can restore
				// that state.
				final boolean isFollowed = followsIds.contains(item.user.id);
				jsonObject.put("user_id", String.valueOf(item.user.id));
				// Always sends a follow request; this handler never unfollows.
				jsonObject.put("follow_type", "follow");
				
				final TextView followedTextView = (TextView) v;
				// Marks the user as followed right away, which hides the prompt and redraws every
				// row.
				updateFollowView(followedTextView,item,true);
				JSONRequest request = AppClientManager.postRequest("follows.json", jsonObject, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						ToastUtil.show("关注成功！");
						MobclickAgentUtil.onEvent("follow_by_recommend");
						EventBus.getDefault().post(new UserProfileUpdate());
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.d("follows.json---error"+error.getMessage());
						updateFollowView(followedTextView,item,isFollowed);
					}
				});
				AppClientManager.addToRequestQueue(request);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 添加关注ID
	 */
	public void addFollowIds(long id){
		// Updates to the followed set synchronize on the set itself.
		synchronized (followsIds) {
			followsIds.add(id);
		}
	}
	
	/**
	 * 移除关注ID
	 */
	public void removeFollowsIds(long id){
		synchronized (followsIds) {
			followsIds.remove(id);
		}
	}
	
	/**
	 * 更新关注View
	 */
	public void updateFollowView(TextView followView,UserActivityModel item,boolean isFollowed){
		// Keeps followsIds in step with the shown state, then redraws every row so all rows of the
		// same user agree.
		if(followView == null || item == null)return;
		if(isFollowed){
			addFollowIds(item.user.id);
		}else {		
			removeFollowsIds(item.user.id);
		}
		if(isFollowed){
			followView.setVisibility(View.GONE);
		}else{
			// In this prompt a gender of 1 picks one pronoun and every other value picks the
			// other, unlike getView, which uses three cases.
			followView.setText(String.format("关注%s", item.user.gender == 1?"他":"她"));
			followView.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}
	
	
	public void onFeaturedViewClick(View v){
	}
	
	public void onCardDetailViewClick(View v) {
		UserActivityModel item = (UserActivityModel) v.getTag();
		if (item != null) {
			MobclickAgent.onEvent(MyApplication.getInstance(), "click_inspiration_in_activity");
			ActivityController.openCardDetailActivity(mContext, item.inspiration_activity_id);
		}
	}
	
	public void onImaegViewClick(View v,int index) {
		UserActivityModel item = (UserActivityModel) v.getTag();
		if (item != null) {
			openImageView(item, index);
		}
	}
	
	
	public void onMoreItemClick(View v){
		final UserActivityModel activityModel = (UserActivityModel) v.getTag();
		// The menu depends on the owner: the logged-in user's own activity offers edit and delete
		// only when editable is set, and other users' activities offer recommend.
		boolean isMatchUser = MyApplication.getInstance().isMatchLoginUser(activityModel.user.id);
		PopupMenu popupMenu = new PopupMenu(mContext, v);
		popupMenu.getMenu().add(10, user_home_more_share, 10, "分享");
		if(isMatchUser && isEditable()){
			popupMenu.getMenu().add(10, user_home_more_edit, 10, "修改");
			popupMenu.getMenu().add(10, user_home_more_delete, 10, "删除");
		}else if(!isMatchUser){
			popupMenu.getMenu().add(10, user_home_more_recommend, 10, "推荐给粉丝");
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Recommend needs authorization and reports success with a toast. Share and edit
				// open their screens with this activity.
				switch (item.getItemId()) {
					case user_home_more_recommend:{
						if (!ActivityController.checkAuthorization(mContext)) {
							return false;
						}
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("target_type", "UserActivity");
							jsonObject.put("target_id", activityModel.id);
							AppClientManager.addToRequestQueue(AppClientManager.postRequest("recommends.json", jsonObject, new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(JSONObject response) {
									ToastUtil.show("推荐成功");
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									LogUtils.d("user_home_more_recommend--error--"+error.getMessage());
								}
							}),"user_home_more_recommend");
						}catch(JSONException e){
							e.printStackTrace();
						}
					}break;
					case user_home_more_view_card:{
						ActivityController.openCardDetailActivity(mContext, activityModel.inspiration_activity_id);
					}break;
					case user_home_more_share:{
						MobclickAgentUtil.onEvent("share_activity_from", "more_buttom");
						ActivityController.openTripShareActivity(mContext, activityModel);
					}break;
					case user_home_more_edit:{
						MobclickAgentUtil.onEvent("modify_activity");
						// Sets fromView before opening the create screen with this model.
						activityModel.fromView = "编辑";
						ActivityController.openCreateTripActivity(mContext, activityModel);
					}break;
				}
				// Returns false for every item, whichever branch ran.
				return false;
			}
		});

		popupMenu.show();
		
	}
	
	public void onCommentItemClick(View v) {
		if(!ActivityController.checkAuthorization(mContext)) return;
		UserActivityModel item = (UserActivityModel) v.getTag();
		if (item != null) {
			//执行评论动作
			Intent intent = new Intent(mContext, CommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("comment_type", "UserActivity");
			bundle.putLong("comment_id", item.id);
			bundle.putLong("fromuserId", item.user.id);      //目标文章的用户ID
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
	public void onFavItemClick(final View v) {
		if (!NetWorkManager.isNetworkValid(mContext)) {
			ToastUtil.show(R.string.network_error);
			return;
		}
		
		if(!ActivityController.checkAuthorization(mContext)) return;
		
		final UserActivityModel item = (UserActivityModel) v.getTag();
		if (item != null) {

			try {
				// The liked state is captured before the change so the error listener can put it
				// back.
				final boolean isLiked = item.current_user_liked;
				JSONObject params = new JSONObject();
				params.put("likeable_id", item.id);
				params.put("likeable_type", "UserActivity");
				params.put("vote_type", isLiked?"down":"up");
				// Like state and count change in the UI before the request; an error restores the
				// previous state.
				updateLikeItem((BottomToolItem)v,item, !isLiked);
				JSONRequest request = AppClientManager.postRequest("likes.json", params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						updateLikeItem((BottomToolItem)v,item, isLiked);
					}
				});
				// JSONException is swallowed here with no logging.
				AppClientManager.addToRequestQueue(request, "commitFavorites" + item.id);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * The count moves by exactly one in the direction of the new state, so flipping and then
	 * reverting leaves it unchanged. Two events tell other screens about the new state.
	 */
	public void updateLikeItem(BottomToolItem itemView,UserActivityModel item,boolean isLiked){
		if(item!=null && itemView!=null){
			item.current_user_liked = isLiked;
			if (isLiked) {
				item.likesCount+=1;
			} else{
				item.likesCount-=1;
			}
			itemView.setIconImageRes(isLiked?R.drawable.icon_like_highlight:R.drawable.icon_like_normal);
			itemView.setText(String.valueOf(item.likesCount));
			EventBus.getDefault().post(new TripStatusUpdate(item.id));
			EventBus.getDefault().post(new TripLikeStateUpdate(item.id, isLiked));
		}
	}
	
	
	/**
	 * Same as updateLikeItem, but for the favorite flag and favorites_count.
	 */
	public void updateFavItem(BottomToolItem itemView,UserActivityModel item,boolean isLiked){
		if(item!=null && itemView!=null){
			item.current_user_favorited = isLiked;
			if (isLiked) {
				item.favorites_count+=1;
			} else
				item.favorites_count-=1;
			
			itemView.setIconImageRes(isLiked?R.drawable.icon_fav_highlight:R.drawable.icon_fav_normal);
			itemView.setCount(item.favorites_count);
			EventBus.getDefault().post(new TripStatusUpdate(item.id));
			EventBus.getDefault().post(new TripCollectStateUpdate(item.id, isLiked));
		}
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * Holds the album row's views so a recycled row can be rebound without searching the layout
	 * again.
	 */
	static class AlbumViewHolder{
		//数据的显示部分
		public TextView item_title;
		public TextView item_desc;
		public RatioProgressAbleImageView ratioImageView;
		public TextView viewMoreTv;
		public View viewMore;
	}
	
	@Override
	public void onTextLinkClick(View textView, String clickedString, int type) {
		switch (type) {
		case RichTextView.TAG_HTTP:
			ActivityController.openWebView(mContext, clickedString);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Link span for URLs found in album descriptions; a tap opens the URL with an ACTION_VIEW
	 * intent.
	 */
	private class ClickableURLSpan extends ClickableSpan{
		private String mUrl;
		private String name;
		
		public ClickableURLSpan(String mUrl, String name) {
			super();
			this.mUrl = mUrl;
			this.name = name;
		}

		@Override
		public void onClick(View view) {	
			try {
				if(!StringUtils.isEmpty(mUrl)){
					if(mUrl.lastIndexOf("=")>0){
						mUrl = mUrl.substring(mUrl.lastIndexOf("=")+1);
					}
				}
				Uri uri = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Only the colour is set, so the link draws in the link colour without the underline
			// the base span would add.
			ds.setColor(mContext.getResources().getColor(R.color.font_link));
		}
	}


}
