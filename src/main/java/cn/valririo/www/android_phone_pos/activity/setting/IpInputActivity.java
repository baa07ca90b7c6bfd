/*
 * Pop-up for typing a dotted IPv4 address for a device. It is filled from the current address in
 * the intent and checks the trimmed text with isIpAddress before answering. The uid and deviceType
 * extras are not used here; they are only echoed back, so the caller can tell which device row the
 * address belongs to.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * IP 地址输入（打印机、主机等）。Extras "ip" (current), "name" (title), "deviceType", "uid"
 * (the device being edited, 0 the main one). OK returns RESULT_OK with "ip", "uid" and
 * "deviceType"; an address that is not a dotted IPv4 address is refused.
 */
public class IpInputActivity extends PopBaseActivity {

    private static final Pattern IPV4 = Pattern.compile(
        "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ip_input);

        // Missing extras default to 0 and are returned as they are.
        final long uid = getIntent().getLongExtra("uid", 0L);
        final int deviceType = getIntent().getIntExtra("deviceType", 0);
        String name = getIntent().getStringExtra("name");
        String ip = getIntent().getStringExtra("ip");

        ((TextView) findViewById(R.id.title_tv)).setText(name);
        final EditText ipEt = findViewById(R.id.ip_et);
        // The cursor is placed after any existing address so the user can edit its end at once.
        if (!TextUtils.isEmpty(ip)) {
            ipEt.setText(ip);
            ipEt.setSelection(ip.length());
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = ipEt.getText().toString().trim();
                if (!isIpAddress(input)) {
                    showShortMessage(R.string.ip_format_error);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("ip", input);
                data.putExtra("uid", uid);
                data.putExtra("deviceType", deviceType);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Public and static so other screens can check an address the same way. A null text gives
     * false instead of reaching the matcher.
     */
    public static boolean isIpAddress(String text) {
        return text != null && IPV4.matcher(text).matches();
    }
}
