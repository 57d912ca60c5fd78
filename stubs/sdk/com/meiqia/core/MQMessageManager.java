// A plain stand-in of the Meiqia chat SDK's MQMessageManager (com.meiqia.core); no real service here.
// There is no chat service behind it, so it never holds a message and never has an agent.
package com.meiqia.core;

import android.content.Context;

public class MQMessageManager {
    private static MQMessageManager instance;

    private MQMessageManager() {
    }

    public static synchronized MQMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQMessageManager();
        }
        return instance;
    }

    /** The text of the message with this id: null, since no chat service delivers messages here. */
    public String getMQMessage(String messageId) {
        return null;
    }

    /** The name of the current service agent: null, since no agent is connected here. */
    public String getCurrentAgent() {
        return null;
    }
}
