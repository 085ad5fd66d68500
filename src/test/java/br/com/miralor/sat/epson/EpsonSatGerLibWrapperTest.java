/*
 * EpsonSatGerLibWrapper is checked as a pass-through to SatGerLib. Each SAT command returns the
 * library's answer as a string and reports that same string to the native side, which the shadow
 * records as an update. A library exception comes back as the exception's toString text and is
 * recorded as an error, not an update. Calls made before CreateSatGerLib get the
 * NullPointerException text, because no library exists yet.
 */
package br.com.miralor.sat.epson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.phi.alvonia.sat.satger.SatGerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEpsonSatGerLibWrapper.class)
public class EpsonSatGerLibWrapperTest {
    /**
     * JUnit builds a new test instance per test, so each test starts with a wrapper that has no
     * library created.
     */
    private final EpsonSatGerLibWrapper sat = new EpsonSatGerLibWrapper();

    @Test
    public void commandsReturnTheLibrarysAnswers() {
        // Before CreateSatGerLib, the command hits a missing library. The NullPointerException is
        // returned as text beginning with its class name, in the same form that the failure test
        // checks.
        assertTrue(sat.ConsultarSAT(1).startsWith("java.lang.NullPointerException"));
        // An empty string is how creation reports success.
        assertEquals("", sat.CreateSatGerLib(RuntimeEnvironment.getApplication()));

        // Every command is called once, in this order, so the list can be compared as a whole with
        // the recorded native updates.
        List<String> answers = Arrays.asList(
                sat.ConsultarSAT(1),
                sat.AtivarSAT(1, 35, "11222333000181", "cod", 2),
                sat.EnviarDadosVenda(3, "cod", "<CFe/>"),
                sat.CancelarUltimaVenda(4, "cod", "CFe35", "<CFeCanc/>"),
                sat.TesteFimAFim(5, "cod", "<CFe/>"),
                sat.ConsultarStatusOperacional(6, "cod"),
                sat.ConsultarNumeroSessao(7, "cod", 3),
                sat.ConfigurarInterfaceDeRede(8, "cod", "<config/>"),
                sat.AssociarAssinatura(9, "cod", "1122", "sig"),
                sat.ExtrairLogs(10, "cod"),
                sat.BloquearSAT(11, "cod"),
                sat.DesbloquearSAT(12, "cod"),
                sat.TrocarCodigoDeAtivacao(13, "cod", 1, "novo", "novo"),
                sat.AtualizarSAT(14, "cod"),
                sat.VersaoDllGerSAT());
        // These are the library's answers, passed through unchanged. For most commands they begin
        // with the number given as the first argument and then echo the command name and the
        // remaining arguments.
        assertEquals(Arrays.asList(
                "1|ConsultarSAT",
                "2|AtivarSAT|1|35|11222333000181|cod",
                "3|EnviarDadosVenda|cod|<CFe/>",
                "4|CancelarUltimaVenda|cod|CFe35|<CFeCanc/>",
                "5|TesteFimAFim|cod|<CFe/>",
                "6|ConsultarStatusOperacional|cod",
                "7|ConsultarNumeroSessao|cod|3",
                "8|ConfigurarInterfaceDeRede|cod|<config/>",
                "9|AssociarAssinatura|cod|1122|sig",
                "10|ExtrairLogs|cod",
                "11|BloquearSAT|cod",
                "12|DesbloquearSAT|cod",
                "13|TrocarCodigoDeAtivacao|cod|1|novo|novo",
                "14|AtualizarSAT|cod",
                "VersaoDllGerSAT"), answers);
        // Shadow.extract returns the shadow attached to this wrapper, which holds what it sent to
        // the native side.
        ShadowEpsonSatGerLibWrapper nativeSide = Shadow.extract(sat);
        // Updates equal the answers in the same order, so each successful command is reported
        // exactly once. Neither the failed call before creation nor CreateSatGerLib itself added
        // an update.
        assertEquals(answers, nativeSide.getUpdates());
    }

    @Test
    public void libraryFailureReachesNativeSideAndIsReturnedAsText() {
        sat.CreateSatGerLib(RuntimeEnvironment.getApplication());
        // failWith is static on the library and makes the following calls throw. The finally block
        // clears it with null so that later tests are not affected.
        SatGerLib.failWith(new IllegalStateException("sem comunicação"));
        try {
            // The returned text is the exception's toString: the class name, a colon and a space,
            // then the message.
            assertEquals("java.lang.IllegalStateException: sem comunicação", sat.ExtrairLogs(1, "cod"));
        } finally {
            SatGerLib.failWith(null);
        }
        ShadowEpsonSatGerLibWrapper nativeSide = Shadow.extract(sat);
        // Exactly one error is recorded, the failed ExtrairLogs call. CreateSatGerLib's empty
        // answer is not recorded as an error.
        assertEquals(Collections.singletonList("java.lang.IllegalStateException: sem comunicação"),
                nativeSide.getErrors());
        // A failing command reports only an error, and CreateSatGerLib reports nothing, so the
        // update list stays empty.
        assertTrue(nativeSide.getUpdates().isEmpty());
    }
}
