package com.mivino.hulua;

import com.mivino.hulua.Message.HuluaMessage;
import com.mivino.hulua.Message.HuluaMessageId;

/**
 * Engine pause and script control, sent to the engine as messages: 220 carries the engine state
 * (value 1 init, 2 pause, 3 resume) and the replaceAll flag; 221 carries a script command (value 1
 * play, 2 stop, 3 resume), the script name and the replaceAll flag.
 */
class StateManager {

    void init() {
        sendState(HuluaMessageId.MESSAGE_220_VALUE_1, false);
    }

    void setPaused(boolean pause) {
        setPausedWithOptions(pause, false);
    }

    void setPausedWithOptions(boolean pause, boolean replaceAll) {
        sendState(pause ? HuluaMessageId.MESSAGE_220_VALUE_2 : HuluaMessageId.MESSAGE_220_VALUE_3, replaceAll);
    }

    void playScript(String scriptName, boolean replaceAll) {
        sendScript(HuluaMessageId.MESSAGE_221_VALUE_1, scriptName, replaceAll);
    }

    void stopScript(String scriptName, boolean replaceAll) {
        sendScript(HuluaMessageId.MESSAGE_221_VALUE_2, scriptName, replaceAll);
    }

    void resumeScript(String scriptName, boolean replaceAll) {
        sendScript(HuluaMessageId.MESSAGE_221_VALUE_3, scriptName, replaceAll);
    }

    private void sendState(final int state, final boolean replaceAll) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_220, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage message) {
                message.pushInt32(state);
                message.pushInt32(replaceAll ? 1 : 0);
            }
        });
    }

    private void sendScript(final int command, final String scriptName, final boolean replaceAll) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_221, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage message) {
                message.pushInt32(command);
                message.pushString(scriptName);
                message.pushInt32(replaceAll ? 1 : 0);
            }
        });
    }
}
