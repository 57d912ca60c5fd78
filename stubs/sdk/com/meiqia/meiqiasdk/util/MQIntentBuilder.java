// A plain stand-in of the Meiqia chat SDK's MQIntentBuilder (com.meiqia.meiqiasdk.util); no real service here.
// The Intent it builds opens MQConversationActivity, a plain screen saying the chat is not available.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

public class MQIntentBuilder {
    private final Context context;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(context, MQConversationActivity.class);
    }
}
