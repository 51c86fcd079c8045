// Stand-in for the ESP's signing app, which captures biometrics on a device and signs on the
// ESP's server; neither can be had here. It answers at once from the "msg" that it is given.
package com.nsdl.egov.esignaar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class NsdlEsignActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        if (msg == null) {
            setResult(RESULT_CANCELED);
        } else {
            String signed = Base64.encodeToString(msg.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            setResult(RESULT_OK, new Intent().putExtra("signedResponse",
                    "<EsignResp env=\"" + getIntent().getStringExtra("env") + "\"><Signature>" + signed + "</Signature></EsignResp>"));
        }
        finish();
    }
}
