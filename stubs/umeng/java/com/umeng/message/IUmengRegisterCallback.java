// Stand-in for the Umeng push SDK (com.umeng.message.IUmengRegisterCallback): the served one fails
// bytecode verification on the JVM.
package com.umeng.message;

/** Receives the outcome of PushAgent.register. */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
