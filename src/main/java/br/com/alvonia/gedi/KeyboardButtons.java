/*
 * Holds the thirteen keyboard buttons as final fields, copied from a GEDI_KBD_st_Info when the
 * object is built. buttonsToString reads their current texts on each call.
 */
package br.com.alvonia.gedi;

import android.widget.Button;

import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

/**
 * The buttons of an on-screen keyboard, taken from its GEDI_KBD_st_Info.
 */
public class KeyboardButtons {
    public final Button btn0;
    public final Button btn1;
    public final Button btn2;
    public final Button btn3;
    public final Button btn4;
    public final Button btn5;
    public final Button btn6;
    public final Button btn7;
    public final Button btn8;
    public final Button btn9;
    public final Button btnCancel;
    public final Button btnClear;
    public final Button btnEnter;

    /**
     * Copies the references at construction, so assigning a different button to the info object
     * later does not change this object; a null info throws NullPointerException.
     */
    public KeyboardButtons(GEDI_KBD_st_Info info) {
        btn0 = info.btn0;
        btn1 = info.btn1;
        btn2 = info.btn2;
        btn3 = info.btn3;
        btn4 = info.btn4;
        btn5 = info.btn5;
        btn6 = info.btn6;
        btn7 = info.btn7;
        btn8 = info.btn8;
        btn9 = info.btn9;
        btnCancel = info.btnCancel;
        btnClear = info.btnClear;
        btnEnter = info.btnEnter;
    }

    /**
     * One "name=text" pair per button, in key order, e.g. "btn0=0, btn1=1, ... btnEnter=OK".
     */
    public String buttonsToString() {
        // buttons and names are parallel arrays and must stay in the same order, so that each name
        // labels its own button.
        Button[] buttons = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnCancel, btnClear, btnEnter};
        String[] names = {"btn0", "btn1", "btn2", "btn3", "btn4", "btn5", "btn6", "btn7", "btn8", "btn9", "btnCancel", "btnClear", "btnEnter"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < buttons.length; i++) {
            // A missing button prints as null; for example, an absent btnCancel gives
            // "btnCancel=null", because appending a null CharSequence writes the text null.
            text.append(i == 0 ? "" : ", ").append(names[i]).append('=').append(buttons[i] == null ? null : buttons[i].getText());
        }
        return text.toString();
    }
}
