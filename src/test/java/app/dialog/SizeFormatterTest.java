/*
 * Unit tests of SizeFormatter's decimal units, where each step is 1000, and of how many decimals a
 * value keeps as it grows.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeFormatterTest {

    @Test
    public void decimalUnitsSwitchAtAThousand() {
        assertEquals("1.5 KB", SizeFormatter.formatSizeWithUnit(1500));
        assertEquals("KB", SizeFormatter.getSizeUnit(999_999));
        assertEquals("MB", SizeFormatter.getSizeUnit(1_000_000));
        assertEquals("2.5 GB", SizeFormatter.formatSizeWithUnit(2_500_000_000d));
    }

    @Test
    public void decimalsShrinkAsTheValueGrows() {
        // Three significant digits are kept: 5.678 MB shows as 5.68, 56.78 as 56.8 and 567.8 as
        // 568.
        assertEquals("5.68", SizeFormatter.formatSizeValue(5_678_000));
        assertEquals("56.8", SizeFormatter.formatSizeValue(56_780_000));
        assertEquals("568 MB", SizeFormatter.formatSizeWithUnit(567_800_000));
    }
}
