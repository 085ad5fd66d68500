/*
 * Queues print commands from the public Draw methods and replays them against a printer service
 * bridge when Output() is called. DrawBarCode, DrawBlankLine, DrawPictureExt and DrawStringExt
 * each store a PrintCommand holding a clone of the config (and a copy of any bitmap). Output()
 * brackets the replay with printInit/clearPrintDataCache before and printFinish after, then turns
 * the printPaper return code into a status error. Init() drops the queue. Status, paper usage and
 * print density go straight to the bridge without queueing. Text is rendered into a bitmap with
 * StaticLayout and printed as an image.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalrarix.sdk4.libbasebinder.Printer;

/*
 * Draw calls are queued in a command list and only sent to the printer in Output(),
 * so this printer class is not thread safe.
 */
public class WangPrinter extends  br.com.alvonia.gedi.BasePrinter {
    private static final Logger log = Logger.getLogger("l");

    /**
     * Stores the battery level from each battery-changed broadcast; if the intent has no "level"
     * extra, the stored value becomes 0.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra("level", 0);
        }
    };

    /**
     * Written only by the receiver above, and 0 until the first broadcast arrives.
     */
    int batteryLevel;

    /**
     * A deferred draw call: type picks the drawXxx method in execute(), and args holds that
     * method's arguments in the order the public Draw method queued them.
     */
    private class PrintCommand {
        String type;
        List<Object> args;

        PrintCommand(String type, Object... args) {
            this.type = type;
            this.args = new ArrayList<>();
            // The varargs array is copied into a list, so a null config is kept as its own null
            // element and the argument positions do not shift.
            this.args.addAll(Arrays.asList(args));
        }

        /**
         * Runs on each queued command during Output(). The casts assume the argument order used
         * when the command was queued, and a type that no case matches does nothing.
         */
        void execute() throws GediException {
            switch (type) {
                case "DrawBlankLine":
                    log.debug("[execute] DrawBlankLine_");
                    drawBlankLine((Integer) args.get(0));
                    break;
                case "DrawBarCode":
                    log.debug("[execute] DrawBarCode_");
                    drawBarCode((GEDI_PRNTR_st_BarCodeConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawStringExt":
                    log.debug("[execute] DrawStringExt_");
                    drawString((GEDI_PRNTR_st_StringConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawPictureExt":
                    log.debug("[execute] DrawPictureExt_");
                    drawPicture((GEDI_PRNTR_st_PictureConfig) args.get(0), (Bitmap) args.get(1));
                    break;
            }
        }
    }

    /**
     * Every hardware call in this class goes through this bridge, both when commands are replayed
     * and for status and paper-usage queries.
     */
    private FactoryServiceBridge printer;
    /**
     * Filled by the Draw methods, replayed and cleared by Output(), and emptied by Init().
     */
    private List<PrintCommand> commands = new ArrayList<>();

    /**
     * Registers the battery receiver on the given context as soon as the printer is constructed.
     */
    WangPrinter(FactoryServiceBridge printer, Context context) {
        this.printer = printer;

        context.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    // Reads the bytes as a big-endian unsigned integer.
    private static int bytesToInt(byte[] b) {
        // A null or empty array returns 0 without touching the printer data.
        if (b == null || b.length == 0)
            return 0;
        int result = 0;
        for (int i = 0; i < b.length; i++) {
            // The 0xFF mask reads each byte as unsigned (for example, -1 becomes 255). The bytes
            // {0,0,1,2} give (1 << 8) + 2 = 258.
            result += (int) (b[i] & 0x0FF) << (8 * (b.length - i - 1));
        }
        return result;
    }

    /**
     * Maps each supported enum constant to the constant of the same name in the native barcode
     * enum. Any constant not listed throws PRNTR_ERROR.
     */
    private Printer.BarcodeType toNativeBarcodeType(GEDI_PRNTR_e_BarCodeType barCodeType)
            throws GediException {
        switch (barCodeType) {
            case UPC_A:
                return Printer.BarcodeType.UPC_A;
            case UPC_E:
                return Printer.BarcodeType.UPC_E;
            case UPC_EAN_EXTENSION:
                return Printer.BarcodeType.UPC_EAN_EXTENSION;
            case EAN_13:
                return Printer.BarcodeType.EAN_13;
            case EAN_8:
                return Printer.BarcodeType.EAN_8;
            case CODE_39:
                return Printer.BarcodeType.CODE_39;
            case ITF:
                return Printer.BarcodeType.ITF;
            case CODABAR:
                return Printer.BarcodeType.CODABAR;
            case CODE_93:
                return Printer.BarcodeType.CODE_93;
            case CODE_128:
                return Printer.BarcodeType.CODE_128;
            case DATA_MATRIX:
                return Printer.BarcodeType.DATA_MATRIX;
            case QR_CODE:
                return Printer.BarcodeType.QR_CODE;
            case PDF_417:
                return Printer.BarcodeType.PDF_417;
            case AZTEC:
                return Printer.BarcodeType.AZTEC;
            case RSS_14:
                return Printer.BarcodeType.RSS_14;
            case RSS_EXPANDED:
                return Printer.BarcodeType.RSS_EXPANDED;
            case MAXICODE:
                return Printer.BarcodeType.MAXICODE;
            default:
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,"Invalid barcode type" + barCodeType);
        }
    }

    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig stBarCodeConfig,
                            String barData) throws GediException {
        log.debug("[DrawBarCode]");
        // The config is cloned at queue time, so the queued command holds the clone and not the
        // caller's object.
        commands.add(new PrintCommand("DrawBarCode", stBarCodeConfig == null ? null : stBarCodeConfig.clone(), barData));
    }

    @Override
    public void DrawBlankLine(int height) throws GediException {
        log.debug("[DrawBlankLine]");
        // The height is boxed and queued as it is; the check for values of 0 or less only runs in
        // drawBlankLine during Output().
        commands.add(new PrintCommand("DrawBlankLine", height));
    }

    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap bitmap) throws GediException {
        log.debug("[DrawPictureExt]");
        // The bitmap is copied with its own pixel config and mutability, so the queued command
        // keeps its own image.
        commands.add(new PrintCommand("DrawPictureExt",
                                      config == null ? null : config.clone(),
                                      bitmap.copy(bitmap.getConfig(), bitmap.isMutable())));
    }
    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig stStringConfig,
                              String text) throws GediException {
        log.debug("[DrawStringExt]");
        commands.add(new PrintCommand("DrawStringExt", stStringConfig == null ? null : stStringConfig.clone(), text));
    }

    @Override
    public int GetPaperUsage() throws GediException {
        int ret;
        int paperUsage = 0;

        // The bridge fills this 4-byte buffer, which bytesToInt then reads as a big-endian count.
        byte[] buf = new byte[4];

        try {
            // Any nonzero return is reported as PRNTR_ERROR, and a RemoteException is wrapped with
            // the same code.
            ret = printer.getPrinterMileage(buf);

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                        "[GetPaperUsage] getPrinterPaperUsage returned " + ret);
            }

            paperUsage = bytesToInt(buf);
        } catch (RemoteException e) {
            log.error("[GetPaperUsage] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                    "[GetPaperUsage] Exception.", e);
        }
        return paperUsage;
    }

    @Override
    public void Init() throws GediException {
        try {
            // Queued commands are discarded first, then the bridge's print session is finished.
            // Any failure in either step is reported as PRNTR_ERROR.
            commands.clear();
            printer.printFinish();
        } catch(Exception e) {
            log.error("[Init] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR,"[Init] Exception.", e);
        }
    }

    @Override
    public void Output() throws GediException {
        int ret;

        log.debug("[Output] Init.");

        try {
            // Initialising the printer and clearing its data cache come before the replay, so only
            // this batch's commands reach printPaper.
            printer.printInit();
            printer.clearPrintDataCache();

            // Each command calls the bridge immediately. If one throws, the loop stops and the
            // clear below is skipped, so the queue still holds every command.
            for (PrintCommand command : commands) {
                command.execute();
            }

            commands.clear();
            // The return code decides the outcome: 0 returns normally, 6 gives PRNTR_NOT_READY,
            // 138 PRNTR_OUT_OF_PAPER, 139 PRNTR_OVERHEAT, and any other value PRNTR_ERROR.
            ret = printer.printPaper(0);

            log.debug("[Output] printPaper_Trade return=" + ret);

            if (ret == 0) {
                return;
            }

            if (ret == 6) {
                throw new GediException(GEDI_e_Ret.PRNTR_NOT_READY,
                                        "[Output] Native method returned: " + ret);
            } else if (ret == 138) {
                throw new GediException(GEDI_e_Ret.PRNTR_OUT_OF_PAPER,
                                        "[Output] Native method returned: " + ret);
            } else if (ret == 139) {
                throw new GediException(GEDI_e_Ret.PRNTR_OVERHEAT,
                                        "[Prntr] Native method returned: " + ret);
            } else {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                                        "[Output] Native method returned: " + ret);
            }
        } catch (GediException e) {
            // GediExceptions from the replay or the code mapping keep their error code and cause
            // and get an "[Output] " prefix, so a failing bar code reads "[Output] [DrawBarCode]
            // ...".
            throw new GediException(e.getErrorCode(), "[Output] " + e.getMessage(), e.getCause());
        } catch (Exception e) {
            log.error("[Output] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR,"[Output] Exception.", e);
        } finally {
            // Runs on success and on every failure path. Exceptions from printFinish are only
            // printed, so they never replace the result or exception of the block above.
            try {
                ret = printer.printFinish();
                log.debug("[Output] printFinish() return=" + ret);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ResetPaperUsage() throws GediException {
        int ret;

        try {
            // A nonzero return becomes PRNTR_ERROR. The catch also wraps that exception, so the
            // caller gets PRNTR_ERROR with it as the cause.
            ret = printer.clearPrinterMileage();

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                        "[ResetPaperUsage] getPrinterPaperUsage returned " + ret);
            }
        } catch (Exception e) {
            log.error("[GetPaperUsage] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                    "[ResetPaperUsage] Exception.", e);
        }
    }

    @Override
    public void SetPrintDensity(GEDI_PRNTR_e_PrintDensity density) throws GediException {
        int ret;

        try {
            int level;

            // The density enum's value is the starting gray level, and the model check below
            // adjusts it before it is sent.
            level = density.getValue();

            /* Models other than GPOS700 and GPOS780 take the gray level one higher. */
            String model;

            model=Build.MODEL;
            // Build.MODEL is compared exactly, including case. On the two listed models a density
            // value of 2 stays 2, and on any other model it becomes 3.
            if(model.equals("GPOS700") || model.equals("GPOS780")){
                level = level + 0;
            }
            else{
                level = level+1;
            }

            // A nonzero return and any exception, including a null density, both end up as
            // PRNTR_ERROR.
            ret = printer.setGrayLevel(level);

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                        "[SetPrintDensity] setGrayLevel returned " + ret);
            }
        } catch (Exception ex) {
            log.error("[SetPrintDensity] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                    "[SetPrintDensity] Exception.", ex);
        }
    }

    @Override
    public GEDI_PRNTR_e_Status Status() throws GediException {
        int ret;
        int status[]=new int[1];

        try {
            // The status is returned through the one-element array, and ret is checked only
            // against -101.
            ret = printer.getPrinterStatus(status);

            // -101 is reported as POWER_NO_BATTERY before the status value is read.
            if (ret == -101) {
                log.error("[Status] Exception.", ret);
                throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[Status] Exception." + ret);
            }

            // Status 0, 138 and 139 are returned as OK, OUT_OF_PAPER and OVERHEAT. Status 1 and 6
            // are thrown as INVALID_PARAMETER and PRNTR_ERROR. Any other value falls through to
            // UNKNOWN_ERROR.
            if (status[0] == 0) {
                return GEDI_PRNTR_e_Status.OK;
            } else if (status[0] == 1) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
            } else if (status[0] == 6) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR);
            } else if (status[0] == 138) {
                return GEDI_PRNTR_e_Status.OUT_OF_PAPER;
            } else if (status[0] == 139) {
                return GEDI_PRNTR_e_Status.OVERHEAT;
            }
        } catch (RemoteException e) {
            // Only RemoteException is wrapped here; the GediExceptions thrown above reach the
            // caller unchanged.
            log.error("[getPrinterStatus] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(),
                                    "[getPrinterStatus] Exception.", e);
        }

        return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
    }

    /**
     * Lays the text out across the paper width minus the offset, so the bitmap plus its offset
     * never exceeds Printer.PAPER_WIDTH.
     */
    protected Bitmap renderText(String text, GEDI_PRNTR_st_StringConfig config) {
        int width = Printer.PAPER_WIDTH - config.offset;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        // Alignment is handled by StaticLayout per line, so the paint's alignment is turned into a
        // Layout.Alignment. An alignment with no case keeps ALIGN_NORMAL.
        switch (config.paint.getTextAlign()) {
            case LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case CENTER:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // The paint is set back to LEFT so it does not shift the glyphs a second time when the
        // layout draws each line from its start. This changes config.paint itself, so the config
        // keeps LEFT afterwards.
        config.paint.setTextAlign(Paint.Align.LEFT);

        // A spacing multiplier of 1 plus an extra config.lineSpace is used, with no font padding.
        StaticLayout layout = new StaticLayout(text, new TextPaint(config.paint), width, alignment,
                1, config.lineSpace, false);
        // The bitmap height adds one extra lineSpace below the layout. An ARGB_8888 bitmap starts
        // fully transparent, so only the text pixels are drawn.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + config.lineSpace,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        return bitmap;
    }

    public void drawBlankLine(int height) throws GediException {
        try {
            int ret;

            // The INVALID_PARAMETER thrown here is caught by the catch below, so callers receive
            // PRNTR_ERROR with it as the cause.
            if (height <= 0) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
                        "[DrawBarCode] Height must be greater than 0.");
            }

            // A new ARGB_4444 bitmap is all transparent, so printing it at full paper width feeds
            // height rows of blank paper.
            Bitmap bmp = Bitmap.createBitmap(Printer.PAPER_WIDTH, height, Bitmap.Config.ARGB_4444);
            ret = printer.printImage(bmp, Printer.PAPER_WIDTH, height, Printer.Align.LEFT, 0);

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                        "[DrawBlankLine] Error in printImageBase ret=" + ret);
            }
        } catch (Exception e) {
            log.error("[DrawBlankLine] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Exception.", e);
        }
    }

    public void drawBarCode(GEDI_PRNTR_st_BarCodeConfig barCodeConfig,
                            String barData) throws GediException {
        try {
            int ret;

            if (barCodeConfig == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
                        "[DrawBarCode] Config is null.");
            }

            GEDI_PRNTR_e_BarCodeType type = barCodeConfig.barCodeType;

            if (type == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
                        "[DrawBarCode] Config barCodeType is null.");
            }

            // PDF417 needs a positive width and uses width, height and white_Space. Every other
            // type needs a positive height and is printed at normal bar width with the last
            // argument 0.
            if (type == GEDI_PRNTR_e_BarCodeType.PDF_417) {
                if (barCodeConfig.width <= 0)
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
                            "[DrawBarCode] Config width is less than or equals 0.");

                ret = printer.printPdf417(barData, barCodeConfig.width, barCodeConfig.height, barCodeConfig.white_Space);
            } else {
                if (barCodeConfig.height <= 0) {
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
                            "[DrawBarCode] Config height is less than or equals 0.");
                }

                ret = printer.printBarcode(barData, toNativeBarcodeType(type),
                        Printer.BarcodeWidth.NORMAL, barCodeConfig.height, 0);
            }

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                        String.format("[DrawBarCode] Error in native print. Type=%s; ret=%d.",
                                barCodeConfig.barCodeType, ret));
            }
        } catch (GediException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Exception.", e);
        }
    }

    public void drawPicture(GEDI_PRNTR_st_PictureConfig picConfig, Bitmap bmp) throws GediException {
        if (bmp == null) {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }

        // A null config means all defaults: offset 0, the bitmap's own size and LEFT alignment.
        if (picConfig == null) {
            picConfig = new GEDI_PRNTR_st_PictureConfig();
        }

        int offset = picConfig.offset;
        int width = picConfig.width;
        int height = picConfig.height;
        GEDI_PRNTR_e_Alignment align = picConfig.alignment;
        Printer.Align align_ = Printer.Align.LEFT;

        // A negative offset is treated as 0. A width or height of 0 or less falls back to the
        // bitmap's size, so a 200x80 bitmap with width 0 prints 200 wide.
        if (offset < 0) {
            offset = 0;
        }

        if (width <= 0) {
            width = bmp.getWidth();
        }

        if (height <= 0) {
            height = bmp.getHeight();
        }

        if (align == null) {
            align = GEDI_PRNTR_e_Alignment.LEFT;
        }

        try {
            // LEFT, and any alignment without a case, keeps the Printer.Align.LEFT set above.
            switch (align) {
                case CENTER:
                    align_ = Printer.Align.CENTER;
                    break;
                case RIGHT:
                    align_ = Printer.Align.RIGHT;
                    break;
            }

            // A nonzero return, and any exception from the bridge, is reported as PRNTR_ERROR.
            int ret = printer.printImage(bmp, width, height, align_, offset);

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                        "[DrawPictureExt] Error in printImageBase ret=" + ret);
            }
        } catch (Exception e) {
            log.error("[DrawPictureExt] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Exception.", e);
        }
    }

    public void drawString(GEDI_PRNTR_st_StringConfig config, String text) throws GediException {
        try {
            if (config == null) {
                // A null config is replaced by one built on a new default Paint, so renderText
                // always has a paint, an offset and a line space to read.
                config = new GEDI_PRNTR_st_StringConfig(new Paint());
            }

            Bitmap bitmap = renderText(text, config);
            // The bitmap is always sent left-aligned at config.offset, because the text alignment
            // is already drawn inside the bitmap by renderText.
            int ret = printer.printImage(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                    Printer.Align.LEFT, config.offset);

            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                        "[DrawStringExt] Error in printImageBase ret=" + ret);
            }
        } catch (Exception e) {
            log.error("[DrawStringExt] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Exception.", e);
        }
    }
}
