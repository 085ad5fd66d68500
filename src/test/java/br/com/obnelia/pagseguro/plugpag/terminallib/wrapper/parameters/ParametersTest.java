/*
 * These plain JUnit tests, run without Robolectric, check terminal parameter classes. Beep rejects
 * non-positive durations in both its constructor and copy. Code lookups return null for unknown
 * codes. The two NFC authentication types compare their byte arrays by content and print only
 * their class names. NFCData gives each of its 64 slots arrays of its own.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.exceptions.TerminalLibException;

public class ParametersTest {

    @Test
    public void beepRefusesADurationOfZeroOrLess() {
        // Durations of zero and below throw TerminalLibException, while 1 is accepted.
        assertThrows(TerminalLibException.class, () -> new Beep(Frequency.FREQUENCY_LEVEL_1, 0));
        assertThrows(TerminalLibException.class, () -> new Beep(Frequency.FREQUENCY_LEVEL_1, -5));
        Beep beep = new Beep(Frequency.FREQUENCY_LEVEL_1, 1);
        // copy applies the same check, so a valid Beep cannot be copied into an invalid one.
        assertThrows(TerminalLibException.class, () -> beep.copy(Frequency.FREQUENCY_LEVEL_2, 0));
    }

    @Test
    public void lookupsFindKnownCodesAndGiveNullForOthers() {
        // Byte id 6 maps to FREQUENCY_LEVEL_6, and 7 has no level, so the lookup returns null
        // instead of throwing.
        assertEquals(Frequency.FREQUENCY_LEVEL_6, Frequency.Companion.getByIdOrNull((byte) 6));
        assertNull(Frequency.Companion.getByIdOrNull((byte) 7));
        // The lookup key is the character's byte value: 'E' gives EMV, and 'X' matches no entry.
        assertEquals(NFCRemoveCardType.EMV, NFCRemoveCardType.Companion.getByValueOrNull((byte) 'E'));
        assertNull(NFCRemoveCardType.Companion.getByValueOrNull((byte) 'X'));
    }

    @Test
    public void authenticationDataComparesArraysByContentAndHidesThem() {
        NFCAuth auth = new NFCAuth(4, (byte) 1, new byte[] {1, 2}, NFCCardKeyType.TYPE_B);
        NFCAuth same = new NFCAuth(4, (byte) 1, new byte[] {1, 2}, NFCCardKeyType.TYPE_B);
        // The two objects hold different array instances with the same bytes, so equals must
        // compare content, and hashCode must agree with it.
        assertEquals(auth, same);
        assertEquals(auth.hashCode(), same.hashCode());
        // toString returns only the class name, so key bytes never show up in strings or logs.
        assertEquals("NFCAuth", auth.toString());

        NFCAuthDirectly direct = new NFCAuthDirectly((byte) 1, new byte[] {1}, NFCCardKeyType.TYPE_A, new byte[] {9});
        NFCAuthDirectly sameDirect = new NFCAuthDirectly((byte) 1, new byte[] {1}, NFCCardKeyType.TYPE_A, new byte[] {9});
        assertEquals(direct, sameDirect);
        assertEquals(direct.hashCode(), sameDirect.hashCode());
        assertEquals("NFCAuthDirectly", direct.toString());
    }

    @Test
    public void eachSlotHasItsOwnArrays() {
        NFCData data = new NFCData();
        assertEquals(64, data.getSlots().length);
        // Two slots never share the same password array object.
        assertNotSame(data.getSlots()[0].get(NFCData.NFC_PWD), data.getSlots()[1].get(NFCData.NFC_PWD));
        data.getSlots()[0].get(NFCData.NFC_DATA)[0] = 7;
        // A write to slot 0's data leaves slot 1 at its initial 0.
        assertEquals(0, data.getSlots()[1].get(NFCData.NFC_DATA)[0]);
        // A new password array is not zero-filled. Index 5 already holds -1.
        assertEquals(-1, data.getSlots()[1].get(NFCData.NFC_PWD)[5]);
    }
}
