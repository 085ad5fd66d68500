/*
 * Wraps a remote security-device service for app code. Almost every public method forwards its
 * arguments unchanged to BaseBinder.mService, a static SecurityService proxy that each constructor
 * looks up and replaces, so all Core instances share whichever proxy was set last. The local work
 * is in two places. PIN-pad layout helpers measure on-screen keys, remap each rectangle by the
 * Display rotation and pack it as four little-endian 16-bit values into a caller-supplied byte
 * buffer. A device token routine folds a serial and a seed into 16 bytes, runs two SM4 passes
 * through the service and hex-encodes part of the result.
 */
package jalrarix.sdk4.libbasebinder;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import gedi.CallbackListener;
import gedi.DecodeParams;
import gedi.IscService;
import gedi.MarkerInterfaceV;
import gedi.MarkerInterfaceW;
import gedi.MarkerInterfaceX;
import gedi.ParcelablePayload;
import gedi.PinPadParams;
import gedi.SecurityService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Core extends BaseBinder {

    static final String TAG = "LibCore";


//    key type for getMac/getMacEx
    public static final byte GETMAC_DES  = 0x01;
    /**
     * Key-type codes for getMac and getMacEx. DES, 3DES and AES are the single bits 0x01, 0x02 and
     * 0x04, while SM4 is 0x10.
     */
    public static final byte GETMAC_3DES = 0x02;
    public static final byte GETMAC_SM4  = 0x10;
    public static final byte GETMAC_AES  = 0x04;
//    key type for encrypt/decrypt
    public static final byte EnDecrypt_DES  = 0x01;
    /**
     * Same numeric codes as the GETMAC_ set, kept separate for encrypt and decrypt calls.
     * SM4KeyEncrypt passes EnDecrypt_SM4 as the first argument of dataEnDecryptDeviceEx.
     */
    public static final byte EnDecrypt_3DES = 0x02;
    public static final byte EnDecrypt_SM4  = 0x10;
    public static final byte EnDecrypt_AES  = 0x04;

//    pin.activity.data
    public static final byte PIN_CMD_PREPARE = 0x01;
    public static final byte PIN_CMD_UPDATE = 0x02;
    public static final byte PIN_CMD_QUIT = 0x03;

//    pin.updata.data
    public static final byte PIN_PREPARE_ONLINE = 0x01;
    /**
     * The values pair by high nibble: 0x0_ for the first two, 0x1_ for the A and B entries and
     * 0x2_ for their New forms. Within each pair the low nibble is 1 for the first entry and 2 for
     * the second.
     */
    public static final byte PIN_PREPARE_OFFLINE = 0x02;
    public static final byte PIN_PREPARE_APassword = 0x11;
    public static final byte PIN_PREPARE_BPAssword = 0x12;
    public static final byte PIN_PREPARE_APAsswordNew = 0x21;
    public static final byte PIN_PREPARE_BPAsswordNew = 0x22;

//    pin.quit.data
    public static final byte PIN_QUIT_SUCCESS = 0x00;
    /**
     * These are negative bytes. Read as unsigned, -4, -5, -10, -11 and -14 are 0xFC, 0xFB, 0xF6,
     * 0xF5 and 0xF2, and PIN_QUIT_REMOVE_CARD at -112 is 0x90.
     */
    public static final byte PIN_QUIT_CANCEL = -4;
    public static final byte PIN_QUIT_TIMEOUT = -5;
    public static final byte PIN_QUIT_ERROR = -10;
    public static final byte PIN_QUIT_BYPASS = -11;
    // added error pan result .
    public static final byte PIN_QUIT_ERRORPAN = -14;

//    pin quit data for multi pins.
    public static final byte PIN_QUIT_REMOVE_CARD = -112;

//    pin callback struct
    public static final byte PIN_QUIT_NOUPLOAD = 0x00;
    /**
     * These reuse the PIN_QUIT_ prefix as a separate set of 0, 1 and 2. PIN_QUIT_NOUPLOAD shares
     * 0x00 with PIN_QUIT_SUCCESS, so values from the two sets cannot be told apart by number
     * alone.
     */
    public static final byte PIN_QUIT_PAINUPLOAD = 0x01;

    public static final byte PIN_QUIT_PINBLOCKUPLOAD = 0x02;

//    enum: pdd mode
    public static final int PDD_MODE_NONE = 0;
    public static final int PDD_MODE_9797 = 1;
    public static final int PDD_MODE_2 = 2;

//    enum: key
    public static final byte KEY_PROTECT_ZERO = 0;
    /**
     * The KEY_PROTECT_ and KEY_REQUEST_ sets agree on 1 for TLK and 3 for TMK.
     */
    public static final byte KEY_PROTECT_TLK = 1;
    public static final byte KEY_PROTECT_TMK = 3;

    /**
     * Request codes are not contiguous: 2, 6, 7 and 11 to 24 have no constant here, and DDEK and
     * DMAK sit at 25 and 26.
     */
    public static final byte KEY_REQUEST_TLK = 1;
    public static final byte KEY_REQUEST_TMK = 3;
    public static final byte KEY_REQUEST_IPEK = 4;
    public static final byte KEY_REQUEST_KBPK = 5;
    public static final byte KEY_REQUEST_PEK = 8;
    public static final byte KEY_REQUEST_DEK = 9;
    public static final byte KEY_REQUEST_MAK = 10;
    public static final byte KEY_REQUEST_DDEK = 25;
    public static final byte KEY_REQUEST_DMAK = 26;

//    enum:du key index
    public static final byte IM_KEY_DES     = 0x03;
    /**
     * Key indexes in this set do not match the GETMAC_ and EnDecrypt_ codes. Here 3DES is 0x00 and
     * DES is 0x03, the reverse of what those sets would suggest, so the two sets must not be
     * swapped.
     */
    public static final byte IM_KEY_3DES    = 0x00;
    public static final byte IM_KEY_SM4     = 0x02;
    public static final byte IM_KEY_AES     = 0x01;

    //enum:sm key index
    public static final byte PMK_UPDATE_KEYINDEX    = 0x01;
    /**
     * PMK_UPDATE_KEYLEN is 0x10, which is 16.
     */
    public static final byte PMK_UPADATE_KEYTYPE     = 0x01;
    public static final byte PMK_UPDATE_KEYLEN     = 0x10;

    //enum: CALLBACK
    public static final int CALLBACK_NOTIFY    = 2817;
    /**
     * Callback ids run without gaps from 0x0B01 (2817) to 0x0B09 (2825). CALLBACK_PINN at 2830 is
     * 0x0B0E, and CALLBACK_PINPAD_ACCESSIBILITY, written in hex as 0x0B21, is 2849.
     */
    public static final int CALLBACK_PIN        = 2818;
    public static final int CALLBACK_AMOUNT     = 2819;
    public static final int CALLBACK_APPREF     = 2820;
    public static final int CALLBACK_ONLINE     = 2821;
    public static final int CALLBACK_ADVICE     = 2822;
    public static final int CALLBACK_PINRESULT     = 2823;
    public static final int CALLBACK_UNKNOWNTLV     =  2824;
    public static final int CALLBACK_VERIFYUSERIDCARD =  2825;
    /**
     * ENCRYPT_MODE and DECRYPT_MODE are 0 and 1, while ENCRYPT_MODE_ECB and ENCRYPT_MODE_CBC are 1
     * and 2. The value 1 therefore means decrypt in one set and ECB in the other, so each set
     * belongs only with its own parameter.
     */
    public static final int ENCRYPT_MODE   = 0;
    public static final int DECRYPT_MODE   = 1;
    public static final int ENCRYPT_MODE_ECB   = 1;
    public static final int ENCRYPT_MODE_CBC   = 2;

    /**
     * Same values as EnDecrypt_DES, EnDecrypt_3DES and EnDecrypt_AES, but typed int and with no
     * SM4 entry.
     */
    public static final int ALGORITHM_DES   = 1;
    public static final int ALGORITHM_3DES   = 2;
    public static final int ALGORITHM_AES   = 4;

    public static final int CALLBACK_PINN = 2830;

    public static final int CALLBACK_PINPAD_ACCESSIBILITY = 0x0B21;


    /**
     * Context given to the constructor. The layout helpers take their own Context or Activity
     * argument instead of using this field.
     */
    private Context context;

    /**
     * Resolved in each constructor from Binder.getCallingUid and sent to the service through
     * setPackageName.
     */
    private String pkgName = "";

    /**
     * Upper-case digit table indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Produces two upper-case hex characters per byte, high nibble first. Masking with 0x0F after
     * the shift keeps sign-extended negative bytes in range, so -1 becomes "FF" and 0x0A becomes
     * "0A". A null array throws NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0, index = 0; i < bytes.length; ++i) {
            int b = bytes[i];
            chars[index++] = HEX_DIGITS[(b >> 4) & 0x0F];
            chars[index++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Writes the button's screen rectangle into pos[0..7] as left, top, right and bottom, each a
     * little-endian short from shortToByte, remapped by drirection. Callers take drirection from
     * Display.getRotation (0 to 3). Example for direction 0: a 50x40 button at (100, 200) gives
     * 100, 200, 150, 240, stored as 64 00 C8 00 96 00 F0 00. pos must hold at least 8 bytes. The
     * method always returns 0, and a direction outside 0 to 3 leaves pos untouched.
     */
    public static int getButtonPosition(Button button, byte[] pos, int drirection) {
        // Real metrics of the default display, reached through the button's own context.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) button.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);

        int screenHeight;
        int screenWidth;

        // For rotations 1 and 3 the metric width and height are swapped, so screenWidth holds the
        // current height and screenHeight the current width. The zero fallbacks of 1366 and 768
        // are swapped the same way.
        if (drirection == 1 || drirection == 3) {
            screenHeight = dm.widthPixels;
            screenWidth = dm.heightPixels;
            if (screenWidth == 0) {
                screenWidth = 1366;
            }

            if (screenHeight == 0) {
                screenHeight = 768;
            }
        } else {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if (screenWidth == 0) {
                screenWidth = 768;
            }

            if (screenHeight == 0) {
                screenHeight = 1366;
            }
        }

        int[] location = new int[2];
        // getLocationOnScreen fills location with the button's top-left corner in current screen
        // pixels.
        button.getLocationOnScreen(location);
        if (drirection == 0) {
            // Direction 0 needs no remap. The origin is written first, then location is advanced
            // in place to the far corner, so it no longer holds the origin afterward.
            System.arraycopy(shortToByte((short)location[0]), 0, pos, 0, 2);
            System.arraycopy(shortToByte((short)location[1]), 0, pos, 2, 2);
            location[0] += button.getWidth();
            location[1] += button.getHeight();
            System.arraycopy(shortToByte((short)location[0]), 0, pos, 4, 2);
            System.arraycopy(shortToByte((short)location[1]), 0, pos, 6, 2);
        } else {
            int[] tempLeftTop;
            // Rotation 2 mirrors both axes, so the button's far corner becomes the new top-left.
            // Example with a 768x1366 reading: a 50x40 button at (100, 200) gives (618, 1126) and
            // (668, 1166).
            if (drirection == 2) {
                tempLeftTop = new int[]{location[0] + button.getWidth(), location[1] + button.getHeight()};
                tempLeftTop[0] = screenWidth - tempLeftTop[0];
                tempLeftTop[1] = screenHeight - tempLeftTop[1];
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                location[0] = screenWidth - location[0];
                location[1] = screenHeight - location[1];
                System.arraycopy(shortToByte((short)location[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)location[1]), 0, pos, 6, 2);
            } else if (drirection == 3) {
                tempLeftTop = new int[]{location[1], screenHeight - (location[0] + button.getWidth())};
                int[] tempRightBotton = new int[]{location[1] + button.getHeight(), screenHeight - location[0]};
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[1]), 0, pos, 6, 2);
            } else if (drirection == 1) {
                tempLeftTop = new int[2];
                tempLeftTop[0] = screenWidth - (location[1] + button.getHeight());
                tempLeftTop[1] = location[0];
                int[] tempRightBotton = new int[]{screenWidth - location[1], tempLeftTop[1] + button.getWidth()};
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[1]), 0, pos, 6, 2);
            }

        }
        return 0;
    }

    /**
     * Writes the button rectangle into pos[0..7], widened by nLeft, nTop, nRight and nBottom
     * pixels, with no rotation remap. Left and top are floored at 0, and right and bottom are
     * capped at the display size read from context. Example on a 768-wide display with all margins
     * 10: a 50x40 button at (100, 200) gives 90, 190, 160, 250. The same button at (740, 200) gets
     * a right edge of 768 instead of 800. Always returns 0.
     */
    public static int getButtonPositionInAccessibilityMode(Button button, byte[] pos, Context context, int nLeft, int nRight, int nTop, int nBottom) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int wOrigWidthPixels = dm.widthPixels;
        int wOrigHeightPixels = dm.heightPixels;
        int wWidthPixels = dm.widthPixels;
        int wHeightPixels = dm.heightPixels;

        // Zero readings fall back to 768 wide and 1366 tall. The fallback only affects the caps on
        // right and bottom.
        if (wOrigWidthPixels == 0) {
            wWidthPixels = 768;
        }

        if (wOrigHeightPixels == 0) {
            wHeightPixels = 1366;
        }
        Log.v(TAG, button.getText() + "--:" + "widthPixels--heightPixels:  " + wWidthPixels + " -- " + wHeightPixels);

        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;

        int[] location = new int[2];
        button.getLocationOnScreen(location);

        // All dimensions here are in pixels

        // Get top left corner
        left = location[0] - nLeft < 0 ? 0 : location[0] - nLeft;
        System.arraycopy(shortToByte((short)left), 0, pos, 0, 2);
        Log.v(TAG, "widthPixels--heightPixels: leftTop-X：" + left);

        // Top is floored at 0 in the same way as left, so a button at y 4 with nTop 10 gives 0
        // rather than -6.
        top = location[1] - nTop < 0 ? 0 : location[1] - nTop;
        System.arraycopy(shortToByte((short)top), 0, pos, 2, 2);
        Log.v(TAG, "widthPixels--heightPixels: leftTop-y：" + top);

        // Get bottom right corner
        location[0] += button.getWidth();
        location[1] += button.getHeight();
        // The margin is added after location has moved to the far corner, so right is x + width +
        // nRight before the cap is applied.
        right = location[0] + nRight > wWidthPixels ? wWidthPixels :  (location[0] + nRight);
        System.arraycopy(shortToByte((short)right), 0, pos, 4, 2);
        Log.v(TAG, "widthPixels--heightPixels: rightBotton-X：" + right);


        bottom = location[1] + nBottom > wHeightPixels ? wHeightPixels : (location[1] + nBottom);
        System.arraycopy(shortToByte((short)bottom), 0, pos, 6, 2);
        Log.v(TAG, "widthPixels--heightPixels: rightBotton-Y：" + bottom);

        return 0;
    }

    /**
     * View overload with the same rotation remap as the Button overload of getButtonPosition. The
     * display comes from the context argument and is read with getMetrics rather than
     * getRealMetrics, so the sizes used for rotations 1 to 3 can leave out areas held by system
     * decorations. There is no bounds check, and the return value is always 0.
     */
    public static int getButtonPosition_HS(View button, byte[] pos, Context context, int drirection) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight;
        int screenWidth;

        if (drirection == 1 || drirection == 3) {
            screenHeight = dm.widthPixels;
            screenWidth = dm.heightPixels;
            if (screenWidth == 0) {
                screenWidth = 1366;
            }

            if (screenHeight == 0) {
                screenHeight = 768;
            }
        } else {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if (screenWidth == 0) {
                screenWidth = 768;
            }

            if (screenHeight == 0) {
                screenHeight = 1366;
            }
        }

        int[] location = new int[2];
        button.getLocationOnScreen(location);
        if (drirection == 0) {
            System.arraycopy(shortToByte((short)location[0]), 0, pos, 0, 2);
            System.arraycopy(shortToByte((short)location[1]), 0, pos, 2, 2);
            location[0] += button.getWidth();
            location[1] += button.getHeight();
            System.arraycopy(shortToByte((short)location[0]), 0, pos, 4, 2);
            System.arraycopy(shortToByte((short)location[1]), 0, pos, 6, 2);
        } else {
            int[] tempLeftTop;
            if (drirection == 2) {
                tempLeftTop = new int[]{location[0] + button.getWidth(), location[1] + button.getHeight()};
                tempLeftTop[0] = screenWidth - tempLeftTop[0];
                tempLeftTop[1] = screenHeight - tempLeftTop[1];
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                location[0] = screenWidth - location[0];
                location[1] = screenHeight - location[1];
                System.arraycopy(shortToByte((short)location[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)location[1]), 0, pos, 6, 2);
            } else if (drirection == 3) {
                tempLeftTop = new int[]{location[1], screenHeight - (location[0] + button.getWidth())};
                int[] tempRightBotton = new int[]{location[1] + button.getHeight(), screenHeight - location[0]};
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[1]), 0, pos, 6, 2);
            } else if (drirection == 1) {
                tempLeftTop = new int[2];
                tempLeftTop[0] = screenWidth - (location[1] + button.getHeight());
                tempLeftTop[1] = location[0];

                int[] tempRightBotton = new int[]{screenWidth - location[1], tempLeftTop[1] + button.getWidth()};
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[1]), 0, pos, 6, 2);
            }

        }
        return 0;
    }

    /**
     * Same rotation math as getButtonPosition, but it returns -1 when the button's origin is
     * negative or its far corner lies past the screen, logging under "sdk4base" except for a far
     * corner in directions 1 to 3. Callers retry on -1, so only return 0 once the whole
     * rectangle fits the screen. getRealMetrics reports the full panel, including system bars.
     */
    public static int getButtonPosition_HS(Button button, byte[] pos, Context context, int drirection) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int screenHeight;
        int screenWidth;

        if (drirection == 1 || drirection == 3) {
            screenHeight = dm.widthPixels;
            screenWidth = dm.heightPixels;
            if (screenWidth == 0) {
                screenWidth = 1366;
            }

            if (screenHeight == 0) {
                screenHeight = 768;
            }
        } else {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if (screenWidth == 0) {
                screenWidth = 768;
            }

            if (screenHeight == 0) {
                screenHeight = 1366;
            }
        }

        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // When either origin coordinate is negative, control goes straight to the minimum branch
        // at the end without writing any byte of pos.
        if (location[0] >= 0 && location[1] >= 0) {
            if (drirection == 0) {
                System.arraycopy(shortToByte((short)location[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)location[1]), 0, pos, 2, 2);
                location[0] += button.getWidth();
                location[1] += button.getHeight();
                // In direction 0 a failure here happens after pos[0..3] is written, so pos then
                // holds a half-updated rectangle. The other directions check the far corner
                // against the rotated screen before anything is written.
                if (location[0] > 0 && location[0] <= screenWidth && location[1] > 0 && location[1] <= screenHeight) {
                    System.arraycopy(shortToByte((short)location[0]), 0, pos, 4, 2);
                    System.arraycopy(shortToByte((short)location[1]), 0, pos, 6, 2);
                    return 0;
                }

                Log.e("sdk4base", "button Width or Height out of maximum");
                Log.e("sdk4base", " width and hight position is " + screenWidth + "," + screenHeight + ",button position is " + location[0] + "," + location[1]);
                return -1;
            }

            // The far corner is checked against the current orientation. For rotations 1 and 3,
            // screenHeight holds the current width, so farX is compared with it and farY with
            // screenWidth. Example with a 1366x768 reading in rotation 1: a button reaching x 1400
            // exceeds 1366 and returns -1 before pos changes. A direction outside 0 to 3 that
            // passes this check writes nothing and still returns 0.
            int farX = location[0] + button.getWidth();
            int farY = location[1] + button.getHeight();
            if (drirection == 1 || drirection == 3 ? farX > screenHeight || farY > screenWidth : farX > screenWidth || farY > screenHeight) {
                return -1;
            }

            int[] tempLeftTop;
            int[] tempRightBotton;
            if (drirection == 2) {
                tempLeftTop = new int[]{location[0] + button.getWidth(), location[1] + button.getHeight()};
                tempLeftTop[0] = screenWidth - tempLeftTop[0];
                tempLeftTop[1] = screenHeight - tempLeftTop[1];
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                location[0] = screenWidth - location[0];
                location[1] = screenHeight - location[1];
                System.arraycopy(shortToByte((short)location[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)location[1]), 0, pos, 6, 2);
            } else if (drirection == 3) {
                tempLeftTop = new int[]{location[1], screenHeight - (location[0] + button.getWidth())};
                tempRightBotton = new int[]{location[1] + button.getHeight(), screenHeight - location[0]};
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[1]), 0, pos, 6, 2);
            } else if (drirection == 1) {
                tempLeftTop = new int[2];
                tempLeftTop[0] = screenWidth - (location[1] + button.getHeight());
                tempLeftTop[1] = location[0];
                tempRightBotton = new int[]{screenWidth - location[1], tempLeftTop[1] + button.getWidth()};
                System.arraycopy(shortToByte((short)tempLeftTop[0]), 0, pos, 0, 2);
                System.arraycopy(shortToByte((short)tempLeftTop[1]), 0, pos, 2, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[0]), 0, pos, 4, 2);
                System.arraycopy(shortToByte((short)tempRightBotton[1]), 0, pos, 6, 2);
            }

            return 0;
        } else {
            Log.e("sdk4base", "button Width or Height out of minimum");
            Log.e("sdk4base", " width and hight position is " + screenWidth + "," + screenHeight + ",button position is " + location[0] + "," + location[1]);
            return -1;
        }
    }

    // little-endian: low byte first
    public static byte[] shortToByte(short s) {
        // The callers' (short) casts have already cut values outside the short range. For example,
        // 70000 arrives as 4464 (0x1170) and is stored as 70 11, and -10 is stored as F6 FF.
        byte[] b = new byte[2];

        for(int i = 0; i < 2; ++i) {
            b[i] = (byte)(s & 255);
            s >>= 8;
        }

        return b;
    }

    /**
     * Looks up the service binder through BaseBinder and stores the proxy in the static
     * BaseBinder.mService, so creating any Core replaces the proxy for every existing instance.
     * The package name comes from the uid returned by Binder.getCallingUid, which outside an
     * incoming binder call is this process's own uid. A RemoteException from setPackageName is
     * printed, and construction still completes.
     */
    public Core(Context context) {
        this.context = context;
        BaseBinder.getInstance(context);
        BaseBinder.mService = SecurityService.Stub.asInterface(queryBinder(BINDER_NONE));

        pkgName = context.getPackageManager().getNameForUid(Binder.getCallingUid());

        try {
            BaseBinder.mService.setPackageName(pkgName);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same setup as the one-argument constructor. When needcheck is true, enablePackageCheck runs
     * before setPackageName, and because both share one try block, a RemoteException from it skips
     * setPackageName.
     */
    public Core(Context context,boolean needcheck) {
        this.context = context;
        BaseBinder.getInstance(context);
        BaseBinder.mService = SecurityService.Stub.asInterface(queryBinder(BINDER_NONE));

        pkgName = context.getPackageManager().getNameForUid(Binder.getCallingUid());

        try {
            if(needcheck)
                BaseBinder.mService.enablePackageCheck();
            BaseBinder.mService.setPackageName(pkgName);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * A RemoteException from the service reaches the caller unchanged, as it does for the other
     * one-line forwarding methods below.
     */
    public String getSystemSn() throws RemoteException{
        return BaseBinder.mService.getSystemSn();
    }


    public int speechInit(Map value)throws RemoteException{
        return BaseBinder.mService.speechInit(value);
    }
    public int speech(String text, MarkerInterfaceV callback)throws RemoteException{
        return BaseBinder.mService.speech(text,callback);
    }
    public int speechStop()throws RemoteException{
        return BaseBinder.mService.speechStop();
    }
    public int checkSpeechServiceInstall()throws RemoteException{
        return BaseBinder.mService.checkSpeechServiceInstall();
    }

    public int led(int mode, int led1, int led2, int led3, int led4)throws RemoteException{
        return BaseBinder.mService.led(mode,led1,led2,led3,led4);
    }

    public int ledExpand(int i, int j, int k)throws RemoteException{
        return BaseBinder.mService.ledExpand(i,j,k);
    }

    public int ledFlash(int led, int on, int off, int enabled, int period_1, int period_2, int period_3)throws RemoteException{
        return BaseBinder.mService.ledFlash(led, on, off,enabled, period_1,period_2, period_3);
    }
    public  int buzzer()throws RemoteException{
        return BaseBinder.mService.buzzer();
    }

    public  int buzzerEx(int wellong)throws RemoteException{
        return BaseBinder.mService.buzzerEx(wellong);
    }
    /**
     * The three-argument overload calls buzzerExTimed, not buzzerEx, so the argument count decides
     * which remote call runs.
     */
    public  int buzzerEx(int ontime,int offtime,int loops)throws RemoteException{
        return BaseBinder.mService.buzzerExTimed(ontime,offtime,loops);
    }
    public  int buzzerFrequencyEx(int on, int off,int mode)throws RemoteException{
        return BaseBinder.mService.buzzerFrequencyEx(on,off,mode);
    }

    public int startScan()throws RemoteException{
        return BaseBinder.mService.startScan();
    }
    public int stopScan() throws RemoteException{
        return BaseBinder.mService.stopScan();
    }

    public int setScannerCallback(MarkerInterfaceX listener)throws RemoteException{
        return BaseBinder.mService.setScannerCallback(listener);
    }
    public int setScanMode(int mode)throws RemoteException{
        return BaseBinder.mService.setScanMode(mode);
    }

    public int checkHardwareScannerSupported() throws RemoteException{
        return BaseBinder.mService.checkHardwareScannerSupported();
    }

    public int decode_Init(MarkerInterfaceW callback) throws RemoteException{
        return BaseBinder.mService.decodeInit(callback);
    }

    /**
     * Initialises first, then sets the camera id. Only decodeInit's result is returned; the return
     * code of setDecodeCameraId is discarded, so a failure to set the camera is not reported to
     * the caller.
     */
    public int decode_Init(int cameraId, MarkerInterfaceW callback) throws RemoteException{
        int result = BaseBinder.mService.decodeInit(callback);
        BaseBinder.mService.setDecodeCameraId(cameraId);
        return result;
    }

    public int decode_Init(DecodeParams params, MarkerInterfaceW callback) throws RemoteException{
        return BaseBinder.mService.decodeInit(params, callback);
    }

    public int decode_setCameraId(int cameraId) throws RemoteException{
        return BaseBinder.mService.setDecodeCameraId(cameraId);
    }

    public int decode_SetLightsMode(int mode) throws RemoteException{
        return BaseBinder.mService.setDecodeLightsMode(mode);
    }

    public int decode_SetMaxMultiReadCount(int count) throws RemoteException{
        return BaseBinder.mService.setDecodeMaxMultiReadCount(count);
    }

    public int decode_StartSingleScan(int timeout) throws RemoteException{
        return BaseBinder.mService.startSingleDecode(timeout);
    }

    public int decode_StartMultiScan(int timeout) throws RemoteException{
        return BaseBinder.mService.startMultiDecode(timeout);
    }

    public int decode_StartContinuousScan(int timeout) throws RemoteException{
        return BaseBinder.mService.startContinuousDecode(timeout);
    }

    public int decode_StopScan() throws RemoteException{
        return BaseBinder.mService.stopDecode();
    }

    public int decode_Close() throws RemoteException{
        return BaseBinder.mService.decodeClose();
    }

    public  String getSDKVersion()throws RemoteException{
        return BaseBinder.mService.getSdkVersion();
    }

    public  String getSCVersion()throws RemoteException{
        return BaseBinder.mService.getSCVersion();
    }

    public  String getFirmWareNumber()throws RemoteException{
        return BaseBinder.mService.getFirmWareNumber();
    }

    public  String getFinanCertVersion()throws RemoteException{
        return BaseBinder.mService.getFinanCertVersion();
    }

    public  int getSPKernelVersion(byte[] data,int[] len)throws RemoteException{
        return BaseBinder.mService.getSPKernelVersion(data, len);
    }

    public  int getDevicesVersion(byte[] data,int[] len)throws RemoteException{
        return BaseBinder.mService.getDevicesVersion(data, len);
    }

    public int getDevicesVersionSTM(byte[] data,int[] len)throws RemoteException{
        return BaseBinder.mService.getDevicesVersionSTM(data, len);
    }

    public int getDeviceStatus(byte[] data,int[] len)throws RemoteException{
        return BaseBinder.mService.getDeviceStatus(data, len);
    }

    public  int getSpID(byte[] data,int[] len)throws RemoteException{
        return BaseBinder.mService.getSpID(data, len);
    }

    public  int getGMStatus(byte[] data,int[] len)throws RemoteException{
        return BaseBinder.mService.getGMStatus(data, len);
    }

    public  int clearTamperStatus()throws RemoteException{
        return BaseBinder.mService.clearTamperStatus();
    }

    public  int enableTamper(byte[] data, int[] len)throws RemoteException{
        return BaseBinder.mService.enableTamper(data, len);
    }

    public int getTamper(byte[] data, int[] len)throws RemoteException{
        return BaseBinder.mService.getTamper(data, len);
    }

    public int getBatteryLevel(byte[] data)throws RemoteException{
        return BaseBinder.mService.getBatteryLevel(data);
    }

    public  int setDateTime(byte[] data) throws RemoteException{
        return BaseBinder.mService.setDateTime(data);
    }

    public  int getDateTime(byte[] data) throws RemoteException{
        return BaseBinder.mService.getDateTime(data);
    }

    public  int readSN(byte[] data, int[] len)throws RemoteException{
        return BaseBinder.mService.readSN(data, len);
    }

    /**
     * The write takes its length by value, while readSN receives its length through an int[].
     */
    public  int writeSN(byte[] data, int len)throws RemoteException{
        return BaseBinder.mService.writeSN(data, len);
    }

    public  int spUpdate(int fileType, int keyType, int algorithm, int keyLen, byte[] filedata, byte[] keyData, int[] crc)throws RemoteException{
        return BaseBinder.mService.spUpdate(fileType, keyType,algorithm, keyLen, filedata, keyData, crc);
    }

    public  int writeCallBackData(byte[] data, int len)throws RemoteException{
        return BaseBinder.mService.writeCallBackData(data, len);
    }

    public int writeCallBackDataWithCommandID(int commandID, byte[] data, int len)throws RemoteException{
        return BaseBinder.mService.writeCallBackDataWithCommandId(commandID, data,len);
    }

    public  int GetSPLog(int type, int len, int[] outlen,byte[] data)throws RemoteException{
        return BaseBinder.mService.getSPLog(type, len,outlen, data);
    }

    public  int ControlLedFlash(int led, int on, int off,int enabled)throws RemoteException{
        Log.v(TAG, "-----ControlLedFlash-----");
        return BaseBinder.mService.controlLedFlash(led, on, off,enabled);
    }

    public int managerSPLog(int type)throws RemoteException{
        return BaseBinder.mService.managerSPLog(type);
    }

    /**
     * Uses a separate IscService, looked up by the name "scservice" on each call, instead of
     * mService, and forwards len and random to its sendData. Any exception from the lookup or the
     * call, a RemoteException included, is logged and turned into -1. Callers therefore cannot
     * tell a remote failure from a -1 returned by the service itself.
     */
    public  int genereateRandomNum(int len, byte[] random)throws RemoteException{
        IscService iscService = IscService.IscServiceStub.asInterface(ServiceLocator.getService("scservice"));
        try {
                Log.v(TAG, "-----genereateRandomNum-----");
                return iscService.sendData(len, random);

        } catch (Exception e) {
            Log.e(TAG, "RemoteException " + e.toString());
        }

        return -1;

    }

    /**
     * Runs one SM4 operation on data through dataEnDecryptDeviceEx. It returns the 16-byte outdata
     * buffer when the call returns 0, otherwise null. The length written into outlen is never
     * checked, so the whole 16-byte buffer is returned either way. Null data is sent with a length
     * of 0.
     */
    private  byte[] SM4KeyEncrypt(byte[] data)throws RemoteException {

        {
            byte[] outdata = new byte[16];
            int[] outlen = new int[1];
            //加密
            int dataLen = 0;
            if (data != null) {
                dataLen = data.length;
            }


            byte[] key = new byte[8];
    for (int i = 0; i < 8; i++){
        key[i] = 0;
    }


            int result = BaseBinder.mService.dataEnDecryptDeviceEx(EnDecrypt_SM4, 0,
                    0x28, 1, key.length, key, dataLen,
                    data, 0, outdata, outlen);
            Log.e("send--", "dataEnDecryptDeviceEx.result==" + result);
            if (result == 0) {
                Log.e("send--", "dataEnDecryptDeviceEx.outData");
                return outdata;
            } else {

                return null;
            }

        }
    }

    /**
     * XORs b2 into b1 in place over b1's length, so b2 must be at least as long as b1 or an
     * ArrayIndexOutOfBoundsException follows. Example: 0x0F ^ 0xF0 gives 0xFF.
     */
    private static void XOR(byte[] b1, byte[] b2){
        int len = b1.length;
        for (int i=0;i<len;i++){
            b1[i] = (byte)(b1[i]^b2[i]);
        }
    }

    /**
     * Concatenates the serial and seed, pads them with zeros to whole 16-byte blocks, XORs every
     * block into the first and hex-encodes those 16 bytes. The first 16 hex characters are
     * SM4-processed, XORed with the ASCII bytes of characters 16 to 31 and processed again. The
     * first 8 hex characters of that second result are returned, or "" when either SM4 step fails.
     * A null argument is concatenated as the text "null".
     */
    public String getDeviceEncryptData(String  deviceSerialNumber, String  randomSeed) throws UnsupportedEncodingException, RemoteException {
        String src = deviceSerialNumber+randomSeed;
        Log.d("send--","getDeviceEncryptData.deviceSerialNumber=="+deviceSerialNumber+":randomSeed=="+randomSeed);

        // US-ASCII encoding replaces any character outside ASCII with '?' (0x3F), so different
        // non-ASCII inputs can fold to the same bytes.
        byte data[] = src.getBytes("US-ASCII");
        //补全机制：1-填充0的补全方式
        int baseLen = 16;

        int byteLen = data.length;

        // padLen is always 1..16, so input that is already a multiple of 16 still gets a full block
        // of zeros. Example: 20 bytes give padLen = 12 and 32 bytes, 16 bytes give padLen = 16 and
        // 32 bytes, and empty input gives one zero block.
        int padLen = baseLen - byteLen % baseLen;

        byte[] addData;
        if (padLen!= 0){
            addData = new byte[byteLen+padLen];
            Arrays.fill(addData, (byte)0);
            System.arraycopy(data,0,addData,0,byteLen);
            data = addData;
        }
        int groupCount = data.length/baseLen;
        Log.d("send--","getDeviceEncryptData.groupCount=="+groupCount);
        byte[][] makeData = new byte[groupCount][baseLen];

        for (int cur_g = 0; cur_g<groupCount;cur_g++){
            byte[] tmp = makeData[cur_g];
            int start = cur_g*baseLen;
            System.arraycopy(data,start,tmp,0,baseLen);
        }

        //数据组异或排序
        for (int cur_g = 1; cur_g<groupCount;cur_g++) {
            XOR(makeData[0], makeData[cur_g]);
        }
        String result = HexUtils.toHexString(makeData[0]);
        // The two substrings split the hex text of the folded block at 16 and together need at
        // least 32 characters.
        String originStr = result.substring(0,16);
        Log.d("send--","getDeviceEncryptData.result:substring_16");

        byte[] encryptResult = SM4KeyEncrypt(originStr.getBytes("US-ASCII"));

        if (encryptResult == null) {
            return "";
        } else {
            Log.d("send--","getDeviceEncryptData.encryptResult.length=="+encryptResult.length);
            // The key side is 16 ASCII bytes, matching the 16-byte SM4 output, so XOR covers every
            // byte of encryptResult.
            String key = result.substring(16,32);
            XOR(encryptResult, key.getBytes("US-ASCII"));
            byte[] encryptResult_2 = SM4KeyEncrypt(encryptResult);
            if (encryptResult_2 == null) {
                return "";
            }else{
                Log.d("send--","getDeviceEncryptData.substring_32:encryptResult_2");

                // Only the first 8 hex characters are kept, which are the first four bytes of the
                // second SM4 output.
                return  HexUtils.toHexString(encryptResult_2).substring(0,8);
            }

        }

    }

    public  int writeDataToSecurityChip(String tag,boolean iskey,ParcelablePayload data)throws RemoteException{
        return BaseBinder.mService.writeDataToSecurityChip(tag,iskey,data);
    }

    public  List<ParcelablePayload>  readDataFromSecurityChip(String tag,boolean iskey)throws RemoteException{
        return BaseBinder.mService.readDataFromSecurityChip(tag,iskey);
    }

    public  int deleteDataFromSecurityChip()throws RemoteException{
        return BaseBinder.mService.deleteDataFromSecurityChip();
    }

    public  int  deleteDataFromSecurityChipByID(int id)throws RemoteException{
        return BaseBinder.mService.deleteDataFromSecurityChipByID(id);
    }

    public  ParcelablePayload  readDataFromSecurityChipByID(String tag,int id,boolean iskey) throws RemoteException{
        return BaseBinder.mService.readDataFromSecurityChipByID(tag,id,iskey);
    }

    public  int  scanEnable()throws RemoteException{
        return BaseBinder.mService.scanEnable();
    }
    public  int  scanDisable()throws RemoteException{
        return BaseBinder.mService.scanDisable();
    }

    public void setPackageName(String packageName)throws RemoteException{
        BaseBinder.mService.setPackageName(packageName);
    }

    public  int setCheckPackageName(boolean bcheck)throws RemoteException{
        return BaseBinder.mService.setCheckPackageName(bcheck);
    }

    /**
     * Null params or a null activity return -1 before anything is measured. The rotation is read
     * from the activity's display and passed to the rotation overload, which measures with
     * getButtonPosition, so this path has neither a bounds check nor a retry.
     */
    public int GeneratePINPrepareData(PinPadParams params) {
        if (params == null) {
            return -1;
        }
        Activity activity = params.activity;
        if (activity == null) {
            return -1;
        }
        Display disp = activity.getWindowManager().getDefaultDisplay();
        int rotation = disp.getRotation();
        Log.e("sdk4base", "current rotation is " + rotation);
        return generatePINPrepareData(params.pos, params.button0, params.button1, params.button2, params.button3, params.button4, params.button5, params.button6, params.button7, params.button8, params.button9, params.button10, params.button11, params.button12, params.btnBack, rotation);
    }

    /**
     * Delegates to generatePINPrepareData_View with a null back view and the activity as its
     * Context. View keys go through the View overload of getButtonPosition_HS, which never fails,
     * so this path has no retry loop.
     */
    public int generatePINPrepareData(byte[] pos, View button0, View button1, View button2, View button3, View button4, View button5, View button6, View button7, View button8, View button9, View button10, View button11, View button12, Activity activity) {
        if(activity == null){
            return -1;
        }else {
            Display disp = activity.getWindowManager().getDefaultDisplay();
            int rotation = disp.getRotation();
            Log.e("sdk4base", "current rotation is " + rotation);
            return generatePINPrepareData_View(pos, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, null,activity, rotation);
        }
    }

    /**
     * Same as the overload above, but it forwards btnback, which fills pos[105..112] when it is
     * not null.
     */
    public int generatePINPrepareData(byte[] pos, View button0, View button1, View button2, View button3, View button4, View button5, View button6, View button7, View button8, View button9, View button10, View button11, View button12, View btnback, Activity activity) {
        if(activity == null){
            return -1;
        }else {
            Display disp = activity.getWindowManager().getDefaultDisplay();
            int rotation = disp.getRotation();
            Log.e("sdk4base", "current rotation is " + rotation);
            return generatePINPrepareData_View(pos, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, btnback,activity, rotation);
        }
    }

    /**
     * Measures with the Button overload of getButtonPosition_HS, which returns -1 while any key
     * rectangle lies outside the screen. It retries up to 100 times and sleeps 20 ms after every
     * failure, the last one included. A layout that never fits therefore blocks the calling thread
     * for about 2 seconds before -1 is returned. The rotation is read once, before the loop, and
     * an interrupt during a sleep is printed while the loop keeps going.
     */
    public int generatePINPrepareData(byte[] pos, Button button0, Button button1, Button button2, Button button3, Button button4, Button button5, Button button6, Button button7, Button button8, Button button9, Button button10, Button button11, Button button12, Button btnback, Activity activity) {
        if(activity == null){
            return -1;
        }else {
            Display disp = activity.getWindowManager().getDefaultDisplay();
            int rotation = disp.getRotation();
            Log.e("sdk4base", "current rotation is " + rotation);

            int result = -1;
            for(int i = 0;i<100;i++) {
                result = generatePINPrepareData_HS(pos, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12,btnback,activity, rotation);
                Log.e("sdk4base", "retry =  " + i + ", fgeneratePINPrepareData_HS is " + result);
                if (result == 0) {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
           }
            return result;
        }
    }




    /**
     * Fills pos with byte 0 set to 0, followed by 8-byte slots at 1 + 8k for keys 0 to 12 (offsets
     * 1 to 97) and the back key at 105. The guard requires pos of at least 105 bytes and all
     * thirteen keys. A back key also needs pos of at least 113 bytes, since its slot ends at 112.
     * One 8-byte scratch buffer is reused for every key and copied out before the next
     * measurement.
     */
    public int generatePINPrepareData(byte[] pos, Button button0, Button button1, Button button2, Button button3, Button button4, Button button5, Button button6, Button button7, Button button8, Button button9, Button button10, Button button11, Button button12, Button btnBack, int rotation) {
        if (pos != null && pos.length >= 105 && button9 != null && button0 != null && button1 != null && button2 != null && button3 != null && button4 != null && button5 != null && button6 != null && button7 != null && button8 != null && button10 != null && button11 != null && button12 != null) {
            pos[0] = 0;
            byte[] buttonPos = new byte[8];
            getButtonPosition(button0, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 1, 8);
            getButtonPosition(button1, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 9, 8);
            getButtonPosition(button2, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 17, 8);
            getButtonPosition(button3, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 25, 8);
            getButtonPosition(button4, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 33, 8);
            getButtonPosition(button5, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 41, 8);
            getButtonPosition(button6, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 49, 8);
            getButtonPosition(button7, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 57, 8);
            getButtonPosition(button8, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 65, 8);
            getButtonPosition(button9, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 73, 8);
            getButtonPosition(button10, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 81, 8);
            getButtonPosition(button11, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 89, 8);
            getButtonPosition(button12, buttonPos, rotation);
            System.arraycopy(buttonPos, 0, pos, 97, 8);

            if(btnBack != null) {
                Log.e(TAG, "btnback not null");
                getButtonPosition(btnBack, buttonPos, rotation);
                Log.e(TAG, "btnpos lenth is 8");
                System.arraycopy(buttonPos, 0, pos, 105, 8);
            }else {
                Log.e(TAG, "btnback is null");
            }

            return 0;
        } else {
            return -1;
        }
    }

    /**
     * A timeout_ms of 0 becomes 60, and any other value passes through unchanged. The option flags
     * go in as the envtype argument and pinblock_mode as type. The inline callback ignores its
     * arguments and returns 0, so only the start call's return code reaches the caller. A
     * RemoteException is logged and gives -1.
     */
    public int configEMVPINSetting(String pin, int timeout_ms, int min_pin_len, int max_pin_len, int pinblock_mode, boolean isIPEK, boolean bypass, boolean asterisk, boolean backspace, boolean confirm, boolean cancel) {
        if(timeout_ms == 0){
            timeout_ms = 60;
        }

        // The base value is 0x04, and bypass replaces it with 0x05, adding bit 0x01. Example:
        // bypass, asterisk and cancel give 0x05 | 0x10 | 0x80 = 0x95, while no options give 0x04.
        int flags = 4;
        if(bypass){
            flags = 0x05;
        }

        if(asterisk){
            flags |= 0x10;
        }

        if(backspace){
            flags |= 0x20;
        }

        if(confirm){
            flags |= 0x40;
        }

        if(cancel){
            flags |= 0x80;
        }

        // Both branches pass the same argument values, in the same positions, and differ only in
        // which remote method receives them.
        if(isIPEK) {
            try {
                return startPinInputForIPEK(timeout_ms, pin, flags, pinblock_mode, min_pin_len, max_pin_len, new byte[8], 0, new byte[16], new CallbackListener.CallbackListenerStub() {
                    @Override
                    public int notifyResult(int status, byte[] tlv, byte[] pinBlock, int[] length) throws RemoteException {
                        return 0;
                    }
                });
            } catch (RemoteException e) {
                Log.d(TAG, "configEMVPINSetting: " + e.toString());
            }
        } else {
            try {
                return startPinInput(timeout_ms, pin, flags, pinblock_mode, min_pin_len, max_pin_len, new byte[8], 0, new byte[16], new CallbackListener.CallbackListenerStub() {
                    @Override
                    public int notifyResult(int status, byte[] tlv, byte[] pinBlock, int[] length) throws RemoteException {
                        return 0;
                    }
                });
            } catch (RemoteException e) {
                Log.d(TAG, "configEMVPINSetting: " + e.toString());
            }
        }

        return -1;
    }

    /**
     * Uses the same retry loop as the overload with btnback, but passes a null back key, so only
     * slots up to offset 104 are written.
     */
    public int generatePINPrepareData(byte[] pos, Button button0, Button button1, Button button2, Button button3, Button button4, Button button5, Button button6, Button button7, Button button8, Button button9, Button button10, Button button11, Button button12, Activity activity) {
        if(activity == null){
            return -1;
        }else{
            Display disp = activity.getWindowManager().getDefaultDisplay();
            int rotation = disp.getRotation();
            Log.e("sdk4base", "current rotation is " + rotation);
            int result = -1;
            for(int i = 0;i<100;i++) {
                result = generatePINPrepareData_HS(pos, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, null, activity, rotation);
                Log.e("sdk4base", "retry =  " + i + ", fgeneratePINPrepareData_HS is " + result);
                if (result == 0) {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Fills pos with getButtonPosition_HS and stops at the first button that returns nonzero,
     * passing that value back. Bytes for buttons already handled stay written and later slots keep
     * old contents. The back button, when given, is checked the same way, and a run that reaches
     * the end returns 0.
     */
    public int generatePINPrepareData_HS(byte[] pos, Button button0, Button button1, Button button2, Button button3, Button button4, Button button5, Button button6, Button button7, Button button8, Button button9, Button button10, Button button11, Button button12,Button btn_back, Context base, int rotation) {
        if (pos != null && pos.length >= 105 && button9 != null && button0 != null && button1 != null && button2 != null && button3 != null && button4 != null && button5 != null && button6 != null && button7 != null && button8 != null && button10 != null && button11 != null && button12 != null) {
            // pos[0] is cleared before the first measurement, so it is 0 even when a later key
            // fails.
            pos[0] = 0;
            byte[] buttonPos = new byte[8];
            int result = 0;
            result = getButtonPosition_HS(button0, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 1, 8);
            result = getButtonPosition_HS(button1, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 9, 8);
            result = getButtonPosition_HS(button2, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 17, 8);
            result = getButtonPosition_HS(button3, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 25, 8);
            result = getButtonPosition_HS(button4, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 33, 8);
            result = getButtonPosition_HS(button5, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 41, 8);
            result = getButtonPosition_HS(button6, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 49, 8);
            result = getButtonPosition_HS(button7, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 57, 8);
            result = getButtonPosition_HS(button8, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 65, 8);
            result = getButtonPosition_HS(button9, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 73, 8);
            result = getButtonPosition_HS(button10, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 81, 8);
            result = getButtonPosition_HS(button11, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 89, 8);
            result = getButtonPosition_HS(button12, buttonPos, base, rotation);
            if (result != 0) {
                return result;
            }

            System.arraycopy(buttonPos, 0, pos, 97, 8);
            if(btn_back != null) {
                Log.e(TAG, "btnback not null");
                result = getButtonPosition_HS(btn_back, buttonPos, base, rotation);
                if (result != 0) {
                    return result;
                }
                Log.e(TAG, "btnpos lenth is 8");
                System.arraycopy(buttonPos, 0, pos, 105, 8);
            }else {
                Log.e(TAG, "btnback is null");
            }

            // The log dumps all of pos as hex, including any bytes past the slots written in this
            // run.
            Log.e("sdk4base", "button backdata = "+bytesToHex(pos));
            // result is 0 here, because every nonzero value has already been returned earlier.
            return result;
        } else {
            return -1;
        }
    }


    /**
     * Fills slots 1 to 97 like the other generators, but widens each key through
     * getButtonPositionInAccessibilityMode. Each side's margin is either diffMargin or btnSize /
     * 2. Keys 0, 3, 6 and 10 take diffMargin on the left, keys 2, 5, 8 and 11 on the right, keys 0
     * to 2 on top and keys 9 to 11 at the bottom; every other side gets btnSize / 2, and key 12
     * gets no margin. A negative btnSize or diffMargin returns -1. Integer division turns a
     * btnSize of 31 into 15. This path has no rotation handling and no back-key slot.
     */
    public int generatePINPrepareDataInAccessibilityMode(byte[] pos, Button button0, Button button1, Button button2, Button button3, Button button4, Button button5, Button button6, Button button7, Button button8, Button button9, Button button10, Button button11, Button button12, int btnSize, int diffMargin, Context base) {
        if (pos != null && pos.length >= 105 && button9 != null && button0 != null && button1 != null && button2 != null && button3 != null && button4 != null && button5 != null && button6 != null && button7 != null && button8 != null && button10 != null && button11 != null && button12 != null && btnSize >= 0 && diffMargin >= 0) {
            pos[0] = 0;
            byte[] buttonPos = new byte[8];

            getButtonPositionInAccessibilityMode(button0, buttonPos,base, diffMargin, btnSize / 2, diffMargin, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 1, 8);
            getButtonPositionInAccessibilityMode(button1, buttonPos,base, btnSize / 2, btnSize / 2, diffMargin, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 9, 8);
            getButtonPositionInAccessibilityMode(button2, buttonPos,base, btnSize / 2, diffMargin, diffMargin, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 17, 8);
            getButtonPositionInAccessibilityMode(button3, buttonPos,base, diffMargin, btnSize / 2, btnSize / 2, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 25, 8);
            getButtonPositionInAccessibilityMode(button4, buttonPos,base, btnSize / 2, btnSize / 2, btnSize / 2, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 33, 8);
            getButtonPositionInAccessibilityMode(button5, buttonPos,base, btnSize / 2, diffMargin, btnSize / 2, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 41, 8);
            getButtonPositionInAccessibilityMode(button6, buttonPos,base, diffMargin, btnSize / 2, btnSize / 2, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 49, 8);
            getButtonPositionInAccessibilityMode(button7, buttonPos,base, btnSize / 2, btnSize / 2, btnSize / 2, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 57, 8);
            getButtonPositionInAccessibilityMode(button8, buttonPos,base, btnSize / 2, diffMargin, btnSize / 2, btnSize / 2);
            System.arraycopy(buttonPos, 0, pos, 65, 8);
            getButtonPositionInAccessibilityMode(button9, buttonPos,base, btnSize / 2, btnSize / 2, btnSize / 2, diffMargin);
            System.arraycopy(buttonPos, 0, pos, 73, 8);
            getButtonPositionInAccessibilityMode(button10, buttonPos,base, diffMargin, btnSize / 2, btnSize / 2, diffMargin);
            System.arraycopy(buttonPos, 0, pos, 81, 8);
            getButtonPositionInAccessibilityMode(button11, buttonPos,base, btnSize / 2, diffMargin, btnSize / 2, diffMargin);
            System.arraycopy(buttonPos, 0, pos, 89, 8);
            getButtonPositionInAccessibilityMode(button12, buttonPos,base, 0, 0, 0, 0);
            System.arraycopy(buttonPos, 0, pos, 97, 8);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * The return values of getButtonPosition_HS are not checked. The View overload always returns
     * 0, so this method returns 0 whenever the guard passes.
     */
    public int generatePINPrepareData_View(byte[] pos, View Button0, View Button1, View Button2, View Button3, View Button4, View Button5, View Button6, View Button7, View Button8, View Button9, View Button10, View Button11, View Button12, View btnback,Context base, int rotation) {
        if (pos != null && pos.length >= 105 && Button9 != null && Button0 != null && Button1 != null && Button2 != null && Button3 != null && Button4 != null && Button5 != null && Button6 != null && Button7 != null && Button8 != null && Button10 != null && Button11 != null && Button12 != null) {
            pos[0] = 0;
            byte[] buttonPos = new byte[8];
            getButtonPosition_HS(Button0, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 1, 8);
            getButtonPosition_HS(Button1, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 9, 8);
            getButtonPosition_HS(Button2, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 17, 8);
            getButtonPosition_HS(Button3, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 25, 8);
            getButtonPosition_HS(Button4, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 33, 8);
            getButtonPosition_HS(Button5, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 41, 8);
            getButtonPosition_HS(Button6, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 49, 8);
            getButtonPosition_HS(Button7, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 57, 8);
            getButtonPosition_HS(Button8, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 65, 8);
            getButtonPosition_HS(Button9, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 73, 8);
            getButtonPosition_HS(Button10, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 81, 8);
            getButtonPosition_HS(Button11, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 89, 8);
            getButtonPosition_HS(Button12, buttonPos,base, rotation);
            System.arraycopy(buttonPos, 0, pos, 97, 8);

            if(btnback != null) {
                Log.e(TAG, "btnback not null");
                getButtonPosition_HS(btnback, buttonPos, base,rotation);
                Log.e(TAG, "btnpos lenth is 8");
                System.arraycopy(buttonPos, 0, pos, 105, 8);
            }else {
                Log.e(TAG, "btnback is null");
            }

            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Built locally from a fixed prefix and Build.SERIAL, with no service call, unlike getSystemSn
     * and readSN, which query the service.
     */
    public String readDeviceSN()throws RemoteException{
        return "00001004"+Build.SERIAL;
    }

    /**
     * When called from configEMVPINSetting, envtype carries the option bit flags built there.
     */
    public int startPinInput(int timeout_ms, String pin, int envtype, int type, int minilen, int maxlen, byte[] aid, int backspace, byte[] tlv, CallbackListener callback)throws RemoteException{
        return BaseBinder.mService.startPinInput(timeout_ms,pin,envtype,type,minilen,maxlen, aid, backspace, tlv, callback);
    }

    public int startPinInputForIPEK(int timeout_ms, String pin, int envtype, int type, int minilen, int maxlen, byte[] tlv, int backspace, byte[] pinblock, CallbackListener callback) throws RemoteException{
        return BaseBinder.mService.startPinInputForIPEK(timeout_ms,pin,envtype,type,minilen,maxlen,tlv, backspace, pinblock, callback);
    }

    public int startPinInputForIPEKEx(int resetindex,int timeoutms,int algoflag,int keyx, int keylen,int minlen,byte[] pinkey,int maxlen,byte[]lastflag, CallbackListener callback)throws RemoteException{
        return  BaseBinder.mService.startPinInputForIPEKEx(resetindex, timeoutms, algoflag, keyx, keylen ,minlen, pinkey,maxlen, lastflag, callback);
    }

    public int startPinInputDelay(int index, int timeout, int amount, int minlen, int maxlen, byte[] aid, int flag, byte[] track, int macflag,CallbackListener callback)throws RemoteException{
        return  BaseBinder.mService.startPinInputDelay(index,timeout,amount,minlen,maxlen,aid, flag, track,macflag, callback);
    }

    public int startPinInputInAccessibilityMode(int timeoutms, String pinkeylabel, int keyx, int keylen,int minlen, int maxlen, byte[] aid, int flag, byte[] lastdata, CallbackListener callback) throws RemoteException {
        return BaseBinder.mService.startPinInputInAccessibilityMode(timeoutms,pinkeylabel,keyx,keylen,minlen,maxlen,aid,flag,lastdata, callback);

    }

    public int SDK_SendData_unlock(byte[] hex, int len)throws RemoteException{
        return BaseBinder.mService.sdkSendDataUnlock(hex,len);
    }

    public int SDK_ReadData_unlock(byte[] hex, int[] out)throws RemoteException{
        return BaseBinder.mService.sdkReadDataUnlock(hex,out);
    }

    public int SDK_SendData(byte[] data, int len)throws RemoteException{
        return BaseBinder.mService.sdkSendData(data,len);
    }

    public int SDK_ReadData(byte[] data, int[] len)throws RemoteException{
        return BaseBinder.mService.sdkReadData(data,len);
    }

    /**
     * Supplies a zeroed 8-byte param block, a 0 fifth argument and a 256-byte res buffer created
     * on each call. Whatever the service writes into res is dropped when this method returns. The
     * service's argument order also differs from this method's own, with timeout and backdata
     * moved after the callback.
     */
    public int startPinInputOff(int keyindex, int keylen, int min, int max, int timeout,byte[] backdata,CallbackListener callbackListener)throws  RemoteException{
        byte[] res = new byte[256];
        byte[] param = new byte[8];
        return BaseBinder.mService.startPinInputOff(keyindex, keylen, min, max, 0, param, callbackListener, timeout, backdata,res);
    }

    public int startPinInputOffLineForSingle(int index,int timeout,int keyx, int keylen,int maxlen,byte[] indata,int enableaid,byte[] outbufdata, int[] retrytime,CallbackListener callback)throws RemoteException {
         return BaseBinder.mService.startPinInputOffLineForSingle(index,timeout,keyx,keylen,maxlen, indata, enableaid,  outbufdata,  retrytime,callback);
    }

    public int dataEnDecrypt(byte[] data,int type,byte[]outdata,int[]outdata_len)throws RemoteException{
        return BaseBinder.mService.dataEnDecrypt(data, type, outdata, outdata_len);
    }

    public int dataEnDecryptForAesDukpt(int srctype,int desindex,String DukptKeyGroup, int keyindex, int algorithm, byte[] iv, int enableKb, byte[] KB, int srcdatalen, byte[] srcdata, int[] outlen) throws RemoteException{

        return BaseBinder.mService.dataEnDecryptForAesDukpt(srctype,desindex,DukptKeyGroup,keyindex, algorithm,iv, enableKb, KB, srcdatalen, srcdata,outlen);
    }
    public int dataEnDecryptForIPEK(int srctype,int desindex,String DukptKeyGroup, int keyindex, int algorithm, byte[] iv, int enableKb, byte[] KB, int srcdatalen, byte[] srcdata, int[] outlen)throws RemoteException{
        return BaseBinder.mService.dataEnDecryptForIPEK(srctype,desindex,DukptKeyGroup,keyindex, algorithm,iv, enableKb, KB, srcdatalen, srcdata,outlen);
    }

    public int dataEnDecryptEx(int srctype,int desindex,String DukptKeyGroup,int algorithm,int encryptionMode,byte[] iv,int srcdatalen,byte[] srcdata,int enableKm,byte[] keyindexHexString,int[]outlen)throws RemoteException{
        return BaseBinder.mService.dataEnDecryptEx(srctype,desindex,DukptKeyGroup,algorithm,encryptionMode,iv,srcdatalen,srcdata,enableKm,keyindexHexString,outlen);
    }

    public int dataEnDecryptForIPEKEx(int srcdukindex,int desdukindex,int algorithm,int encryptionMode,int srclen,
                                       byte[] data,int iv_len,byte[] iv,int enableKm,
                                       byte[] keyindex_ksn,int[] outlen)throws RemoteException{
        return BaseBinder.mService.dataEnDecryptForIPEKEx(srcdukindex, desdukindex, algorithm,encryptionMode,srclen,
                data,iv_len,iv,enableKm,keyindex_ksn,outlen);
    }

    public int dataEnDecryptExIndex(int srctype,int desindex,int keyindex,int algorithm,int encryptionMode,byte[] iv,int srcdatalen,byte[] srcdata,int enableKm,byte[] keyindexHexString,int[]outlen)throws RemoteException{
        return BaseBinder.mService.dataEnDecryptExIndex(srctype,desindex,keyindex,algorithm,encryptionMode,iv,srcdatalen,srcdata,enableKm,keyindexHexString,outlen);
    }


    public int getMacWithAlgorithm(String algorithm,int keyindex,int digest,byte[] vi,int lrctype,byte[] srcdata,int datalen,byte[] outdata,int[] outlen)throws RemoteException{
        return BaseBinder.mService.getMacWithAlgorithm(algorithm, keyindex, digest, vi, lrctype, srcdata, datalen, outdata, outlen);
    }

    public int getMac(byte[] input,int type,byte[] mac,int[] len)throws RemoteException{
        return BaseBinder.mService.getMac(input,type,mac,len);
    }

    public int SetKernel(int slot, int setkey, int mode )throws RemoteException{
        return BaseBinder.mService.setKernel(slot,setkey,mode);
    }

    public int getMacEx(String keyGroup, int keyIndex,byte[] vi,int type,byte[] src_data,int enableKM,byte[] keyEnctryopt,int[] dstlen)throws RemoteException{
        return BaseBinder.mService.getMacEx(keyGroup,keyIndex,vi,type,src_data,enableKM,keyEnctryopt,dstlen);
    }

    public int getMacExIndex(int keytype,int keyindex,int type ,byte[] vi,int datalen,byte[] src_data,int enableKM,byte[] keyEnctryopt,int[] dstlen)throws RemoteException{
        return BaseBinder.mService.getMacExIndex(keytype, keyindex,type, vi, datalen, src_data, enableKM, keyEnctryopt, dstlen);
    }

    public int getMacForAesDukpt(String keyGroup, int keyIndex, int encryType, byte[] vi, int type, byte[] src_data, int enableKM, byte[] keyEnctryopt, int[] dstlen)throws RemoteException {
        return BaseBinder.mService.getMacForAesDukpt(keyGroup, keyIndex, encryType,vi, type, src_data, enableKM, keyEnctryopt, dstlen);
    }

    public int getMacForIPEK(String keyGroup, int keyIndex, int localDmk, byte[] vi, int type, byte[] src_data, int enableKM, byte[] keyEnctryopt, int[] dstlen)throws RemoteException {
        return BaseBinder.mService.getMacForIPEK(keyGroup, keyIndex, localDmk, vi, type, src_data, enableKM, keyEnctryopt, dstlen);
    }

    public int getMacForIPEKEx(int keyGroup, int keyIndex, int localDmk, byte[] vi, int type, byte[] src_data, int enableKM, byte[] keyEnctryopt, int[] dstlen)throws RemoteException {
        return BaseBinder.mService.getMacForIPEKEx(keyGroup, keyIndex, localDmk,vi, type, src_data, enableKM, keyEnctryopt, dstlen);
    }

    public int Get_KeySign(int keytype,int key_sn1,int key_sn2, byte[]keysign_out,int keybuf_len,byte[] vi_In,byte[] keybuf_in)throws RemoteException{
        return BaseBinder.mService.getKeySign(keytype,key_sn1,key_sn2,keysign_out,keybuf_len,vi_In,keybuf_in);
    }

    public int pinPadRotation() throws RemoteException {
        return BaseBinder.mService.pinPadRotation();
    }

    public int SerailDebugPort(int type, int boardrate)throws RemoteException{
        return BaseBinder.mService.serailDebugPort(type,boardrate);
    }

    public int setSupportSM(boolean supportSM) throws RemoteException {
        return BaseBinder.mService.setSupportSM(supportSM);
    }


    /**
     * Sends a 4-byte config record through sendConfig: 0x01, 0x0f, 0x01, then 1 when isGet is true
     * or 0 otherwise. setStartPinpadCallbackTimeout uses the same layout with 0x0b as its second
     * byte.
     */
    public int setDelayPin(final boolean isGet) throws RemoteException{
        Log.v(TAG, "-----setSupportSM-----");
        byte[] data = new byte[]{0x01, 0x0f, 0x01, isGet?(byte)(0x01):(byte)(0x00)};
        return BaseBinder.mService.sendConfig(data);
    }

    public int getOfflinePINTryCounter(int type, byte[] out, int[] len )throws RemoteException{
        return BaseBinder.mService.getOfflinePinTryCounter(type,out, len);
    }

    public int setStartPinpadCallbackTimeout(int timeout_second )throws RemoteException{
        Log.v(TAG, "-----setStartPinpadCallbackTimeout-----");
        // Only the low 8 bits of timeout_second fit: 200 is sent as 0xC8, and 300 wraps to 44
        // (0x2C).
        byte[] data = new byte[]{0x01, 0x0b, 0x01, (byte)timeout_second};
        return BaseBinder.mService.sendConfig(data);
    }

    public int transmitPSAM(int type, byte[] sendData, int length, byte[] recvData, int[] msgType)throws RemoteException{
        return BaseBinder.mService.transmitPSAM(type, sendData, length, recvData, msgType);
    }

    public void config8BINsSupport(int inputmode, int panelType, int lang)throws  RemoteException{
        // Each int keeps only its low 8 bits, and because the method is void, nothing from the
        // service call reaches the caller.
        byte[] data = {(byte)inputmode, (byte)panelType, (byte)lang};
        BaseBinder.mService.set8BinsSupport(data);
    }

    public int getDelayPinBlock(final String pinIPEK, final byte[] accno) throws RemoteException{
        // Passes 0 as the middle argument of the service call.
        return BaseBinder.mService.getDelayPinBlock(pinIPEK, 0, accno);
    }

    public int startPanOrDataInput(final int timeOut, final int validTime,  final int dataExchange,  final int chkLen,  final CallbackListener listener) throws RemoteException{
        Log.v(TAG, "-----startPanOrDataInput-----");
        return BaseBinder.mService.startPanOrDataInput(timeOut, validTime, dataExchange, chkLen, listener);
    }

    public int EmvLib_GetPrintStatus(byte[] buf, int[] len) throws RemoteException{
        return BaseBinder.mService.getPrintStatus(buf, len);
    }

    public int onDestroy() throws RemoteException{
        // Only forwards to the service. The static mService proxy stays set, so other Core
        // instances keep using it afterward.
        return BaseBinder.mService.onDestroy();
    }


}
