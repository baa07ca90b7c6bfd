/*
 * Edits the IP address and device type of one kitchen device. The starting uid, ip, name and type
 * come from the launching intent, and the edited values go back as the result when the screen
 * exits. onCreate binds the views and then refreshViews fills them. The type picker answers
 * through onActivityResult, which may ask for confirmation before setDeviceType applies the
 * change. exit depends on validateInput, and both treat text equal to the prefilled subnet prefix
 * as no entry, so an untouched field comes back as an empty ip.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import app.log.Logger;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.DeviceUtil;
import app.util.StringUtil;

import me.grantland.widget.AutofitTextView;

/**
 * 厨房IP输入类
 */
public class KitchenIpInputActivity extends BaseSettingActivity {
    EditText ipEt;
    Button testBtn; //测试打印按钮
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    TextView device_type_tv; //设备类型

    private String name, ip;    //名称，IP
    private long uid;
    private int deviceType;     //设备类型
    private String defaultIpPrefix = ""; //默认IP前缀
    /**
     * This is set when a test print is sent, and test clicks within 3000 ms of it are refused.
     */
    private long lastTestTime = 0;  //上次测试的时间

    /**
     * These are labels indexed directly by deviceType, so the type value must stay within the
     * array's range.
     */
    private String[] deviceTypeNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kitchen_printer_editor);
        // Binding must come before refreshViews, because refreshViews writes to the bound views.
        ButterKnife.bind(this);

        //默认参数
        uid = getIntent().getLongExtra("uid", 0);
        ip = getIntent().getStringExtra("ip");
        name = getIntent().getStringExtra("name");
        // The type falls back to 0 when the caller passes none.
        deviceType = getIntent().getIntExtra("deviceType", 0);

        deviceTypeNames = AndroidUtil.getStringArray(R.array.kitchen_device_type);

        refreshViews();
    }

    protected void refreshViews() {

        titleTv.setText(name);
        String currentIp = DeviceUtil.getCurrentIp();
        if (!StringUtil.isEmpty(currentIp) && DeviceUtil.isValidIp(currentIp)) {
            defaultIpPrefix = currentIp.substring(0, currentIp.lastIndexOf(".") + 1);
        } else {
            defaultIpPrefix = getString(R.string.default_input_ip);
        }

        Logger.d("currentIp = " + currentIp);
        Logger.d("defaultIp = " + defaultIpPrefix);
        Logger.d("ip = " + ip);

        if (!StringUtil.isEmpty(ip)) {
            ipEt.setText(ip);
        } else {
            ipEt.setText(defaultIpPrefix);
        }

        // The cursor moves to the end so typing continues after the prefix or the saved address.
        if (ipEt.length() > 0) {
            ipEt.setSelection(ipEt.length());
        }


        device_type_tv.setText(deviceTypeNames[deviceType]);

        // The test button is hidden for type 1 and shown for every other type.
        if (deviceType == 1) {
            testBtn.setVisibility(View.GONE);
        } else {
            testBtn.setVisibility(View.VISIBLE);
        }

        DeviceUtil.showKeyboard(ipEt);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_type_ll:
                ActivityNavigator.showSingleChoiceDialog(this, getString(R.string.kitchen_device_type), deviceTypeNames, deviceType);
                break;
            case R.id.test_btn:
                // 测试打印
                String ip = ipEt.getText().toString();
                if (!ip.equals("") && DeviceUtil.isValidIp(ip)) {
                    // A click inside the 3000 ms window shows a warning and leaves lastTestTime
                    // unchanged, so the window keeps counting from the last print that was
                    // actually sent.
                    if (System.currentTimeMillis() - lastTestTime > 3000) {
                        lastTestTime = System.currentTimeMillis();
                        HardwareService.getInstance().sendTestPrint(ip, 0);
                    } else {
                        showResourceMessage(R.string.print_test_warning);
                    }
                } else {
                    showResourceMessage(R.string.input_ip_error);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        DeviceUtil.hideKeyboard(ipEt);
        super.onDestroy();
    }

    /**
     * 返回的时候,校验IP格式
     */
    @Override
    protected boolean validateInput() {
        String ip = ipEt.getText().toString();
        // Empty text and the untouched prefix both pass, because exit turns the prefix into an
        // empty ip. Any other text must be a valid address.
        if (StringUtil.isEmpty(ip)) return true;
        if (ip.equals(defaultIpPrefix)) return true;

        if (!DeviceUtil.isValidIp(ip)) {
            showResourceMessage(R.string.input_ip_error);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //设备类型选择界面返回
        if (requestCode == 75 && resultCode == RESULT_OK) {
            // The chosen index comes back as defaultPosition and defaults to 0.
            final int defaultPosition = data.getIntExtra("defaultPosition", 0);

            // 该类型需要用户确认
            if (defaultPosition == 2) {
                ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.kitchen_printer_type_warn);
                confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onQuit() {
                    }

                    @Override
                    public void onOpenSettings(Intent intent) {
                        setDeviceType(defaultPosition);
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
                confirmDialog.show(thisActivity);
            } else {
                setDeviceType(defaultPosition);
            }
        }
    }

    /**
     * This repeats the type handling of refreshViews (button visibility and label) without
     * touching the IP field.
     */
    private void setDeviceType(int defaultPosition) {
        deviceType = defaultPosition;

        if (deviceType == 1) {
            testBtn.setVisibility(View.GONE);
        } else {
            testBtn.setVisibility(View.VISIBLE);
        }

        device_type_tv.setText(deviceTypeNames[deviceType]);
    }


    @Override
    protected void exit() {
        // If validation fails, its error message has already been shown and the screen stays open.
        if (validateInput()) {
            // 与默认前缀相同则视为未输入
            String normalIp = ipEt.getText().toString();
            if (normalIp.equals(defaultIpPrefix)) {
                normalIp = "";
            }
            Intent intent = new Intent();
            // The caller gets uid back unchanged, alongside the edited ip and type.
            intent.putExtra("uid", uid);
            intent.putExtra("ip", normalIp);
            intent.putExtra("deviceType", deviceType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
