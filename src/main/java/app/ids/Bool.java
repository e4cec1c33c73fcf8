/*
 * Nine static, non-final int values, boolA to boolI, rising strictly in name order; being
 * non-final, each is read at run time.
 */
package app.ids;

public abstract class Bool {

    public static int boolA = 0x7f060016;
    public static int boolB = 0x7f060017;
    public static int boolC = 0x7f06003b;
    public static int boolD = 0x7f06003c;
    public static int boolE = 0x7f06003d;
    public static int boolF = 0x7f060421;
    public static int boolG = 0x7f060422;
    public static int boolH = 0x7f060424;
    public static int boolI = 0x7f060425;
}
