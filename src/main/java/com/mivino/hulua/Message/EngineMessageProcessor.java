/*
 * Drains batches of native messages on a Handler's thread and feeds each message to a listener
 * between begin and end callbacks. schedule removes any pending post before posting, so at most
 * one run is queued. stop disables further runs, removes the pending one, and blocks until a
 * running batch ends; the processing flag and wait/notify on this object coordinate this. One
 * HuluaMessage is reused for every message.
 */
package com.mivino.hulua.Message;

import android.os.Handler;

import com.mivino.hulua.LogUtil;

public class EngineMessageProcessor implements Runnable {

    private HuluaMessage message;
    private HuluaMessageListener listener;
    private boolean processing = false;
    private boolean enabled = true;
    private Handler handler = null;

    public EngineMessageProcessor(HuluaMessageListener listener) {
        this.listener = listener;
        this.message = new HuluaMessage();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void schedule() {
        synchronized (this) {
            if (!enabled) {
                return;
            }

            if (handler == null) {
                LogUtil.logError("EngineMessageProcessor: null handler !!!");
                return;
            }

            handler.removeCallbacks(this);
            handler.post(this);
        }
    }

    public void stop() {
        synchronized (this) {
            enabled = false;

            if (handler == null) {
                return;
            }

            handler.removeCallbacks(this);

            // Interrupts are swallowed, so stop returns only after run clears processing and calls
            // notify.
            while (processing) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // keep waiting until the running batch is finished
                }
            }
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (!enabled) {
                processing = false;
                return;
            }
            processing = true;
        }

        if (listener != null) {
            listener.onMessagesBegin();
        }

        long[] messages = nativeAcquireMessages();

        if (listener != null) {
            // The same object is reset after each onMessage, so a listener must copy what it needs
            // during the callback.
            for (long handle : messages) {
                message.setHandle(handle);
                message.setMessageId(message.popMessageId());

                listener.onMessage(message);
                message.reset();
            }
        }

        // The batch is freed even when there is no listener, so acquired messages are not left
        // unreleased.
        nativeFreeMessages(messages, messages.length);

        if (listener != null) {
            listener.onMessagesEnd();
        }

        synchronized (this) {
            processing = false;
            notify();
        }
    }

    private native long[] nativeAcquireMessages();

    private native void nativeFreeMessages(long[] messages, int length);
}
