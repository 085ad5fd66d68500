/*
 * Turns on-screen keypad buttons into a one-slot key buffer that a caller polls. Set wraps the
 * given keyboard info in a button set and attaches click listeners that each overwrite the shared
 * pressedKey field. Get then waits for that field to leave NONE and clears it as it reads. Set has
 * to run before Get can see any press, and only the latest click is kept between reads.
 */
package gedi;

import android.view.View;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.KeyboardButtons;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

class KeyboardImpl extends br.com.alvonia.gedi.BaseKeyboard {

    private static final Logger log = Logger.getLogger(KeyboardImpl.class.getName());
    /**
     * Null until Set runs, so getButtons returns null before then.
     */
    private KeyboardButtons buttons;
    /**
     * Volatile because click listeners write it on the view's thread while Get polls it from the
     * caller's thread; NONE means no unread press.
     */
    private volatile GEDI_KBD_e_Key pressedKey = GEDI_KBD_e_Key.NONE;

    public KeyboardImpl(FactoryServiceBridge sdk) {

    }

    @Override
    public void Set(GEDI_KBD_st_Info keyboard) throws GediException {
        buttons = new KeyboardButtons(keyboard);

        log.debug("[Set] This: " + this + " " + System.identityHashCode(this) + "\nButtons: " + buttons.buttonsToString());
        // Drops any press left over from an earlier button set before the new listeners are
        // attached.
        pressedKey = GEDI_KBD_e_Key.NONE;
        bindButtons();
    }

    private void bindButtons() {

        KeyboardButtons k = buttons; //atribui a interface.

        // Every listener only records its own key constant, so several presses before a read
        // collapse into the last one.
        k.btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM0;
            }

        });

        k.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM1;
            }

        });

        k.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM2;
            }

        });

        k.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM3;
            }

        });

        k.btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM4;
            }

        });

        k.btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM5;
            }

        });

        k.btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM6;
            }

        });

        k.btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM7;
            }

        });

        k.btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM8;
            }

        });

        k.btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.NUM9;
            }

        });

        k.btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.ENTER;
            }

        });

        k.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.CANCEL;
            }

        });

        k.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedKey = GEDI_KBD_e_Key.CLEAR;
            }

        });
    }

    @Override
    public GEDI_KBD_e_Key Get(int timeoutMs, boolean keep) throws GediException {
        // With keep true any press made before this call is discarded, so only a press during the
        // wait is returned.
        if (keep)
            pressedKey = GEDI_KBD_e_Key.NONE;
        // A timeout of zero or less skips waiting and just returns whatever press is pending, or
        // NONE.
        if (timeoutMs > 0) {
            try {
                long start = System.currentTimeMillis();
                // Polls every 50 ms; with timeoutMs 120 and no press the loop checks at about 0,
                // 50, 100 and 150 ms and returns at 150, so the wait can overrun by up to one
                // sleep.
                while (pressedKey == GEDI_KBD_e_Key.NONE && System.currentTimeMillis() - start < timeoutMs)
                    Thread.sleep(50);

            } catch (Exception e) {
                // An interrupted sleep surfaces as SYS_ERROR with the cause attached.
                throw new GediException(GEDI_e_Ret.SYS_ERROR, "[Get] Error.", e);
            }
        }
        GEDI_KBD_e_Key ret = pressedKey;
        // Clearing after the read means each press is reported once.
        pressedKey = GEDI_KBD_e_Key.NONE;
        return ret;
    }

    /**
     * Lets other classes in the package discard a pending press without reading it.
     */
    void clearPressedKey() {
        pressedKey = GEDI_KBD_e_Key.NONE;
    }

    public KeyboardButtons getButtons() {
        return buttons;
    }



}
