/*
 * Lets the signed-in user edit avatar, nickname, gender, birthday and signature, then sends only
 * the fields that differ from the cached member. onInitData takes the member from CurrentData, and
 * onInitView copies it into the views and into genderValue and birthdayMillis. The pickers update
 * those fields as the user chooses. On save, collectChangedFields compares the form with the
 * member, and ProfileUpdateTask posts the resulting map. When an avatar upload is pending,
 * uploadAvatar uploads first and sends the update itself. Both paths use createUpdateResponse,
 * which on success writes the returned member back to CurrentData and closes with RESULT_OK.
 */
package com.zendemex.doctor.ui.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.RequestActuator;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalUploadTask;
import com.dubmic.basic.http.internal.ResultSubscribe;
import com.dubmic.basic.http.oss.OssBean;
import com.dubmic.basic.utils.TimeUtils;
import com.dubmic.basic.view.UIToast;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.dialog.UIDatePickerDialog;
import com.zendemex.base.view.dialog.UIAlertController;
import com.zendemex.doctor.R;
import com.zendemex.doctor.base.IActivity;

import app.consult.dialog.LoadingDialog;
import com.zendemex.base.util.StringUtil;
import com.zendemex.base.view.dialog.StyledText;
import app.card.factory.AvatarPicker;
import common.app.module.profile.ProfileUpdateTask;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditUserInfoActivity extends IActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_FOUR = 4;
    public static final int REQUEST_CODE_THREE = 3;
    public static final int PERMISSION_REQUEST_CODE5 = 5;

    public RelativeLayout avatarItem;
    public SimpleDraweeView avatarView;
    public AvatarPicker avatarPicker;
    public MemberBean member;
    public EditText nicknameEdit;
    /**
     * When true, save uploads avatarUri before the profile update.
     */
    public boolean avatarPending;
    public Uri avatarUri;
    /**
     * Upload link of the new avatar. It stays null until uploadAvatar receives one, so until then
     * collectChangedFields leaves the avatar out.
     */
    public String avatarUrl;
    /**
     * Created only by the avatar upload path and set back to null whenever it is dismissed, so the
     * next upload builds a fresh one.
     */
    public LoadingDialog loadingDialog2;
    public TextView genderText;
    public TextView birthdayText;
    public TextView signatureText;
    /**
     * Birthday in epoch milliseconds; 0 makes the picker open on January 1 of the current year.
     */
    public long birthdayMillis;
    /**
     * Sex code: 1 for the male label, 2 for the female label and 0 for unknown, matching
     * onInitView and showGenderPicker.
     */
    public int genderValue;


    /**
     * Opens the birthday picker. For current year Y the lower bound is Y - (Y - 2000 + 50), which
     * works out to 1950 in every year, so the range runs from 1950 to Y.
     */
    private void closeChatHintView() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int calendarYear = calendar.get(Calendar.YEAR);
        int year = calendarYear - (calendarYear - 2000 + 50);
        UIDatePickerDialog.Builder builder = new UIDatePickerDialog.Builder(this);
        builder.setTitle("出生日期");
        builder.setYearRange(year, calendarYear);
        if (birthdayMillis == 0) {
            builder.setDate(calendarYear, 1, 1);
        } else {
            calendar.setTime(new Date(birthdayMillis));
            // Calendar months are 0-based, so 1 is added for the picker, which works with months 1
            // to 12; the listener subtracts 1 again before setting calendar2.
            builder.setDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        }
        builder.setCancelable(true);
        builder.setOnDateSetListener((dialog, year1, month, dayOfMonth) -> {
            dialog.dismiss();
            birthdayText.setText(String.format(Locale.CHINA, "%d-%d-%d", year1, month, dayOfMonth));
            Calendar calendar2 = Calendar.getInstance(Locale.CHINA);
            // Only year, month and day are set, so calendar2 keeps the current time of day and
            // birthdayMillis carries it.
            calendar2.set(year1, month - 1, dayOfMonth);
            birthdayMillis = calendar2.getTimeInMillis();
        });
        UIDatePickerDialog dialog = builder.build();
        dialog.show();

    }

    private void showGenderPicker() {
        UIAlertController.Builder builder = new UIAlertController.Builder(this);
        builder.setNegativeButton(new StyledText("取消"));
        builder.setItems(new StyledText[]{new StyledText("男"), new StyledText("女")});
        builder.setOnItemClickListener((dialog, which) -> {
            // which is -1 when no item was picked; index 0 maps to sex 1 and index 1 maps to sex
            // 2.
            if (which != -1) {
                genderText.setText(which == 0 ? "男" : "女");
                genderValue = which + 1;
            }
        });
        builder.create().show();
    }

    /**
     * Shared by submitChanges and uploadAvatar. On the plain save path loadingDialog2 is never
     * created, so the dismiss step in onWillComplete does nothing there.
     */
    private Response<MemberBean> createUpdateResponse() {
        return new Response<MemberBean>() {

            @Override
            public void onSuccess(MemberBean memberBean) {
                // Stores the server's member so that later reads from CurrentData get the updated
                // profile.
                CurrentData.user().updateMember(memberBean);
                UIToast.show(EditUserInfoActivity.this, "修改成功");
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onFailure(int code, String msg) {
                UIToast.show(EditUserInfoActivity.this, TextUtils.isEmpty(msg) ? "修改失败" : msg);
            }

            @Override
            public void onWillComplete(int code) {
                if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                    loadingDialog2 = null;
                }
            }
        };
    }

    /**
     * Builds the update body, with every value as a string. An empty nickname or signature is
     * never sent, so those fields cannot be cleared here. An untouched form yields an empty map,
     * which the save button reports as no change.
     */
    private Map<String, String> collectChangedFields() {
        Map<String, String> map = new HashMap<>();
        if (nicknameEdit.getText() != null && !TextUtils.isEmpty(nicknameEdit.getText())
                && !nicknameEdit.getText().toString().equals(member.getNickName())) {
            map.put("nickName", nicknameEdit.getText().toString());
        }
        if (birthdayMillis != member.getBirthday()) {
            map.put("birthday", String.valueOf(birthdayMillis));
        }
        if (genderValue != member.getSex()) {
            map.put("sex", String.valueOf(genderValue));
        }
        // The new avatar link is compared with the member's getS() value, while onInitView
        // displays getM().
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals(member.getAvatar().getS())) {
            map.put("avatar", avatarUrl);
        }
        if (signatureText.getText() != null && !TextUtils.isEmpty(signatureText.getText()) && !signatureText.getText().toString().equals(member.getSignature())) {
            map.put("signature", signatureText.getText().toString());
        }
        return map;
    }

    private void openAvatarPicker() {
        avatarPicker.showPickDialog();
    }

    private void submitChanges(Map<String, String> map) {
        ProfileUpdateTask task = new ProfileUpdateTask(true);
        task.setParams(map);
        disposables.add(HttpTool.start(task, createUpdateResponse()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_item:
                // The picker is created on the first tap, bound to avatarView, and then reused.
                if (avatarPicker == null) {
                    avatarPicker = new AvatarPicker()
                            .bind(this, avatarView);
                }
                // On API 23 and up both camera and storage permissions are needed; if either is
                // missing, opening the picker waits for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE5);
                        return;
                    }
                }
                openAvatarPicker();
                break;
            case com.zendemex.doctor.health_ui.R.id.btn_back:
                finish();
                break;
            case R.id.btn_gender:
                showGenderPicker();
                break;
            case com.zendemex.doctor.health_ui.R.id.btn_save:
                // With a pending avatar, the upload chain collects and sends the fields itself, so
                // the empty-map and nickname checks below run only for saves without a new avatar.
                if (avatarPending) {
                    uploadAvatar(avatarUri);
                    return;
                }
                Map<String, String> map = collectChangedFields();
                if (map.size() == 0) {
                    UIToast.show(this, "没有修改任何信息");
                    return;
                }
                if (map.get("nickName") != null) {
                    // Length counts Java chars: a 1-character or an 11-character nickname is
                    // rejected, while 2 to 10 pass.
                    if (map.get("nickName").length() < 2 || map.get("nickName").length() > 10) {
                        UIToast.show(this, "昵称请输入2-10个字符");
                        return;
                    }
                }
                submitChanges(map);
                break;
            case R.id.btn_change_birthday:
                closeChatHintView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFindView() {
        signatureText = findViewById(R.id.btn_person_desc);
        avatarItem = findViewById(R.id.avatar_item);
        avatarView = findViewById(R.id.avatar_view);
        nicknameEdit = findViewById(R.id.edit_name);
        genderText = findViewById(R.id.btn_gender);
        birthdayText = findViewById(R.id.btn_change_birthday);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    public boolean onInitData() {
        member = CurrentData.user().getMemberBean();
        return true;
    }

    @Override
    public void onInitView() {
        if (member != null) {
            avatarView.setImageURI(member.getAvatar().getM());
            nicknameEdit.setText(member.getNickName());
            signatureText.setText(StringUtil.isNotEmpty(member.getSignature()) ? member.getSignature() : "");
            genderValue = member.getSex();
            // Sex codes other than 0, 1 and 2 leave genderText as the layout set it.
            switch (genderValue) {
                case 1:
                    genderText.setText("男");
                    break;
                case 2:
                    genderText.setText("女");
                    break;
                case 0:
                    genderText.setText("未知");
            }
            // birthdayMillis starts equal to the member's value, so collectChangedFields reports a
            // birthday only after the picker changes it.
            birthdayMillis = member.getBirthday();
            birthdayText.setText(TimeUtils.format(birthdayMillis));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE5) {
            // Exactly two results are expected, matching the two permissions requested in onClick;
            // an interrupted request can return fewer.
            if (grantResults.length != 2) {
                UIToast.show(this, "请授权");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openAvatarPicker();
            } else {
                UIToast.show(this, "请授权");
            }
        }
    }

    @Override
    public void onRequestData() {

    }

    @Override
    public void onSetListener() {
        avatarItem.setOnClickListener(this);
    }

    /**
     * The loading dialog is reused if it is still showing. avatarUrl must be assigned before
     * collectChangedFields runs, or the avatar would be missing from the update. Errors in this
     * chain are printed, dismiss the loading dialog and show a failure message.
     */
    private void uploadAvatar(Uri uri) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog(this);
        }
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
        // The Uri's path is used directly as a local file path.
        InternalUploadTask uploadTask = new InternalUploadTask("40000", new File(uri.getPath()));
        // The profile update is built inside map, so it is created only after the upload has
        // returned a link. RequestActuator then executes it, and the result reaches the shared
        // update callback on the main thread.
        disposables.add(HttpTool.just(null, uploadTask, null)
                .map(result -> {
                    OssBean ossBean = result.data().getData();
                    avatarUrl = ossBean.getLinkUrl();
                    ProfileUpdateTask updateTask = new ProfileUpdateTask(true);
                    updateTask.setParams(collectChangedFields());
                    return updateTask;
                })
                .map(new RequestActuator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscribe<>(createUpdateResponse()), (Consumer<Throwable>) throwable -> {
                    throwable.printStackTrace();
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                        loadingDialog2 = null;
                    }
                    UIToast.show(EditUserInfoActivity.this, "修改失败");
                }));
    }
}
