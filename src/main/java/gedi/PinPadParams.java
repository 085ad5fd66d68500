package gedi;

import android.app.Activity;
import android.widget.Button;

/**
 * The PIN pad as Core.GeneratePINPrepareData lays it out: the output buffer, the thirteen keys,
 * the optional back key and the activity whose display gives the rotation.
 */
public class PinPadParams {
    public byte[] pos;
    public Button button0;
    public Button button1;
    public Button button2;
    public Button button3;
    public Button button4;
    public Button button5;
    public Button button6;
    public Button button7;
    public Button button8;
    public Button button9;
    public Button button10;
    public Button button11;
    public Button button12;
    public Button btnBack;
    public Activity activity;
}
