/*
 * Checks the lookup and arithmetic of two code enums, PpCode and SpeCode. valueOf maps an int code
 * to its constant or to the UNKNOWN constant, and toString prints the name with the code in
 * upper-case hex and an h suffix. isBetween and sub compare PpCode constants.
 */
package br.com.jaldazo.sitef.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PinPadCodesTest {

    @Test
    public void ppCodeLooksUpByCode() {
        assertEquals(PpCode.PP_SERNUM, PpCode.valueOf(0x8001));
        assertEquals(PpCode.PP_KSNDESP06, PpCode.valueOf(0x9006));
        assertEquals(PpCode.PP_UNKNOWN, PpCode.valueOf(0x800b));
        assertEquals("PP_SERNUM(8001h)", PpCode.PP_SERNUM.toString());
        assertEquals("PP_UNKNOWN(FFFFFFFFh)", PpCode.PP_UNKNOWN.toString());
    }

    @Test
    public void ppCodeRangesAndIndexes() {
        assertTrue(PpCode.PP_KSNDESP06.isBetween(PpCode.PP_KSNDESP00, PpCode.PP_KSNDESP06));
        assertTrue(PpCode.PP_KSNDESP00.isBetween(PpCode.PP_KSNDESP00, PpCode.PP_KSNDESP06));
        assertFalse(PpCode.PP_SERNUM.isBetween(PpCode.PP_KSNDESP00, PpCode.PP_KSNDESP06));
        // isBetween includes both ends and returns false when the bounds are given in reverse
        // order.
        assertFalse(PpCode.PP_KSNDESP03.isBetween(PpCode.PP_KSNDESP06, PpCode.PP_KSNDESP00));
        assertEquals(6, PpCode.PP_KSNDESP06.sub(PpCode.PP_KSNDESP00));
        // sub is signed: swapping the operands turns 6 into -6.
        assertEquals(-6, PpCode.PP_KSNDESP00.sub(PpCode.PP_KSNDESP06));
    }

    @Test
    public void speCodeLooksUpByCode() {
        assertEquals(SpeCode.SPE_IDLIST, SpeCode.valueOf(0x0001));
        assertEquals(SpeCode.SPE_PBKEXP, SpeCode.valueOf(0x0025));
        assertEquals(SpeCode.SPE_UNKNOWN, SpeCode.valueOf(0));
        assertEquals(SpeCode.SPE_UNKNOWN, SpeCode.valueOf(0x0026));
        assertEquals("SPE_TIMEOUT(000Ch)", SpeCode.SPE_TIMEOUT.toString());
    }
}
