/*
 * Lets the user scan a code with the camera and hands the decoded text to another screen. The
 * preview starts in onStart once camera and storage permissions are held, either directly or after
 * the permission result arrives. It stops in onStop, so the camera runs only while the screen is
 * visible. The scan view reports through the QRCodeView.Delegate callbacks registered in
 * onInitView. On a successful decode the screen vibrates, stops spotting, routes the text and
 * closes itself.
 */
package com.zendemex.doctor.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import app.consult.prefs.LogUtil;
import app.consult.prefs.PermissionUtils;
import app.login.LoginRouter;
import com.dubmic.basic.view.UIToast;
import com.zendemex.base.BaseActivity;
import com.zendemex.base.widgets.TopNavigationWidgets;
import com.zendemex.doctor.R;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request sent from
     * onStart.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 5;

    public TopNavigationWidgets topNavigation;
    public ZXingView zxingView;

    /**
     * The order matters: the preview must be running before spotting starts, and the type is set
     * to all so barcodes other than QR codes are decoded too.
     */
    private void startScan(){
        zxingView.startCamera();// 打开后置摄像头开始预览，但是并未开始识别
        zxingView.changeToScanQRCodeStyle();//识别二维码及其他类型
        // 设置识别所有类型的码
        zxingView.setType(BarcodeType.ALL, null);
        zxingView.startSpotAndShowRect();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_scan_layout;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onFindView() {
        zxingView=findViewById(R.id.zxingview);
    }

    @Override
    public void onSetListener() {

    }

    @Override
    public void onRequestData() {

    }

    @Override
    public void onInitView() {
        topNavigation=findViewById(R.id.topbar);
        topNavigation.getTitleView().setTextColor(Color.WHITE);
        zxingView=findViewById(R.id.zxingview);
        // Without this delegate, decoded results never reach onScanQRCodeSuccess.
        zxingView.setDelegate(this);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onScanQRCodeSuccess(String s) {
        LogUtil.e("somao--", "    扫码结果 s  "+s);
        vibrate2();
        // Spotting stops first so that one decode produces one result.
        zxingView.stopSpot();
        // A null or empty result opens nothing. Text starting with "zdhealth" is opened as an
        // in-app route, and any other text, such as "abc123", is passed as the "code" extra to
        // SureWebLoginActivity. The screen finishes in every case.
        if (!TextUtils.isEmpty(s)){
            if(s.startsWith("zdhealth")){
                LoginRouter.INSTANCE.openUrl(this,s,null);
            }else{
                Intent intent = new Intent(mActivity, SureWebLoginActivity.class);
                intent.putExtra("code",s);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @SuppressLint("MissingPermission")
    private void vibrate2(){
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onDestroy() {
        zxingView.onDestroy();    //关闭摄像头预览，并且隐藏扫描框
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();

        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install, so scanning starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.needsRequest(this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) { //无权限
                requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE_PERMISSIONS);
            } else { //有权限
                startScan();
            }
        } else { //6.0以下直接执行
            startScan();
        }
    }
    @Override
    public void onStop() {
        // Pairs with the start in onStart, so returning from the background restarts the preview.
        zxingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // One result is expected for each of the three requested permissions. Only the first
            // two, camera and read storage, are checked before scanning starts. A result array of
            // any other length, including an empty one, shows the toast and closes the screen.
            if (grantResults.length == 3) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) { //有权限
                    startScan();
                } else { //无权限
                    UIToast.show(getApplicationContext(), "缺少必要权限，扫码功能无法使用");
                    finish();
                }
            } else {
                UIToast.show(getApplicationContext(), "缺少必要权限，扫码功能无法使用");
                finish();
            }
        }
    }
}
