/*
 * Holds the integer message ids and field values used with HuluaMessage, plus one string. Each
 * MESSAGE_ID_n constant equals n. Each MESSAGE_n_VALUE_k constant equals k and belongs with
 * message n, and each OPTION_SET_s_VALUE_k constant equals k. Because values repeat across groups,
 * a value is only meaningful within its own group.
 */
package com.mivino.hulua.Message;

public class HuluaMessageId {

    /**
     * Ids are not declared in numeric order; the order has no effect.
     */
    public static final int MESSAGE_ID_10032 = 10032;

    public static final int MESSAGE_ID_10010 = 10010;
    public static final int MESSAGE_ID_10003 = 10003;

    /**
     * Belongs with the MESSAGE_222 values declared further down.
     */
    public static final int MESSAGE_222_VALUE_5 = 5;
    /**
     * The string and the -1 below are the first two header fields sendFlaggedMessageWithInts
     * pushes.
     */
    public static final String MESSAGE_STRING_DOT = ".";
    public static final int MESSAGE_INT_MINUS_ONE = -1;
    /**
     * Each option set is numbered without a message id in its name, and only the listed values
     * have constants; set 6 defines 1, 5, 6 and 7 only.
     */
    public static final int OPTION_SET_1_VALUE_0 = 0;
    public static final int OPTION_SET_1_VALUE_1 = 1;
    public static final int OPTION_SET_1_VALUE_2 = 2;
    public static final int OPTION_SET_2_VALUE_1 = 1;
    public static final int OPTION_SET_2_VALUE_2 = 2;
    public static final int OPTION_SET_2_VALUE_3 = 3;
    public static final int OPTION_SET_3_VALUE_1 = 1;
    public static final int OPTION_SET_4_VALUE_1 = 1;
    public static final int OPTION_SET_4_VALUE_2 = 2;
    public static final int OPTION_SET_5_VALUE_2 = 2;
    public static final int OPTION_SET_5_VALUE_3 = 3;
    public static final int OPTION_SET_5_VALUE_4 = 4;
    public static final int OPTION_SET_6_VALUE_1 = 1;
    public static final int OPTION_SET_6_VALUE_5 = 5;
    public static final int OPTION_SET_6_VALUE_6 = 6;
    public static final int OPTION_SET_6_VALUE_7 = 7;
    public static final int OPTION_SET_7_VALUE_1 = 1;
    public static final int OPTION_SET_8_VALUE_1 = 1;
    public static final int OPTION_SET_8_VALUE_2 = 2;
    /**
     * Ids 300 to 302 come before 301 in this listing; only the values matter.
     */
    public static final int MESSAGE_ID_300 = 300;

    public static final int MESSAGE_ID_302 = 302;
    public static final int MESSAGE_ID_301 = 301;



    /**
     * In this run from 270 to 290, each message's value constants follow its id.
     */
    public static final int MESSAGE_ID_270 = 270;
    public static final int MESSAGE_ID_271 = 271;
    public static final int MESSAGE_ID_272 = 272;
    public static final int MESSAGE_ID_273 = 273;
    public static final int MESSAGE_ID_274 = 274;
    public static final int MESSAGE_ID_275 = 275;
    public static final int MESSAGE_ID_276 = 276;
    public static final int MESSAGE_276_VALUE_0 = 0;
    public static final int MESSAGE_276_VALUE_1 = 1;
    public static final int MESSAGE_ID_277 = 277;
    public static final int MESSAGE_277_VALUE_1 = 1;
    /**
     * Within a group the values may be listed out of order, as 1 before 0 here.
     */
    public static final int MESSAGE_277_VALUE_0 = 0;
    public static final int MESSAGE_ID_278 = 278;
    public static final int MESSAGE_ID_279 = 279;
    public static final int MESSAGE_ID_280 = 280;
    public static final int MESSAGE_ID_281 = 281;
    public static final int MESSAGE_ID_282 = 282;
    public static final int MESSAGE_ID_283 = 283;
    public static final int MESSAGE_283_VALUE_1 = 1;

    public static final int MESSAGE_283_VALUE_0 = 0;

    public static final int MESSAGE_ID_284 = 284;
    public static final int MESSAGE_ID_285 = 285;
    public static final int MESSAGE_285_VALUE_0 = 0;
    public static final int MESSAGE_285_VALUE_1 = 1;
    public static final int MESSAGE_ID_286 = 286;
    public static final int MESSAGE_286_VALUE_0 = 0;
    public static final int MESSAGE_286_VALUE_1 = 1;
    public static final int MESSAGE_286_VALUE_2 = 2;
    public static final int MESSAGE_ID_287 = 287;
    public static final int MESSAGE_ID_288 = 288;
    public static final int MESSAGE_288_VALUE_1 = 1;
    public static final int MESSAGE_288_VALUE_0 = 0;
    public static final int MESSAGE_ID_289 = 289;
    public static final int MESSAGE_ID_290 = 290;
    public static final int MESSAGE_290_VALUE_0 = 0;
    public static final int MESSAGE_290_VALUE_1 = 1;
    public static final int MESSAGE_290_VALUE_2 = 2;
    public static final int MESSAGE_290_VALUE_3 = 3;
    public static final int MESSAGE_290_VALUE_4 = 4;
    public static final int MESSAGE_290_VALUE_5 = 5;
    public static final int MESSAGE_290_VALUE_6 = 6;
    public static final int MESSAGE_290_VALUE_7 = 7;
    public static final int MESSAGE_290_VALUE_8 = 8;
    /**
     * The value constants for 11001 follow its id.
     */
    public static final int MESSAGE_ID_11000 = 11000;
    public static final int MESSAGE_ID_11001 = 11001;
    public static final int MESSAGE_11001_VALUE_1 = 1;
    public static final int MESSAGE_11001_VALUE_2 = 2;

    /**
     * The id sendFlaggedMessageWithInts sends.
     */
    public static final int MESSAGE_ID_200 = 200;
    public static final int MESSAGE_200_VALUE_1 = 1;
    /**
     * The third header field pushed by sendFlaggedMessageWithInts.
     */
    public static final int MESSAGE_200_VALUE_2 = 2;
    public static final int MESSAGE_ID_201 = 201;
    public static final int MESSAGE_ID_202 = 202;
    public static final int MESSAGE_202_VALUE_0 = 0;

    /**
     * Ids 210 and 211 have no value constants.
     */
    public static final int MESSAGE_ID_210 = 210;
    public static final int MESSAGE_ID_211 = 211;

    /**
     * The value constants for 220, 221 and 222 follow each id; 222 also has a fifth value declared
     * near the top.
     */
    public static final int MESSAGE_ID_220 = 220;
    public static final int MESSAGE_220_VALUE_1 = 1;
    public static final int MESSAGE_220_VALUE_2 = 2;
    public static final int MESSAGE_220_VALUE_3 = 3;
    public static final int MESSAGE_220_VALUE_4 = 4;
    public static final int MESSAGE_220_VALUE_5 = 5;

    public static final int MESSAGE_ID_221 = 221;
    public static final int MESSAGE_221_VALUE_1 = 1;
    public static final int MESSAGE_221_VALUE_2 = 2;
    public static final int MESSAGE_221_VALUE_3 = 3;
    public static final int MESSAGE_221_VALUE_4 = 4;

    public static final int MESSAGE_ID_222 = 222;
    public static final int MESSAGE_222_VALUE_1 = 1;
    public static final int MESSAGE_222_VALUE_2 = 2;
    public static final int MESSAGE_222_VALUE_3 = 3;
    public static final int MESSAGE_222_VALUE_4 = 4;

}
