/*
 * Wraps one SatGerLib instance and hands its results and callbacks over to native code.
 * CreateSatGerLib must succeed first, because it builds the library with this object registered as
 * its data listener. Each command method passes its arguments through unchanged and returns the
 * library's string reply. If anything throws, it returns the exception's toString text instead, so
 * no exception leaves the wrapper. Errors and data updates that the library reports through the
 * listener are logged and relayed to the two native methods.
 */
package br.com.miralor.sat.epson;

import android.content.Context;
import android.util.Log;

import com.phi.alvonia.sat.satger.SatGerLib;

public class EpsonSatGerLibWrapper implements SatGerLib.OnDataReceived {
    private final String TAG = EpsonSatGerLibWrapper.class.getName();

    private SatGerLib satGerLib;

    /**
     * Only the exception's toString text reaches native code, so the stack trace survives only in
     * the log.
     */
    @Override
    public void onError(Exception e) {
        Log.e(TAG, "EpsonSatGerLibWrapper onError", e);
        onErrorNative(e.toString());
    }

    /**
     * Data pushed by the library is logged in full and handed unchanged to native code.
     */
    @Override
    public void onReceivedDataUpdate(String data) {
        Log.d(TAG, "EpsonSatGerLibWrapper onReceivedDataUpdate " + data);
        onReceivedDataUpdateNative(data);
    }

    /**
     * Success returns an empty string. A failure returns the exception text, which always starts
     * with the exception class name and so is never empty. If the constructor throws, the
     * assignment never happens and satGerLib keeps its previous value.
     */
    public String CreateSatGerLib(Context context) {
        try {
            satGerLib = new SatGerLib(context, this);
        } catch (Exception e) {
            return e.toString();
        }
        // sucesso
        return "";
    }

    /**
     * Pattern shared by every command below: if CreateSatGerLib never succeeded, satGerLib is
     * null, and the resulting NullPointerException is caught and its text returned like any other
     * failure.
     */
    public String ConsultarSAT(int numeroSessao) {
        try {
            return satGerLib.ConsultarSAT(numeroSessao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Arguments reach the library in the order received, and no value is checked here.
     */
    public String AtivarSAT(int subComando, int codigoUF, String CNPJ, String codigoAtivacao, int numeroSessao) {
        try {
            return satGerLib.AtivarSAT(subComando, codigoUF, CNPJ, codigoAtivacao, numeroSessao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda) {
        try {
            return satGerLib.EnviarDadosVenda(numeroSessao, codigoAtivacao, dadosVenda);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chave, String dadosCancelamento) {
        try {
            return satGerLib.CancelarUltimaVenda(numeroSessao, codigoAtivacao, chave, dadosCancelamento);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda) {
        try {
            return satGerLib.TesteFimAFim(numeroSessao, codigoAtivacao, dadosVenda);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
        try {
            return satGerLib.ConsultarStatusOperacional(numeroSessao, codigoAtivacao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int cNumeroSessao) {
        try {
            return satGerLib.ConsultarNumeroSessao(numeroSessao, codigoAtivacao, cNumeroSessao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String configuracao) {
        try {
            return satGerLib.ConfigurarInterfaceDeRede(numeroSessao, codigoAtivacao, configuracao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String AssociarAssinatura(int numeroSessao, String codigoAtivacao, String CNPJValue, String assinaturaCNPJs) {
        try {
            return satGerLib.AssociarAssinatura(numeroSessao, codigoAtivacao, CNPJValue, assinaturaCNPJs);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String ExtrairLogs(int numeroSessao, String codigoAtivacao) {
        try {
            return satGerLib.ExtrairLogs(numeroSessao, codigoAtivacao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String BloquearSAT(int numeroSessao, String codigoAtivacao) {
        try {
            return satGerLib.BloquearSAT(numeroSessao, codigoAtivacao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String DesbloquearSAT(int numeroSessao, String codigoAtivacao) {
        try {
            return satGerLib.DesbloquearSAT(numeroSessao, codigoAtivacao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo, String confNovoCodigo) {
        try {
            return satGerLib.TrocarCodigoDeAtivacao(numeroSessao, codigoAtivacao, opcao, novoCodigo, confNovoCodigo);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String AtualizarSAT(int numeroSessao, String codigoAtivacao) {
        try {
            return satGerLib.AtualizarSAT(numeroSessao, codigoAtivacao);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Unlike the other commands, this one takes no session number or activation code.
     */
    public String VersaoDllGerSAT() {
        try {
            return satGerLib.VersaoDllGerSAT();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Implemented outside Java; it receives only the exception text produced in onError.
     */
    public native void onErrorNative(String error);

    /**
     * Implemented outside Java; it receives each data update string from onReceivedDataUpdate.
     */
    public native void onReceivedDataUpdateNative(String data);
}
