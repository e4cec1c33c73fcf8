/*
 * Maps 32 names to static, non-final int values, read at run time from this class.
 */
package app.ids;

public abstract class Id {

    /**
     * The six capital-letter names idA to idF come first in the file but hold the largest values,
     * 0x7f09028c to 0x7f0902a0; the lower-case ida to idz follow with rising values from
     * 0x7f090034 to 0x7f090271, all below idA.
     */
    public static int idA = 0x7f09028c;
    public static int idB = 0x7f09028d;
    public static int idC = 0x7f09029b;
    public static int idD = 0x7f09029c;
    public static int idE = 0x7f09029d;
    public static int idF = 0x7f0902a0;
    public static int ida = 0x7f090034;
    public static int idb = 0x7f090035;
    public static int idc = 0x7f090036;
    public static int idd = 0x7f090039;
    public static int ide = 0x7f09003a;
    public static int idf = 0x7f09003c;
    public static int idg = 0x7f090040;
    public static int idh = 0x7f090042;
    public static int idi = 0x7f090043;
    public static int idj = 0x7f09004e;
    public static int idk = 0x7f09007d;
    public static int idl = 0x7f0900a5;
    public static int idm = 0x7f0900a6;
    public static int idn = 0x7f0900ae;
    public static int ido = 0x7f0900af;
    public static int idp = 0x7f0900bd;
    public static int idq = 0x7f090108;
    public static int idr = 0x7f0901a4;
    public static int ids = 0x7f0901fc;
    public static int idt = 0x7f09023a;
    public static int idu = 0x7f09023b;
    public static int idv = 0x7f09023c;
    public static int idw = 0x7f09024d;
    public static int idx = 0x7f09025b;
    public static int idy = 0x7f09025e;
    public static int idz = 0x7f090271;

}
