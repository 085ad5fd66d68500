/*
 * Payment outcomes, each with the integer code sent in result bundles; fromCode maps a code back
 * to its outcome.
 */
package br.com.mibeza.payment.sdk.internal.model

enum class TransactionStatusEnum(val code:Int) {
    UNKNOWN(0),
    APPROVED(1),
    DECLINED(2),
    ABORTED(3),

   ;

    companion object {
        fun fromCode(code: Int) = values().first { it.code == code }
    }
}
