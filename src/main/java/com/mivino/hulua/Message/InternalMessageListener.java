/*
 * Passes every callback on to a delegate that can be replaced with setListener, and drops
 * callbacks while no delegate is set.
 */
package com.mivino.hulua.Message;

public class InternalMessageListener implements HuluaMessageListener {

    /**
     * Changing this during a batch can send that batch's begin and end to different delegates.
     */
    private HuluaMessageListener listener;

    public void setListener(HuluaMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessagesBegin() {
        if (listener != null) {
            listener.onMessagesBegin();
        }
    }

    @Override
    public void onMessage(HuluaMessage message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onMessagesEnd() {
        if (listener != null) {
            listener.onMessagesEnd();
        }
    }

}
