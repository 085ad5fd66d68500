// Stand-in for the fiscal (SAT) device's library (outside code that can't be had here). Only the
// members EpsonSatGerLibWrapper calls. Each command answers with one line built from its
// arguments, session number first, fields split by '|', and reports that line through
// onReceivedDataUpdate. When the caller has set a failure, each command reports it through
// onError and throws it instead.
package com.phi.alvonia.sat.satger;

import android.content.Context;

public class SatGerLib {
    /**
     * Told of each command's answer or failure.
     */
    public interface OnDataReceived {
        void onError(Exception e);

        void onReceivedDataUpdate(String data);
    }

    private static volatile RuntimeException failure;

    private final OnDataReceived listener;

    /**
     * The context would reach the device; this stand-in has no device behind it.
     */
    public SatGerLib(Context context, OnDataReceived listener) {
        this.listener = listener;
    }

    /**
     * Makes every later command fail with the given exception; null lets them answer again.
     */
    public static void failWith(RuntimeException e) {
        failure = e;
    }

    private String answer(Object... fields) {
        RuntimeException e = failure;
        if (e != null) {
            listener.onError(e);
            throw e;
        }
        StringBuilder line = new StringBuilder();
        for (Object field : fields) {
            if (line.length() > 0) {
                line.append('|');
            }
            line.append(field);
        }
        listener.onReceivedDataUpdate(line.toString());
        return line.toString();
    }

    public String ConsultarSAT(int numeroSessao) {
        return answer(numeroSessao, "ConsultarSAT");
    }

    public String AtivarSAT(int subComando, int codigoUF, String CNPJ, String codigoAtivacao, int numeroSessao) {
        return answer(numeroSessao, "AtivarSAT", subComando, codigoUF, CNPJ, codigoAtivacao);
    }

    public String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda) {
        return answer(numeroSessao, "EnviarDadosVenda", codigoAtivacao, dadosVenda);
    }

    public String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chave, String dadosCancelamento) {
        return answer(numeroSessao, "CancelarUltimaVenda", codigoAtivacao, chave, dadosCancelamento);
    }

    public String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda) {
        return answer(numeroSessao, "TesteFimAFim", codigoAtivacao, dadosVenda);
    }

    public String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
        return answer(numeroSessao, "ConsultarStatusOperacional", codigoAtivacao);
    }

    public String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int cNumeroSessao) {
        return answer(numeroSessao, "ConsultarNumeroSessao", codigoAtivacao, cNumeroSessao);
    }

    public String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String configuracao) {
        return answer(numeroSessao, "ConfigurarInterfaceDeRede", codigoAtivacao, configuracao);
    }

    public String AssociarAssinatura(int numeroSessao, String codigoAtivacao, String CNPJValue, String assinaturaCNPJs) {
        return answer(numeroSessao, "AssociarAssinatura", codigoAtivacao, CNPJValue, assinaturaCNPJs);
    }

    public String ExtrairLogs(int numeroSessao, String codigoAtivacao) {
        return answer(numeroSessao, "ExtrairLogs", codigoAtivacao);
    }

    public String BloquearSAT(int numeroSessao, String codigoAtivacao) {
        return answer(numeroSessao, "BloquearSAT", codigoAtivacao);
    }

    public String DesbloquearSAT(int numeroSessao, String codigoAtivacao) {
        return answer(numeroSessao, "DesbloquearSAT", codigoAtivacao);
    }

    public String TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo, String confNovoCodigo) {
        return answer(numeroSessao, "TrocarCodigoDeAtivacao", codigoAtivacao, opcao, novoCodigo, confNovoCodigo);
    }

    public String AtualizarSAT(int numeroSessao, String codigoAtivacao) {
        return answer(numeroSessao, "AtualizarSAT", codigoAtivacao);
    }

    /**
     * Takes no arguments, so its line holds only the command's name.
     */
    public String VersaoDllGerSAT() {
        return answer("VersaoDllGerSAT");
    }
}
