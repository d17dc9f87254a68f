// Stand-in for the QQ open SDK's UiError (com.tencent.tauth), which no registry serves: an error handed to IUiListener.
package com.tencent.tauth;

public class UiError {
}
