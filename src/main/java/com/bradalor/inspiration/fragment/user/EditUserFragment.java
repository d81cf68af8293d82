/*
 * Lets the user edit their avatar, nickname, gender and email, keeping every edit in the UserModel
 * passed in the arguments until the save. onViewCreated requests a photo upload token ahead of
 * time, fills the views from the model and wires one dialog per field. A picked photo path arrives
 * through a MessageUserPhoto event and is only remembered locally. The public updateUserInfo
 * validates the model, uploads the local photo first when there is one, then calls uploadUserInfo
 * to PUT the whole model as JSON. A successful save posts profile events and finishes the host
 * activity.
 */
package com.bradalor.inspiration.fragment.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.user.EditUserActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.OkHttpClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.MessageProfileUpdate;
import com.bradalor.inspiration.model.event.MessageUserPhoto;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.event.UserHomeUpdate;
import com.bradalor.inspiration.picker.PhotoBucketActivity;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.RegexUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserFragment extends BaseFragment {

    /**
     * Read from the "UserModel" argument; the dialogs and the photo event edit it in place, and
     * uploadUserInfo serializes it as the request body.
     */
    private UserModel mUserModel;
    /**
     * From the "hasBack" argument and false when absent; when false, a successful save also stores
     * the token and user id and posts the login-related events.
     */
    private boolean hasBack;

    private TextView userNameView;
    private TextView genderView;
    private TextView emailView;
    private CircleImageView userImage;
    /**
     * Non-cancelable progress dialog covering the whole save, from the photo upload step to the
     * profile response.
     */
    ProgressDialog mDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_edit_user_layout;
    }

    public static Fragment newInstance(Bundle bundle) {
        EditUserFragment fragment = new EditUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isContainsKey("UserModel")) {
            mUserModel = getArguments().getParcelable("UserModel");
        }
        if (isContainsKey("hasBack")) {
            hasBack = getArguments().getBoolean("hasBack");
        }
        // Registration here is what lets the MessageUserPhoto handler at the bottom receive picked
        // photos.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requested as soon as the view exists so a token is usually stored before the user saves;
        // updateUserInfo requests it again if none is stored.
        getPhotoUploadToken();

        mDialog = new ProgressDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setMessage("正在更新...");

        View userImageLayout = view.findViewById(R.id.userImageLayout);
        View userNameLayout = view.findViewById(R.id.userNameLayout);
        View userGenderLayout = view.findViewById(R.id.genderLayout);
        View userEmailLayout = view.findViewById(R.id.emailLayout);

        userNameView = (TextView) view.findViewById(R.id.userNameView);
        genderView = (TextView) view.findViewById(R.id.genderView);
        emailView = (TextView) view.findViewById(R.id.emailView);

        userImage = (CircleImageView) view.findViewById(R.id.userImage);

        // The picker is started from the activity, not the fragment, so the result is delivered to
        // the activity's onActivityResult with EditUserActivity.REQUEST_CODE_PICK; multi-pick is
        // turned off.
        userImageLayout.setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), PhotoBucketActivity.class);
            intent.putExtra("EXTRA_MEDIA_MULTI_PICK_ENABLE", false);
            getActivity().startActivityForResult(intent, EditUserActivity.REQUEST_CODE_PICK);
        });

        if (mUserModel != null) {
            ImageLoaderUtils.displayPic(mUserModel.photoUrl, userImage);
            userNameView.setText(mUserModel.name);
            String gender = null;
            // Gender code 0 shows the female label and 1 the male one; any other code, such as 2,
            // leaves gender null and the view empty.
            switch (mUserModel.gender) {
                case 0:
                    gender = "女";
                    break;
                case 1:
                    gender = "男";
                    break;
            }
            genderView.setText(gender);
            emailView.setText(mUserModel.email);
        }

        userNameLayout.setOnClickListener((v) -> {
            // Nicknames are limited to 8 characters, and the counter turns the error color past
            // that; this dialog closes on submit even when the input is rejected.
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("昵称")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(0, 8, ContextCompat.getColor(getActivity(), R.color.error_color))
                    .input("昵称", userNameView.getText().toString(), new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // Blankness is tested on the trimmed text, but the untrimmed text is
                            // stored: "  Ann " passes and is saved with its spaces.
                            if (!StringUtil.isEmpty(input.toString().trim())) {
                                mUserModel.name = input.toString();
                                userNameView.setText(input.toString());
                            } else {
                                ToastUtil.show("昵称不能为空");
                            }
                        }
                    }).build();
            dialog.show();
        });

        userGenderLayout.setOnClickListener((v) -> {
            new MaterialDialog.Builder(getActivity())
                    .title("性别")
                    .items(R.array.genders)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (mUserModel != null) {
                                mUserModel.gender = which;
                                updateUserGender();
                            }
                            return true;
                        }
                    })
                    .positiveText("选择")
                    .show();
        });

        userEmailLayout.setOnClickListener((v) -> {
            // autoDismiss(false) keeps the dialog open after an invalid address so it can be
            // corrected; only the valid branch, which needs a non-empty string that passes
            // RegexUtils.isEmail, dismisses it.
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("邮箱")
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .autoDismiss(false)
                    .input("邮箱", emailView.getText().toString(), new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (!StringUtil.isEmpty(input.toString()) && RegexUtils.isEmail(input.toString())) {
                                mUserModel.email = input.toString();
                                emailView.setText(input.toString());
                                dialog.dismiss();
                            } else {
                                ToastUtil.show("邮箱格式不正确");
                            }
                        }
                    }).build();
            dialog.show();
        });
    }

    /**
     * Caches the token through SharedSqliteUtils, with the request tagged by its path. A failed
     * request stores an empty token; a response without a "token" field leaves the stored value as
     * it was.
     */
    public synchronized void getPhotoUploadToken(){
        AppClientManager.addToRequestQueue(AppClientManager.getRequest("qiniu.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SharedSqliteUtils.addUploadToken(response.getString("token"));
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SharedSqliteUtils.addUploadToken("");
            }
        }), "qiniu.json");
    }

    /**
     * Any code other than 1 gets the female label, so after picking index 0 or 1 the label matches
     * the stored code.
     */
    private void updateUserGender(){
        if(mUserModel != null) {
            genderView.setText(mUserModel.gender == 1 ? "男" : "女");
        }
    }

    /**
     * Only records the path in localPhotoUrl and previews it; the file itself is uploaded later by
     * updateUserInfo. Does nothing when no model was passed.
     */
    public void reloadUserimage(String path) {
        if(mUserModel != null) {
            mUserModel.localPhotoUrl = path;
            ImageLoaderUtils.displayPic(path, userImage);
        }
    }

    /**
     * 上传用户信息
     */
    public void updateUserInfo() {
        // Checks run in order: an empty name blocks the save first, then gender code 2 is treated
        // as not yet chosen.
        if (StringUtil.emptyOrNull(mUserModel.name)) {
            ToastUtil.show("请填写昵称");
        } else if (mUserModel.gender == 2) {
            ToastUtil.show("请选择性别");
        } else {
            // The dialog is later dismissed by the missing-token branch, the upload error
            // callback, or uploadUserInfo's response callbacks.
            mDialog.show();
            if (!StringUtil.isEmpty(mUserModel.localPhotoUrl)){
                String token = SharedSqliteUtils.getUploadToken();
                // Without a stored token the save stops: a new token is requested for the next
                // attempt and an avatar failure is shown, so the user has to save again.
                if(StringUtil.emptyOrNull(token)){
                    getPhotoUploadToken();
                    mDialog.dismiss();
                    ToastUtil.show("头像上传失败");
                } else {
                    final File file = new File(mUserModel.localPhotoUrl);
                    // The image goes as multipart field "file" with the token and two x:
                    // parameters carrying "User" and the user id; the call is tagged "upload" plus
                    // the id, e.g. "upload42" for id 42.
                    OkHttpClientManager.getUploadDelegate().postAsyn("https://upload.qiniu.com", "file", file, new OkHttpClientManager.Param[]{
                                    new OkHttpClientManager.Param("token", SharedSqliteUtils.getUploadToken()),
                                    new OkHttpClientManager.Param("x:magic_type", "User"),
                                    new OkHttpClientManager.Param("x:magic_id", String.valueOf(mUserModel.id))
                            }, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    ToastUtil.show("头像上传失败");
                                    mDialog.dismiss();
                                    MobclickAgentUtil.onEvent("update_user_backgroundimage");
                                }

                                @Override
                                public void onResponse(String response) {
                                    // The profile PUT is chained after a successful photo upload,
                                    // so a failed upload also leaves the text edits unsaved.
                                    uploadUserInfo();
                                    MobclickAgentUtil.onEvent("modify_user_image");
                                }
                            },
                            "upload" + String.valueOf(mUserModel.id));
                }
            } else {
                uploadUserInfo();
            }
        }
    }

    /**
     * Sends the whole model, converted by Gson and re-parsed into a JSONObject, as the PUT body to
     * i/profiles.json under the tag "updateUserInfo".
     */
    private void uploadUserInfo() {

        JSONObject obj = null;
        try {
            String json = GsonHelper.getGsonInstance().toJson(mUserModel);
            obj = new JSONObject(json);

            AppClientManager.addToRequestQueue(AppClientManager.doRequest(com.android.volley.Request.Method.PUT, "i/profiles.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The needCompleteInfo flag is cleared on every successful save, whatever
                    // hasBack is.
                    SharedSqlite.getInstance().addValue("needCompleteInfo", false);
                    // Without hasBack, the saved profile's encrypted token and id are stored, and
                    // trip list, user home and login-state listeners are told to update.
                    if (!hasBack) {
                        SharedSqliteUtils.addEncryptedToken(mUserModel.encrypted_token);
                        SharedSqliteUtils.addCYUserId(mUserModel.id);
                        EventBus.getDefault().post(new TripListUpdate());
                        EventBus.getDefault().post(new UserHomeUpdate());
                        EventBus.getDefault().post(new LoginStateChanged());
                    }
                    EventBus.getDefault().post(new MessageProfileUpdate(""));

                    mDialog.dismiss();
                    // The response can arrive after the fragment has been detached, when
                    // getActivity returns null.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.show("更新出错");
                    mDialog.dismiss();
                }
            }), "updateUserInfo");
        } catch (JSONException e) {
            // If the model cannot be re-parsed as JSON, no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * EventBus handler for a picked photo; its message is the local file path that updateUserInfo
     * later opens as a File.
     */
    public void onEvent(MessageUserPhoto mobj){
        reloadUserimage(mobj.message);
    }
}
