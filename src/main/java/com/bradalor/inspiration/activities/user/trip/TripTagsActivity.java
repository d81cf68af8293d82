/*
 * Lets the user pick tags for a trip from an editable tag field and a pool of suggestions, and
 * remembers recently used tags. On creation the fragment takes any "tags" passed in its arguments
 * and splits the stored "tags" string on "@@" into localTags. When the view is ready it seeds the
 * editable field with the passed tags and requests server category tags. fillData merges local
 * tags with new server names and shows each as a chip that adds itself to the field when tapped.
 * Confirming stores the chosen tags, topped up with earlier ones, and posts them as Category
 * objects in a TagEvent before finishing.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.event.TagEvent;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.view.EditTagView;
import com.bradalor.inspiration.view.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripTagsActivity extends BaseToolBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("添加标签");
		replaceFragment(TagsFragment.newInstance(getIntent().getExtras()));
	}

	public static class TagsFragment extends BaseFragment {

		public static Fragment newInstance(Bundle bundle) {
			Fragment instance = new TagsFragment();
			instance.setArguments(bundle);
			return instance;
		}

		@Override
		public int getLayoutResId() {
			return R.layout.trip_tags_act;
		}

		private FlowLayout hotView;
		private EditTagView mFlowLayout;
		private View loadingView;
		/**
		 * allTags starts empty and is filled only in fillData: local tags first, then server
		 * names.
		 */
		private List<String> allTags;
		/**
		 * Previously used tags, kept in the order they were stored.
		 */
		private List<String> localTags;
		/**
		 * Stays null when no "tags" argument was given, and is passed to setTags as it is.
		 */
		private List<Category> tags;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			allTags = new ArrayList<String>();
			localTags = new ArrayList<String>();
			if (isContainsKey("tags")) {
				tags = getArguments().getParcelableArrayList("tags");
			}
			String localTag = SharedSqlite.getInstance().getStringValue("tags",
					"");
			// Example: a stored value of "beach@@ food @@" splits into "beach" and " food ", and
			// trimming gives [beach, food]. The default "" splits into one empty string, which is
			// skipped, so localTags stays empty.
			String[] localTagArray = localTag.split("@@");
			for (String tag : localTagArray) {
				tag = tag.trim();
				if (!StringUtil.emptyOrNull(tag)) {
					localTags.add(tag);
				}
			}
			LogUtils.d(String.valueOf(allTags.size()));
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Needed so the confirm menu from onCreateOptionsMenu is shown.
			setHasOptionsMenu(true);
			hotView = (FlowLayout) view.findViewById(R.id.hotView);
			mFlowLayout = (EditTagView) view.findViewById(R.id.edtTags);
			loadingView = view.findViewById(R.id.loadingView);
			mFlowLayout.setTags(tags);
			getData();
		}

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_sure_select,menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.upload:
                    if (mFlowLayout != null
                            && mFlowLayout.getTags().size() > 0) {
                        // Trace: field tags [a,b] reverse to [b,a] and irTimes=2. With localTags
                        // [c,a,d,e,f], c raises irTimes to 3, a is skipped, d gives 4, and e gives
                        // 5, which breaks the loop. The stored list is b,a,c,d,e. If the field
                        // already holds five or more tags, nothing is added.
                        int maxCount = 5;
                        List<String> uploadTags = new ArrayList<String>();
                        uploadTags.addAll(mFlowLayout.getTags());
                        Collections.reverse(uploadTags);
                        // fill up with previously used tags until maxCount is reached
                        if (uploadTags.size() < maxCount) {
                            int irTimes = uploadTags.size();
                            for (String tag : localTags) {
                                if (!uploadTags.contains(tag)) {
                                    uploadTags.add(tag);
                                    irTimes++;
                                }
                                if (irTimes == maxCount) {
                                    break;
                                }
                            }
                        }

                        // Joined with "@@" so that the next onCreate can split it back into
                        // localTags.
                        SharedSqlite.getInstance().addValue("tags",
                                TextUtils.join("@@", uploadTags));
                        // The event carries only the field's tags, in getTags order; the tags
                        // added from history are only stored, not sent.
                        List<Category> current = new ArrayList<Category>();
                        for (String tag : mFlowLayout.getTags()) {
                            Category category = new Category();
                            category.name = tag;
                            current.add(category);
                        }
                        EventBus.getDefault().post(new TagEvent(current));
                        getActivity().finish();
                    } else {
                        ToastUtil.show("请添加标签");
                    }
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

		private void getData() {
			AppClientManager.addToRequestQueue(AppClientManager
					.getTripCategoryTags(
							new ObjectArrayRequest.ObjectArrayListener<Category>() {
								@Override
								public void onResponse(List<Category> response) {
									// The response can arrive after the fragment has left its
									// activity; in that case the views are not touched.
									if (getActivity() == null) {
										return;
									}
									fillData(response);
								}
							},
							new ObjectArrayRequest.ObjectArrayErrorListener<Category>() {
								@Override
								public void onRequestError(
										VolleyError error,
										boolean isCahceData) {
									// On error only the loading view is hidden; fillData is not
									// called, so not even the local tags are shown as chips.
									loadingView.setVisibility(View.GONE);
								}
							}), "getTripCategoryTags");
		}

		private void fillData(List<Category> response) {
			allTags.addAll(localTags);
			for (Category tag : response) {
				// contains() keeps server names that are already local tags from appearing twice.
				if (!allTags.contains(tag.name)) {
					allTags.add(tag.name);
				}
			}
			// Existing chips are cleared first so the pool shows only the tags merged in this
			// call.
			hotView.removeAllViews();
			for (final String tag : allTags) {
				final View mView = FlowLayout.createTagTextView(getActivity(),
						tag);
				hotView.addView(mView);
				mView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chip's label is read back from its tagView, and that text is what
						// goes into the editable field.
						TextView tagText = (TextView) mView
								.findViewById(R.id.tagView);
						mFlowLayout.addTag(tagText.getText().toString());
						// Records an analytics event for each chip tap.
						MobclickAgentUtil.onEvent("add_tag", "click");
					}
				});
			}
			loadingView.setVisibility(View.GONE);
		}

	}

}
