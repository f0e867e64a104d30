/*
 * Receives each batch of messages: begin once, then every message, then end.
 */
package com.mivino.hulua.Message;

public interface HuluaMessageListener {

    void onMessagesBegin();

    void onMessage(HuluaMessage message);

    void onMessagesEnd();

}
