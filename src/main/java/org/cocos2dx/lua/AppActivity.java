/*
 * Game activity that, after each superclass step, hands itself to GooglePlay_SDK and GPGameService
 * on create, and forwards resume and activity results to GPGameService; the tests show that
 * starting it alone makes the billing layer consume a purchase already owned.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.dradador.frameworks.GPGameService;
import com.dradador.frameworks.GooglePlay_SDK;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GooglePlay_SDK.setContext(this);
        GPGameService.Init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GPGameService.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GPGameService.onActivityResult(requestCode, resultCode, data);
    }
}
