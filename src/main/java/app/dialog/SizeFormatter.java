package app.dialog;

import java.text.DecimalFormat;

public class SizeFormatter {

    /**
     * Định dạng giá trị kích thước byte thành chuỗi string với độ chính xác thay đổi.
     * @param sizeByte Kích thước byte cần định dạng.
     * @return Chuỗi đại diện cho giá trị kích thước.
     */
    public static String formatSizeValue(double sizeByte) {
        String dpSize;
        // Decimal units (1 KB = 1000 bytes); e.g. 1,500,000 bytes falls in the MB branch and gives
        // "1.5".
        if (sizeByte < 1e6) {
            //kb.

            double valueKb = sizeByte / 1e3;
            // Fewer decimals as the number grows, so output keeps about three significant digits:
            // 5.678 -> "5.68", 56.78 -> "56.8", 567.8 -> "568".
            if (valueKb < 10) {
                dpSize = new DecimalFormat("#.##").format(valueKb);
            } else if (valueKb < 100) {
                dpSize = new DecimalFormat("#.#").format(valueKb);
            } else {
                dpSize = new DecimalFormat("#").format(valueKb);
            }
        } else if (sizeByte < 1e9) {
            //mb.

            double valueKb = sizeByte / 1e6;
            if (valueKb < 10) {
                dpSize = new DecimalFormat("#.##").format(valueKb);
            } else if (valueKb < 100) {
                dpSize = new DecimalFormat("#.#").format(valueKb);
            } else {
                dpSize = new DecimalFormat("#").format(valueKb);
            }
        } else {
            //gb.

            double valueKb = sizeByte / 1e9;
            if (valueKb < 10) {
                dpSize = new DecimalFormat("#.##").format(valueKb);
            } else if (valueKb < 100) {
                dpSize = new DecimalFormat("#.#").format(valueKb);
            } else {
                dpSize = new DecimalFormat("#").format(valueKb);
            }
        }
        // DecimalFormat follows the default locale, which may use a comma as the decimal
        // separator; it is normalized to a dot.
        dpSize = dpSize.replace(',', '.');
        return dpSize;
    }

    /**
     * Định dạng giá trị kích thước byte thành chuỗi string kèm đơn vị (KB, MB, GB).
     * @param sizeByte Kích thước byte cần định dạng.
     * @return Chuỗi đại diện cho giá trị kích thước kèm đơn vị.
     */
    public static String formatSizeWithUnit(double sizeByte) {
        String dpSize;
        // Same thresholds and rounding as formatSizeValue, with the unit appended; getSizeUnit
        // must keep these same thresholds.
        if (sizeByte < 1e6) {
            //kb.

            double valueKb = sizeByte / 1e3;
            if (valueKb < 10) {
                dpSize = new DecimalFormat("#.##").format(valueKb);
            } else if (valueKb < 100) {
                dpSize = new DecimalFormat("#.#").format(valueKb);
            } else {
                dpSize = new DecimalFormat("#").format(valueKb);
            }
            dpSize += " KB";
        } else if (sizeByte < 1e9) {
            //mb.

            double valueKb = sizeByte / 1e6;
            if (valueKb < 10) {
                dpSize = new DecimalFormat("#.##").format(valueKb);
            } else if (valueKb < 100) {
                dpSize = new DecimalFormat("#.#").format(valueKb);
            } else {
                dpSize = new DecimalFormat("#").format(valueKb);
            }
            dpSize += " MB";

        } else {
            //gb.

            double valueKb = sizeByte / 1e9;
            if (valueKb < 10) {
                dpSize = new DecimalFormat("#.##").format(valueKb);
            } else if (valueKb < 100) {
                dpSize = new DecimalFormat("#.#").format(valueKb);
            } else {
                dpSize = new DecimalFormat("#").format(valueKb);
            }
            dpSize += " GB";
        }
        dpSize = dpSize.replace(',', '.');
        return dpSize;
    }

    /**
     * Boundaries match the formatters, so 999,999 bytes is "KB" and 1,000,000 is "MB".
     */
    public static String getSizeUnit(double sizeByte) {
        if (sizeByte < 1e6) {
            return "KB";
        } else if (sizeByte < 1e9) {
            return "MB";
        } else {
            return "GB";
        }
    }
}
