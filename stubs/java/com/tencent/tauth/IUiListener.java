// Stand-in for the QQ (Tencent open) SDK's result listener: sharing stand-in, no QQ app.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
