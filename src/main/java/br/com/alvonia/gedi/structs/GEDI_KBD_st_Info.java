package br.com.alvonia.gedi.structs;

import android.widget.Button;

/**
 * The buttons of an on-screen keyboard, one for each key.
 */
public class GEDI_KBD_st_Info {
    public Button btn0;
    public Button btn1;
    public Button btn2;
    public Button btn3;
    public Button btn4;
    public Button btn5;
    public Button btn6;
    public Button btn7;
    public Button btn8;
    public Button btn9;
    public Button btnCancel;
    public Button btnClear;
    public Button btnEnter;
}
