/*
 * Keeps 45 static int values named dimena to dimenz and dimenA to dimenS, rising strictly in that
 * order. As with the other tables in this package the fields are not final, so readers get
 * whatever value is current rather than a copy fixed into their own class.
 */
package app.ids;

public abstract class Dimen {

    /**
     * The lower-case run starts at 0x7f070031 and ends with dimenz at 0x7f070065, so every
     * capital-letter name holds a larger value than every lower-case one.
     */
    public static int dimena = 0x7f070031;
    public static int dimenb = 0x7f070033;
    public static int dimenc = 0x7f070034;
    public static int dimend = 0x7f070035;
    public static int dimene = 0x7f070038;
    public static int dimenf = 0x7f070039;
    public static int dimeng = 0x7f07003a;
    public static int dimenh = 0x7f07003b;
    public static int dimeni = 0x7f070040;
    public static int dimenj = 0x7f070041;
    public static int dimenk = 0x7f070042;
    public static int dimenl = 0x7f070044;
    public static int dimenm = 0x7f070045;
    public static int dimenn = 0x7f070046;
    public static int dimeno = 0x7f070049;
    public static int dimenp = 0x7f07004b;
    public static int dimenq = 0x7f07004c;
    public static int dimenr = 0x7f07004e;
    public static int dimens = 0x7f07004f;
    public static int diment = 0x7f070050;
    public static int dimenu = 0x7f070056;
    public static int dimenv = 0x7f070061;
    public static int dimenw = 0x7f070062;
    public static int dimenx = 0x7f070063;
    public static int dimeny = 0x7f070064;
    public static int dimenz = 0x7f070065;
    /**
     * From dimenA to dimenJ the values run without gaps, 0x7f07006b to 0x7f070074; 0x7f070075 is
     * skipped, and dimenK to dimenS again run without gaps up to 0x7f07007e.
     */
    public static int dimenA = 0x7f07006b;
    public static int dimenB = 0x7f07006c;
    public static int dimenC = 0x7f07006d;
    public static int dimenD = 0x7f07006e;
    public static int dimenE = 0x7f07006f;
    public static int dimenF = 0x7f070070;
    public static int dimenG = 0x7f070071;
    public static int dimenH = 0x7f070072;
    public static int dimenI = 0x7f070073;
    public static int dimenJ = 0x7f070074;
    public static int dimenK = 0x7f070076;
    public static int dimenL = 0x7f070077;
    public static int dimenM = 0x7f070078;
    public static int dimenN = 0x7f070079;
    public static int dimenO = 0x7f07007a;
    public static int dimenP = 0x7f07007b;
    public static int dimenQ = 0x7f07007c;
    public static int dimenR = 0x7f07007d;
    public static int dimenS = 0x7f07007e;
}
