/*
 * Packs a string, a pair of ints or a string-to-int map into engine messages, one message id per
 * payload shape. Each method hands HuluaMessage.sendMessageOfType a filler, and the filler pushes
 * the fields in the fixed order the receiver reads them.
 */
package com.mivino.hulua;

import com.mivino.hulua.Message.HuluaMessage;
import com.mivino.hulua.Message.HuluaMessageId;

import java.util.Map;

public class IVPlayerUtil {
    /**
     * Fills the unused second slot when sendInt reuses the int-pair message.
     */
    private static final int NO_VALUE = -1;

    public static void sendStringMessage(final String text) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_300, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushString(text);
            }
        });
    }

    public static void sendStringIntMap(final Map<String, Integer> values) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_302, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                // The entry count goes first as a 16-bit value. Each key then follows with its
                // 32-bit value, in the map's iteration order.
                msg.pushInt16(values.size());
                for (Map.Entry<String, Integer> ent : values.entrySet()) {
                    msg.pushString(ent.getKey());
                    msg.pushInt32(ent.getValue());
                }
            }
        });
    }

    public static void sendIntPair(final int v1, final int v2) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_301, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(v1);
                msg.pushInt32(v2);
            }
        });
    }

    public static void sendInt(int v) {
        // Reuses message 301 rather than a one-int message, so sendInt(5) pushes 5 and then -1.
        sendIntPair(v, NO_VALUE);
    }
}
