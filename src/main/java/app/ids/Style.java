/*
 * Thirteen static, non-final int values; apart from StyleA at 0x7f120002, StyleB to StyleM occupy
 * every value from 0x7f120007 through 0x7f120012 with no gaps.
 */
package app.ids;

public abstract class Style {

    public static int StyleA = 0x7f120002;
    public static int StyleB = 0x7f120007;
    public static int StyleC = 0x7f120008;
    public static int StyleD = 0x7f120009;
    public static int StyleE = 0x7f12000a;
    public static int StyleF = 0x7f12000b;
    public static int StyleG = 0x7f12000c;
    public static int StyleH = 0x7f12000d;
    public static int StyleI = 0x7f12000e;
    public static int StyleJ = 0x7f12000f;
    public static int StyleK = 0x7f120010;
    public static int StyleL = 0x7f120011;
    public static int StyleM = 0x7f120012;
}
