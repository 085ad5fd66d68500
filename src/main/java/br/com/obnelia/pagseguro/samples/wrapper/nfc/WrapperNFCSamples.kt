package br.com.obnelia.pagseguro.samples.wrapper.nfc

import android.content.Context
import br.com.obnelia.pagseguro.plugpagservice.wrapper.IPlugPagWrapper
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCDetectRemoveCard
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNearFieldCardData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNearFieldRemoveCardType
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.EM1KeyType
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

/*
 * Change the slot to use specific one
 */
private const val SLOT_EXAMPLE = 28

/**
 * Every sample builds its own PlugPag from the given context and catches only PlugPagException, so
 * any other exception reaches the caller.
 */
fun getNFCInfosSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        val getNFCInfosResult = plugPagWrapper.getNFCInfos(4)

        // The with block is empty, so the info result is read and then discarded.
        with(getNFCInfosResult.result) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun startNFCCardDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        plugPagWrapper.startNFCCardDirectly()

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

/**
 * stopNFCCardDirectly runs on a new PlugPag, not on the instance created in
 * startNFCCardDirectlySample.
 */
fun stopNFCCardDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        plugPagWrapper.stopNFCCardDirectly()

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun authNFCCardDirectlyWithTimeoutSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // This entry matches the one in authNFCCardDirectlySample; the two samples differ only in the
    // timeout argument.
    val dataEntry = PlugPagNFCAuth(
        slot = 4,
        block = 0,
        password = byteArrayOf(0), // This one isn't a valid field, please check the example visible on PlugPag integration guide
        keyType = EM1KeyType.TYPE_A
    )

    try {
        // Named arguments let timeout be left out, as authNFCCardDirectlySample does.
        val authNFCCardDirectlyResult = plugPagWrapper.authNFCCardDirectly(
            dataEntry = dataEntry,
            timeout = 500, // optional
        )

        with(authNFCCardDirectlyResult) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun authNFCCardDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    val dataEntry = PlugPagNFCAuth(
        slot = 4,
        block = 0,
        password = byteArrayOf(0), // This one isn't a valid field, please check the example visible on PlugPag integration guide
        keyType = EM1KeyType.TYPE_A
    )

    try {
        // Called with dataEntry alone, without the timeout used in the sample above.
        val authNFCCardDirectlyResult = plugPagWrapper.authNFCCardDirectly(dataEntry)

        with(authNFCCardDirectlyResult) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun writeToNFCCardDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // block takes SLOT_EXAMPLE (28) while slot stays the literal 4; changing SLOT_EXAMPLE moves
    // both the read and the write samples to another block.
    val dataEntry = PlugPagSimpleNFCData(
        slot = 4,
        block = SLOT_EXAMPLE,
        value = byteArrayOf(0), // this one isn't a valid field, please check the example visible on PlugPag integration guide
    )

    try {
        val writeResult = plugPagWrapper.writeToNFCCardDirectly(dataEntry)

        with(writeResult) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun readNFCCardDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // Same slot and block as writeToNFCCardDirectlySample, so this read targets the block written
    // there.
    val dataEntry = PlugPagSimpleNFCData(
        slot = 4,
        block = SLOT_EXAMPLE,
        value = byteArrayOf(0), // this one isn't a valid field, please check the example visible on PlugPag integration guide
    )

    try {
        val readNFCCardDirectly = plugPagWrapper.readNFCCardDirectly(dataEntry)

        with(readNFCCardDirectly.result) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

/**
 * abortNFC is called on a fresh PlugPag; nothing here ties it to the wrapper that started an NFC
 * operation.
 */
fun abortNFCSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        val abortNFCResult = plugPagWrapper.abortNFC()

        with(abortNFCResult.result) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}


fun detectNfcCardDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        val detectNearFieldCardResult =
            plugPagWrapper.detectNfcCardDirectly(4, 500)  //Slot and timeout must be provided, check PlugPag integration guide for a list of acceptable values

        with(detectNearFieldCardResult.result) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}


fun detectNfcRemoveDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    val plugPagNFCDetectRemoveCard = PlugPagNFCDetectRemoveCard(
        type = PlugPagNearFieldRemoveCardType.REMOVE, // Please check PlugPag integration guide for valid values, this one isn't a valid field
        timeout = 0, // Please check PlugPag integration guide for valid values, this one isn't a valid field
    )

    try {
        plugPagWrapper.detectNfcRemoveDirectly(plugPagNFCDetectRemoveCard)

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}


fun apduCommandSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    val apdu = byteArrayOf(0) // apdu Value. Check PlugPag Integration guide for more information
    val timeout = 256 // int value

    try {
        plugPagWrapper.apduCommand(
            apduData = apdu,
            timeOut = timeout,
        )
    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun readFromNFCCardSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // Built with no arguments, so every field keeps its constructor default before
    // readFromNFCCard.
    val nfcEntry = PlugPagNearFieldCardData()

    try {
        val readNearFieldCardResult = plugPagWrapper.readFromNFCCard(nfcEntry)

        with(readNearFieldCardResult.result) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun writeToNFCCardSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // Same default-built entry as the read sample.
    val nfcEntry = PlugPagNearFieldCardData()

    try {
        val writeNearFieldCardResult = plugPagWrapper.writeToNFCCard(nfcEntry)

        with(writeNearFieldCardResult.result) {
            //Do something with the result...
        }

    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun justAuthNfcDirectlySample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // PlugPagNFCAuthDirectly receives block as a Byte, so 0 is converted with toByte().
    val block = 0.toByte()
    // Six bytes, each 0xFF; toByte() is needed because 0xFF is the Int 255, outside Byte's range,
    // and converts to -1.
    val password = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte())
    val keyType = EM1KeyType.TYPE_A
    val cardId = byteArrayOf(0)

    val plugPagNFCAuthDirectly = PlugPagNFCAuthDirectly(
        block = block,
        password = password,
        keyType = keyType,
        cardId = cardId,
    )

    try {
        plugPagWrapper.justAuthNfcDirectly(plugPagNFCAuthDirectly)
    } catch (e: PlugPagException) {
        //Handle exception...
    }

}


fun beepSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    val plugPagBeepData = PlugPagBeepData(
            times = 1,
            timeMs = 500,
    )

    try {
        plugPagWrapper.beep(beepData = plugPagBeepData)
    } catch (e: PlugPagException) {
        //Handle exception...
    }
}

fun setLedSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    // Binary literal with only bit 3 set, equal to decimal 8.
    val plugPagLedData = PlugPagLedData(colors = 0b00001000) // Value. Check PlugPag Integration guide for more information

    try {
        plugPagWrapper.setLed(ledData = plugPagLedData)
    } catch (e: PlugPagException) {
        //Handle exception...
    }
}
