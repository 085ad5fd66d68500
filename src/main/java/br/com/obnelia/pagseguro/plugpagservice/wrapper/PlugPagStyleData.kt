package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The colours of the service's screens, as RGB Ints, in this order.
 */
data class PlugPagStyleData(
    val titleTextColor: Int,
    val titleBackgroundColor: Int,
    val bodyTextColor: Int,
    val bodyHighlightColor: Int,
    val bodyBackgroundColor: Int,
    val confirmTextColor: Int,
    val confirmBackgroundColor: Int,
    val cancelTextColor: Int,
    val cancelBackgroundColor: Int,
    val otherButtonTextColor: Int,
    val otherButtonBackgroundColor: Int,
    val inputTextColor: Int,
    val inputBackgroundColor: Int,
    val dividerColor: Int
)
