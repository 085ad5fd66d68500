/*
 * Pairs each named constant with an integer code and resolves codes back to constants through a
 * lookup table built once when the enum loads. Any code without a constant resolves to
 * SPE_UNKNOWN, and toString shows the name with its code in hexadecimal.
 */
package br.com.jaldazo.sitef.android;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

enum SpeCode {
    SPE_UNKNOWN(-1),

    SPE_IDLIST  (0x0001),
    SPE_MTHDPIN (0x0002),
    SPE_MTHDDAT (0x0003),
    SPE_TAGLIST (0x0004),
    SPE_EMVDATA (0x0005),
    SPE_CEXOPT  (0x0006),
    SPE_TRACKS  (0x0007),
    SPE_OPNDIG  (0x0008),
    SPE_KEYIDX  (0x0009),
    SPE_WKENC   (0x000A),
    SPE_MSGIDX  (0x000B),
    SPE_TIMEOUT (0x000C),
    SPE_MINDIG  (0x000D),
    SPE_MAXDIG  (0x000E),
    SPE_DATAIN  (0x000F),
    SPE_ACQREF  (0x0010),
    SPE_APPTYPE (0x0011),
    SPE_AIDLIST (0x0012),
    SPE_AMOUNT  (0x0013),
    SPE_CASHBACK(0x0014),
    SPE_TRNDATE (0x0015),
    SPE_TRNTIME (0x0016),
    SPE_GCXOPT  (0x0017),
    SPE_GOXOPT  (0x0018),
    SPE_FCXOPT  (0x0019),
    SPE_TRMPAR  (0x001A),
    SPE_DSPMSG  (0x001B),
    SPE_ARC     (0x001C),
    SPE_IVCBC   (0x001D),
    SPE_MFNAME  (0x001E),
    SPE_MFINFO  (0x001F),
    SPE_MNUOPT  (0x0020),
    SPE_TRNTYPE (0x0021),
    SPE_TRNCURR (0x0022),
    SPE_PANMASK (0x0023),
    SPE_PBKMOD  (0x0024),
    SPE_PBKEXP  (0x0025);

    /**
     * Filled once in the static block below from values(), keyed by each constant's code, so
     * SPE_UNKNOWN is stored under -1.
     */
    private static final Map<Integer, SpeCode> map = new HashMap<>();
    static {
        for (SpeCode c : SpeCode.values()) {
            map.put(c.code, c);
        }
    }
    /**
     * Overloads the generated valueOf(String); an absent code such as 0x0030 yields SPE_UNKNOWN
     * instead of null or an exception.
     */
    public static SpeCode valueOf(int code) {
        if (map.containsKey(code)) {
            return map.get(code);
        }
        return SPE_UNKNOWN;
    }

    private final int code;
    private SpeCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    @Override
    public String toString() {
        // SPE_AMOUNT prints as "SPE_AMOUNT(0013h)", while SPE_UNKNOWN's -1 prints as "FFFFFFFF".
        return String.format(Locale.ENGLISH, "%s(%04Xh)", name(), code);
    }
}
