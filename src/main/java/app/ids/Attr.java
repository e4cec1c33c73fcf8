/*
 * Holds 42 int values under the names attra to attrz and attrA to attrP, all reached through the
 * class because every member is static and the class is abstract. The fields are not final, so
 * callers read the current value at run time instead of having it inlined as a constant, and any
 * code can reassign them.
 */
package app.ids;

/**
 * 类说明：attr资源的id键表
 */
public abstract class Attr {

    /**
     * Values rise strictly in field order, from 0x7f030004 here to 0x7f030548 at attrP, and no two
     * are equal; keep that order when adding a name.
     */
    public static int attra = 0x7f030004;
    public static int attrb = 0x7f030005;
    public static int attrc = 0x7f030007;
    public static int attrd = 0x7f03000b;
    public static int attre = 0x7f03000c;
    public static int attrf = 0x7f03001a;
    public static int attrg = 0x7f03001e;
    public static int attrh = 0x7f030021;
    public static int attri = 0x7f030022;
    public static int attrj = 0x7f03002d;
    public static int attrk = 0x7f03002e;
    public static int attrl = 0x7f03002f;
    public static int attrm = 0x7f030041;
    public static int attrn = 0x7f03009d;
    public static int attro = 0x7f0300ba;
    public static int attrp = 0x7f0300c5;
    public static int attrq = 0x7f030104;
    public static int attrr = 0x7f030106;
    public static int attrs = 0x7f03010a;
    public static int attrt = 0x7f03010b;
    public static int attru = 0x7f03010c;
    public static int attrv = 0x7f03010d;
    public static int attrw = 0x7f030127;
    public static int attrx = 0x7f03013f;
    public static int attry = 0x7f0301a2;
    public static int attrz = 0x7f0301bb;
    public static int attrA = 0x7f0301bf;
    public static int attrB = 0x7f0301c5;
    public static int attrC = 0x7f03026c;
    public static int attrD = 0x7f030282;
    public static int attrE = 0x7f030295;
    public static int attrF = 0x7f03031c;
    public static int attrG = 0x7f03031d;
    public static int attrH = 0x7f0303f1;
    public static int attrI = 0x7f030416;
    public static int attrJ = 0x7f030418;
    public static int attrK = 0x7f030435;
    public static int attrL = 0x7f03046e;
    public static int attrM = 0x7f0304a3;
    public static int attrN = 0x7f030517;
    public static int attrO = 0x7f030547;
    public static int attrP = 0x7f030548;

}
