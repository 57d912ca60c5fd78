// A plain stand-in of the QQ open SDK's IUiListener (com.tencent.tauth); no real service here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
