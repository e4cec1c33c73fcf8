/*
 * Ten static, non-final int values, StringA to StringJ, rising strictly in name order; the class
 * name Str differs from the field prefix.
 */
package app.ids;

public abstract class Str {

    public static int StringA = 0x7f130005;
    public static int StringB = 0x7f1300da;
    public static int StringC = 0x7f1301c5;
    public static int StringD = 0x7f1301ca;
    public static int StringE = 0x7f1301df;
    public static int StringF = 0x7f1301e1;
    public static int StringG = 0x7f130258;
    public static int StringH = 0x7f130264;
    public static int StringI = 0x7f130265;
    public static int StringJ = 0x7f130344;
}
