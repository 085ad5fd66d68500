/*
 * Forwards print, barcode, image and printer-control requests to the SecurityService remote
 * interface held in BaseBinder's static mService, turning each enum argument into the int code it
 * carries. Construction first runs BaseBinder.getInstance, which can block until the pool service
 * connects, and then fetches the service interface again through queryBinder. Nearly every method
 * hands its arguments straight through and returns the service's int result, passing up
 * RemoteException from the remote call. Only the Font-taking printString computes anything
 * locally, measuring text width to pick a line spacing, and setPrintFontType copies an asset to
 * storage before sending its font flag.
 */
package jalrarix.sdk4.libbasebinder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.text.TextPaint;
import android.util.Log;

import gedi.MarkerInterfaceV;
import gedi.SecurityService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer extends BaseBinder  {

    /**
     * Compared with TextPaint.measureText widths in printString to choose the line spacing.
     */
    public static final int PAPER_WIDTH = 384;
    private String pkgName = "";

    static final String TAG = "Printer";
    /**
     * Each constant's code equals its ordinal position and is sent to printBarCodeBase as the
     * type.
     */
    public enum BarcodeType  {
        AZTEC (0),
        CODABAR(1),
        CODE_39(2),
        CODE_93(3),
        CODE_128(4),
        DATA_MATRIX(5),
        EAN_8(6),
        EAN_13(7),
        ITF(8),
        MAXICODE(9),
        PDF_417(10),
        QR_CODE(11),
        RSS_14(12),
        RSS_EXPANDED(13),
        UPC_A(14),
        UPC_E(15),
        UPC_EAN_EXTENSION(16);
        private int mType;

        private BarcodeType(int type) {
            mType = type;
        }
    }

    /**
     * Codes 2 to 5 are sent as the bar line width in printBarCodeBase.
     */
    public enum BarcodeWidth {
        SMALL(2),
        NORMAL(3),
        LARGE(4),
        HUGE(5);
        private final int mValue;

        private BarcodeWidth(int value) {
            mValue = value;
        }
    }

    /**
     * The code is sent to the service as it is; locally, SONG and DEFAULT both measure text with
     * Typeface.DEFAULT because the switch has no case for 0 or 5.
     */
    public enum Font {
        DEFAULT(0),
        MONOSPACE(1),
        SERIF(2),
        SANS_SERIF(3),
        DEFAULT_BOLD(4),
        SONG(5);
        private final int mFont;
        private Font(int font) {
            mFont = font;
        }
    }

    /**
     * Codes 0, 1 and 2 go to the service as the alignment argument.
     */
    public enum Align {
        LEFT(0),
        CENTER(1),
        RIGHT(2);

        private int mAlign;

        private Align(int align) {
            mAlign = align;
        }
    }

    /**
     * The instance returned by getInstance is dropped; the connection lives in the static fields,
     * and this object, built with no context, only reads them. If no pool is connected yet,
     * queryBinder returns null and that null is what asInterface receives.
     */
    public Printer(Context context) {
        BaseBinder.getInstance(context);
        mService = SecurityService.Stub.asInterface(queryBinder(BINDER_NONE));
    }

    // Printer control command codes: 1 init bluetooth, 4 init USB, 2 start, 10 finish, 12 query status
    public int initUSBPrint(MarkerInterfaceV marker) throws RemoteException {
        // The marker object is handed to the service only with the init commands; the start,
        // finish and status calls pass null instead.
        return mService.controlPrinter(4, marker);
    }

    public int initBlueToothPrint(MarkerInterfaceV marker) throws RemoteException {
        return mService.controlPrinter(1, marker);
    }

    public int bluetoothPrintInit(BluetoothDevice device) throws RemoteException {
        return mService.bluetoothPrintInit(device);
    }

    public int getPrinterStatus(int[] info) throws RemoteException {
        return mService.getPrinterStatus(info);
    }

    /**
     * The USB and Bluetooth finish, start and status-check methods send identical codes, so the
     * two methods of each pair have the same effect.
     */
    public int finishUSBPrint() throws RemoteException {
        return mService.controlPrinter(10, null);
    }

    public int finishBlueToothPrint() throws RemoteException {
        return mService.controlPrinter(10, null);
    }

    public int startBlueToothPrint() throws RemoteException {
        return mService.controlPrinter(2, null);
    }

    public int startUSBPrint() throws RemoteException {
        return mService.controlPrinter(2, null);
    }

    public int printPaper(int style) throws RemoteException {
        return mService.printPaper(style);
    }

    public int printString(String str, int size,
                           Align align, boolean isBold, boolean isItalic) throws RemoteException {
        // The two shorter printString overloads skip local measurement and pass size and alignment
        // straight to the remote printString.
        return mService.printString(str, size, align.mAlign, isBold, isItalic);
    }

    public int printString(String str, int size,
                           Align align, boolean isBold, boolean isItalic, boolean isUnderLine) throws RemoteException {
        return mService.printString(str, size, align.mAlign, isBold, isItalic, isUnderLine);
    }

    public int printString(String str, Font font , int size, Align align, boolean isBold, boolean isItalic, boolean isUnderLine) throws RemoteException {
        // The paint serves only to measure str; its settings reach the service only through the
        // resulting line spacing.
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        if (isBold) {
            paint.setFakeBoldText(true);
        }
        if (isItalic) {
            paint.setTextSkewX(-0.5F);
        }
        if (isUnderLine) {
            // The underline flag is added to the flags already set (fake bold among them).
            paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        Typeface typeface = Typeface.DEFAULT;
        switch (font.mFont) {
            case 1:
                typeface = Typeface.MONOSPACE;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.SANS_SERIF;
                break;
            case 4:
                typeface = Typeface.DEFAULT_BOLD;
                break;
            default:
                break;
        }
        paint.setTypeface(typeface);

        // Line spacing grows with the number of paper widths the text spans
        float contentSize = paint.measureText(str);
        float lineSpacing;
        // For widths up to 384 the spacing is 1.0. A width of 768 gives 768/384 = 2 with no
        // remainder, so 2.0. A width of 900 gives 2, plus 1.5 for the remainder of 132, so 3.5. A
        // width of 385 gives 1 + 1.5 = 2.5.
        if (contentSize <= PAPER_WIDTH) {
            lineSpacing = 1.0F;
        } else {
            // The width is truncated to an int before the integer division, so the quotient drops
            // its fraction.
            lineSpacing = (int) contentSize / PAPER_WIDTH;
            if (contentSize % PAPER_WIDTH > 0.0F) {
                lineSpacing = (float) (lineSpacing + 1.5);
            }
        }
        Log.d("send--BasePrint",
                "fontSize==" + size + "\ncontentSize==" + contentSize + "\nlineSpacing==" + lineSpacing + "\nalign==" + align
                + "\nisBold==" + isBold + "\nisItalic==" + isItalic);
        // The text is sent unchanged to the remote printStringExt, with 0 and 0.0F fixed in the
        // two arguments after it and lineSpacing as the next.
        return mService.printStringExt(str, 0, 0.0F, lineSpacing, font.mFont, size, align.mAlign, isBold, isItalic, isUnderLine);
    }

    public int printString(String str, Font font , int size, Align align, boolean isBold, boolean isItalic, boolean isUnderLine, boolean isslipin) throws RemoteException {
        Align falign = align;

        // Slip-in printing mirrors the layout, so left and right swap
        if (isslipin) {
            // CENTER is left as it is; only LEFT and RIGHT are exchanged before the call is
            // delegated.
            if (Align.RIGHT == align)
            {
                falign = Align.LEFT;
            } else if (Align.LEFT == align)
            {
                falign = Align.RIGHT;
            }
        }

        return printString(str, font, size, falign, isBold, isItalic, isUnderLine);
    }

    public int printStringWithScaleX(String str, int size, float rsl, float csl, float xsl, Font font , int align, Align walign, boolean bold,boolean italy, boolean uline) throws RemoteException {
        return mService.printStringWithScaleX(str, size, rsl, csl, xsl, font.mFont, align, walign.mAlign, bold, italy, uline);
    }

    public int printStringExt(String str, int isHz, float rsl, float csl,
                              Font font , int align, Align walign, boolean bold,boolean italy, boolean uline) throws RemoteException {
        return mService.printStringExt(str, isHz, rsl, csl, font.mFont, align, walign.mAlign, bold, italy, uline);
    }

    public int printStringBase(String str, int font, float rsl, float csl,
                               int size, Align align, boolean bold, boolean italy, boolean uline) throws RemoteException {
        return mService.printStringBase(str, font, rsl, csl, size ,align.mAlign, bold, italy, uline);
    }

    public int print2StringInLine(String str1, String str2 , float rsl, Font font,
                                  int size, Align align, boolean bold,
                                  boolean italy, boolean uline) throws RemoteException {
        return mService.print2StringInLine(str1, str2, rsl, font.mFont, size ,align.mAlign, bold, italy, uline);
    }

    public int printQRCode(String data) throws RemoteException {
        return mService.printQRCode(data);
    }

    /**
     * Overloads without these arguments fix the charset to UTF-8, and those with no alignment
     * argument centre the code.
     */
    public int printQRCode(String data,int qrwidth) throws RemoteException {
        return mService.printQRCode(data,"UTF-8",qrwidth,Align.CENTER.mAlign);
    }

    public int printQRCode(String data,int qrwidth,Align align) throws RemoteException {
        return mService.printQRCode(data, "UTF-8",qrwidth,align.mAlign);
    }

    public int printQRCode(String data, int qrwidth, Align align,boolean paper) throws RemoteException {
        return mService.printQRCode(data, "UTF-8", qrwidth, align.mAlign, paper);
    }

    public int printBarCode(String content, int height, boolean showText) throws RemoteException {
        return mService.printBarCode(content, height ,showText);
    }

    /**
     * Height and orientation go through as given; only the two enums are turned into codes.
     */
    public int printBarCodeBase(String content, BarcodeType type, BarcodeWidth lineWidth, int height, int orientation) throws RemoteException {
        return mService.printBarCodeBase(content,type.mType,lineWidth.mValue,height,orientation);
    }

    public int printPDF417(String data) throws RemoteException {
        // Without a size, PDF417 codes use PAPER_WIDTH for both width and height and are centred;
        // the density overloads add a fifth argument.
        return mService.printPDF417(data,PAPER_WIDTH,PAPER_WIDTH,Align.CENTER.mAlign);
    }

    public int printPDF417(String data, int density) throws RemoteException {
        return mService.printPDF417(data, PAPER_WIDTH,PAPER_WIDTH,Align.CENTER.mAlign,density);
    }

    public int printPDF417(String data, int qrwidth, int qrheight) throws RemoteException {
        return mService.printPDF417(data, qrwidth,qrheight, Align.CENTER.mAlign);
    }

    public int printPDF417(String data, int qrwidth, int qrheight,int density) throws RemoteException {
        return mService.printPDF417(data, qrwidth,qrheight,Align.CENTER.mAlign,density);
    }

    public int printPDF417(String data, int qrwidth, int qrheight,Align align) throws RemoteException {
        return mService.printPDF417(data, qrwidth,qrheight,align.mAlign);
    }

    public int printPDF417(String data, int qrwidth, int qrheight,Align align,int density) throws RemoteException {
        return mService.printPDF417(data, qrwidth,qrheight,align.mAlign,density);
    }

    public int printImage(Bitmap image,int width, Align align) throws RemoteException {
        return mService.printImage(image, width, align.mAlign);
    }

    public int printImageBase(Bitmap bitMap, int width, int height, Align align, int orientation) throws RemoteException {
        return mService.printImageBase(bitMap, width, height, align.mAlign, orientation);
    }

    public int printPhoto(Bitmap image, int width, int height, Align align, int gray) throws RemoteException {
        return mService.printPhoto(image, width, height, align.mAlign, gray);
    }

    public int printInit() throws RemoteException {
        return mService.printInit();
    }

    public int printFinish() throws RemoteException {
        return mService.printFinish();
    }

    public int Get_ClearPrinterMileage(int flag , byte[] info) throws RemoteException {
        return mService.getClearPrinterMileage(flag, info);
    }

    public int clearPrintDataCache() throws RemoteException {
        return mService.clearPrintDataCache();
    }

    /**
     * Static, so it reaches the service through the shared field without a Printer instance, but
     * only after some instance has filled mService.
     */
    public static int printMultiseriateString(int[] iType, String[] strData, int result, Align align
            , boolean bold, boolean isMode) throws RemoteException {
        return mService.printMultiseriateString(iType, strData, result, align.mAlign, bold, isMode);
    }

    public int SDK_Printer_Test() throws RemoteException {
        return mService.printerTest();
    }

    /**
     * The status query's int result is discarded, so this method reports nothing back.
     */
    public void CheckUSBPrintStatus() throws RemoteException {
        mService.controlPrinter(12, null);
    }

    public void CheckBlueToothPrintStatus() throws RemoteException {
        mService.controlPrinter(12, null);
    }

    /**
     * An empty path skips the copy and sends flag 0, as enableCustomFont(false) does. Any other
     * path is opened as an asset and copied to a fixed file on external storage, replacing an
     * earlier copy, before flag 1 is sent.
     */
    public void setPrintFontType(Context context, String fontFiePath) throws IOException, RemoteException {
        byte flag = 0;
        if (!("".equals(fontFiePath))) {
            // new File(path).getPath() normalises the path, so duplicate or trailing separators
            // are dropped before the asset lookup.
            InputStream is = context.getAssets().open(new File(fontFiePath).getPath());
            File file = new File("/sdcard/FontType.TTF");
            OutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                // A read of zero bytes makes no progress, so a single-byte read then either finds
                // the end of the stream or supplies the next byte.
                if (len == 0) {
                    int next = is.read();
                    if (next < 0) {
                        break;
                    } else {
                        fos.write(next);
                    }
                } else {
                    fos.write(buffer, 0, len);
                }
            }
            fos.close();
            is.close();
            flag = 1;
        }
        byte[] Data = new byte[1];
        Data[0] = flag;
        mService.setCustomFont(Data);
    }

    /**
     * Sends the same one-byte flag as setPrintFontType but leaves the font file on storage as it
     * is.
     */
    public void enableCustomFont(boolean enable) throws RemoteException {
        byte[] flag = new byte[]{0};

        if (enable) {
            flag[0] = 1;
        }

        mService.setCustomFont(flag);
    }

    public int setPrintLineSpacing(int spacing_line) throws RemoteException {
        return mService.setPrintLineSpacing(spacing_line);
    }

    public int cutPaper() throws RemoteException {
        return mService.cutPaper();
    }

    public int setGrayLevel(int gray) throws RemoteException {
        return mService.setGrayLevel(gray);
    }

    public int setPrintPaperType(int type) throws RemoteException {
        return mService.setPrintPaperType(type);
    }

    public int setPrintPaperWide(int wide) throws RemoteException {
        return mService.setPrintPaperWide(wide);
    }

    public int setPrintType(int type) throws RemoteException {
        return mService.setPrintType(type);
    }

    /**
     * The byte array is passed unchanged to the service's escposPrint; nothing here ties it to
     * Bluetooth.
     */
    public int escposBlueToothPrint(byte[] data) throws RemoteException {
        return mService.escposPrint(data);
    }

    public int printPaper_trade(int selectType, int len) throws RemoteException {
        return mService.printPaperTrade(selectType, len);
    }
}
