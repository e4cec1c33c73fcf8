/*
 * Pairs two kinds of static, non-final data: plain int fields named value plus a letter and an
 * optional digit, and int arrays named styleable plus a letter and an optional digit. The ints are
 * small, from 0 to 126, and many names repeat the same number; the arrays hold much larger values,
 * each array in ascending order. The file itself ties no int to any array, and since nothing is
 * final, any code can reassign a field or overwrite an array element.
 */
package app.ids;

public abstract class Styleable {

    /**
     * Fields are grouped by letter: a letter may have a plain name and names ending in 0, 1, 2 and
     * 3, and any of them can be missing, as valueD1, valueE and valueE3 are.
     */
    public static int valueA = 2;
    public static int valueA0 = 1;
    public static int valueA1 = 3;
    public static int valueA2 = 5;
    /**
     * valueA3 to valueD3 (26 to 29) continue the lower-case suffix-3 run that climbs by one per
     * letter from valuec3 = 2 to valuez3 = 25.
     */
    public static int valueA3 = 26;
    public static int valueB = 3;
    public static int valueB0 = 86;
    public static int valueB1 = 4;
    public static int valueB2 = 6;
    public static int valueB3 = 27;
    public static int valueC = 4;
    /**
     * From valueC0 to valueM0 the suffix-0 fields take every value from 116 to 126 in letter
     * order; valueB0 just above is 86, and the series drops back to 0 at valueO0.
     */
    public static int valueC0 = 116;
    public static int valueC1 = 5;
    public static int valueC2 = 7;
    public static int valueC3 = 28;
    public static int valueD = 5;
    public static int valueD0 = 117;
    public static int valueD2 = 8;
    public static int valueD3 = 29;
    public static int valueE0 = 118;
    /**
     * A field with no initializer, such as valueE1, holds Java's default int value 0, exactly as
     * if it were written with = 0; several names share that 0, for example valueG, valueU and
     * valueZ.
     */
    public static int valueE1;
    public static int valueE2 = 9;
    public static int valueF0 = 119;
    /**
     * Starting from valueE1 = 0, the suffix-1 fields count up by one per letter, valueF1 = 1
     * through valueZ1 = 21; the count then carries on in valuea2 = 22, while valuea1 is left at 0.
     */
    public static int valueF1 = 1;
    public static int valueF2 = 10;
    public static int valueF3;
    public static int valueG;
    public static int valueG0 = 120;
    public static int valueG1 = 2;
    public static int valueG2 = 11;
    public static int valueG3 = 4;
    public static int valueH = 1;
    public static int valueH0 = 121;
    public static int valueH1 = 3;
    public static int valueH2 = 12;
    public static int valueI = 2;
    public static int valueI0 = 122;
    public static int valueI1 = 4;
    public static int valueI2 = 13;
    public static int valueI3;
    public static int valueJ = 3;
    public static int valueJ0 = 123;
    public static int valueJ1 = 5;
    public static int valueJ3 = 1;
    public static int valueK = 4;
    public static int valueK0 = 124;
    public static int valueK1 = 6;
    /**
     * The suffix-2 fields climb one per letter from valueA2 = 5 to valueI2 = 13, then restart at
     * valueK2 = 0 and climb again to valueZ2 = 15; there is no valueJ2.
     */
    public static int valueK2;
    public static int valueK3 = 2;
    public static int valueL = 5;
    public static int valueL0 = 125;
    public static int valueL1 = 7;
    public static int valueL2 = 1;
    public static int valueM = 6;
    public static int valueM0 = 126;
    public static int valueM1 = 8;
    public static int valueM2 = 2;
    public static int valueM3;
    public static int valueN = 7;
    public static int valueN1 = 9;
    public static int valueN2 = 3;
    public static int valueN3 = 1;
    public static int valueO0;
    public static int valueO1 = 10;
    public static int valueO2 = 4;
    public static int valueO3 = 2;
    public static int valueP1 = 11;
    public static int valueP2 = 5;
    public static int valueQ = 1;
    public static int valueQ0;
    public static int valueQ1 = 12;
    public static int valueQ2 = 6;
    public static int valueR = 2;
    public static int valueR0 = 1;
    public static int valueR1 = 13;
    public static int valueR2 = 7;
    public static int valueS = 3;
    public static int valueS0 = 2;
    public static int valueS1 = 14;
    public static int valueS2 = 8;
    public static int valueT0 = 3;
    public static int valueT1 = 15;
    public static int valueT2 = 9;
    public static int valueU;
    public static int valueU1 = 16;
    public static int valueU2 = 10;
    public static int valueV = 1;
    public static int valueV0;
    public static int valueV1 = 17;
    public static int valueV2 = 11;
    public static int valueW = 2;
    public static int valueW0 = 1;
    public static int valueW1 = 18;
    public static int valueW2 = 12;
    public static int valueX = 3;
    public static int valueX0 = 2;
    public static int valueX1 = 19;
    public static int valueX2 = 13;
    public static int valueY0 = 3;
    public static int valueY1 = 20;
    public static int valueY2 = 14;
    public static int valueZ;
    public static int valueZ1 = 21;
    public static int valueZ2 = 15;
    public static int valuea0 = 1;
    public static int valuea1;
    public static int valuea2 = 22;
    /**
     * The plain lower-case fields rise from valueb = 0 to values = 28 but skip numbers, for
     * example valuee = 3 is followed by valuef = 7; valueu, valuew and valuez have no initializer
     * and so are 0.
     */
    public static int valueb;
    public static int valueb0 = 2;
    public static int valueb1 = 1;
    public static int valueb3;
    public static int valuec = 1;
    public static int valuec0 = 3;
    public static int valuec1 = 2;
    public static int valuec2 = 1;
    public static int valuec3 = 2;
    public static int valued = 2;
    public static int valued0 = 4;
    public static int valued1 = 3;
    public static int valued2 = 5;
    public static int valued3 = 3;
    public static int valuee = 3;
    public static int valuee0 = 5;
    public static int valuee1 = 4;
    public static int valuee2 = 7;
    public static int valuee3 = 4;
    public static int valuef = 7;
    public static int valuef0 = 6;
    public static int valuef1 = 5;
    public static int valuef2 = 8;
    public static int valuef3 = 5;
    public static int valueg = 9;
    public static int valueg1 = 6;
    public static int valueg3 = 6;
    public static int valueh = 10;
    public static int valueh0 = 1;
    public static int valueh1 = 7;
    public static int valueh2;
    public static int valueh3 = 7;
    public static int valuei = 12;
    public static int valuei0 = 2;
    public static int valuei2 = 2;
    public static int valuei3 = 8;
    public static int valuej = 13;
    public static int valuej0 = 3;
    public static int valuej1;
    public static int valuej3 = 9;
    public static int valuek = 14;
    public static int valuek0 = 4;
    public static int valuek1 = 1;
    public static int valuek3 = 10;
    public static int valuel = 15;
    public static int valuel0 = 5;
    public static int valuel1 = 2;
    public static int valuel2;
    public static int valuel3 = 11;
    public static int valuem = 17;
    public static int valuem0 = 6;
    public static int valuem1 = 3;
    public static int valuem2 = 1;
    public static int valuem3 = 12;
    public static int valuen = 20;
    public static int valuen0 = 7;
    public static int valuen1 = 4;
    public static int valuen3 = 13;
    public static int valueo = 22;
    public static int valueo0 = 8;
    public static int valueo1 = 5;
    public static int valueo3 = 14;
    public static int valuep = 25;
    public static int valuep0 = 9;
    public static int valuep1 = 6;
    public static int valuep2;
    public static int valuep3 = 15;
    public static int valueq = 26;
    public static int valueq0 = 10;
    public static int valueq1 = 7;
    public static int valueq2 = 1;
    public static int valueq3 = 16;
    public static int valuer = 27;
    public static int valuer0 = 11;
    public static int valuer1 = 8;
    public static int valuer2 = 2;
    public static int valuer3 = 17;
    public static int values = 28;
    public static int values0 = 12;
    public static int values2 = 3;
    public static int values3 = 18;
    public static int valuet0 = 13;
    public static int valuet2 = 4;
    public static int valuet3 = 19;
    public static int valueu;
    public static int valueu0 = 14;
    public static int valueu1;
    public static int valueu3 = 20;
    public static int valuev0 = 15;
    public static int valuev1 = 1;
    public static int valuev2;
    public static int valuev3 = 21;
    public static int valuew;
    public static int valuew0 = 18;
    public static int valuew2 = 1;
    public static int valuew3 = 22;
    public static int valuex0 = 19;
    public static int valuex1;
    public static int valuex2 = 2;
    public static int valuex3 = 23;
    public static int valuey1 = 1;
    public static int valuey2 = 3;
    public static int valuey3 = 24;
    public static int valuez;
    public static int valuez0;
    public static int valuez1 = 2;
    public static int valuez2 = 4;
    public static int valuez3 = 25;
    /**
     * Holds 29 values in ascending order, so positions 0 to 28 exist; five of them, 2130903114,
     * 2130903121, 2130903645, 2130904220 and 2130904388, appear again in styleabley. Each
     * initializer builds its own array, so changing an element in one leaves the other unchanged.
     */
    public static int[] styleablea = {2130903114, 2130903121, 2130903122, 2130903392, 2130903393, 2130903394, 2130903395,
            2130903396, 2130903397, 2130903439, 2130903459, 2130903460, 2130903494, 2130903645, 2130903653, 2130903660,
            2130903661, 2130903668, 2130903690, 2130903717, 2130903848, 2130904020, 2130904071, 2130904078, 2130904079,
            2130904215, 2130904220, 2130904373, 2130904388};
    /**
     * styleablet and styleablev hold a single element each, so only position 0 exists;
     * styleablet's value also opens styleables1.
     */
    public static int[] styleablet = {16842931};
    public static int[] styleablev = {16843071};
    /**
     * styleablex and styleableO are empty arrays rather than null: their length is 0, and reading
     * any position throws ArrayIndexOutOfBoundsException.
     */
    public static int[] styleablex = new int[0];
    public static int[] styleabley = {2130903114, 2130903121, 2130903283, 2130903645, 2130904220, 2130904388};
    public static int[] styleableE = {2130903522, 2130903698};
    public static int[] styleableF = {16842994, 2130903191, 2130903194, 2130903834, 2130903835, 2130904016, 2130904155,
            2130904163};
    public static int[] styleableO = new int[0];
    public static int[] styleableP = {16843033, 2130904181, 2130904370, 2130904371};
    public static int[] styleableT = {16843074, 2130904363, 2130904364, 2130904365};
    public static int[] styleableY = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Where an array mixes eight-digit values with ten-digit ones, as styleableg0 does, the
     * eight-digit values come first because each array is kept in ascending order; a new value has
     * to go to its sorted place to keep that pattern.
     */
    public static int[] styleableg0 = {16842804, 2130903107, 2130903108, 2130903109, 2130903110, 2130903111, 2130903474,
            2130903475, 2130903476, 2130903477, 2130903479, 2130903480, 2130903481, 2130903482, 2130903498, 2130903571,
            2130903610, 2130903619, 2130903748, 2130903827, 2130904262, 2130904333};
    /**
     * The longest array by far, with 127 values at positions 0 to 126; 126 is also the largest int
     * field above (valueM0), and the run valueC0 to valueM0 (116 to 126) lies within no other
     * array's length, since none of the others exceeds 30.
     */
    public static int[] styleabley0 = {16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046,
            2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
            2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065,
            2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074,
            2130903079, 2130903084, 2130903085, 2130903086, 2130903087, 2130903105, 2130903164, 2130903183, 2130903184,
            2130903185, 2130903186, 2130903187, 2130903197, 2130903198, 2130903226, 2130903237, 2130903300, 2130903301,
            2130903302, 2130903306, 2130903307, 2130903308, 2130903309, 2130903335, 2130903337, 2130903359, 2130903408,
            2130903456, 2130903457, 2130903458, 2130903462, 2130903467, 2130903487, 2130903488, 2130903491, 2130903492,
            2130903493, 2130903660, 2130903682, 2130903830, 2130903831, 2130903832, 2130903833, 2130903836, 2130903837,
            2130903838, 2130903839, 2130903840, 2130903841, 2130903842, 2130903843, 2130903844, 2130904048, 2130904049,
            2130904050, 2130904070, 2130904072, 2130904086, 2130904088, 2130904089, 2130904090, 2130904116, 2130904117,
            2130904118, 2130904119, 2130904173, 2130904174, 2130904227, 2130904297, 2130904299, 2130904300, 2130904301,
            2130904303, 2130904304, 2130904305, 2130904306, 2130904321, 2130904322, 2130904391, 2130904392, 2130904394,
            2130904395, 2130904443, 2130904463, 2130904464, 2130904465, 2130904466, 2130904467, 2130904468, 2130904469,
            2130904470, 2130904471, 2130904472};
    public static int[] styleableN0 = {2130903088};
    public static int[] styleableP0 = {16843016, 2130903223, 2130903224, 2130903225};
    public static int[] styleableU0 = {16843015, 2130903188, 2130903199, 2130903200};
    public static int[] styleableZ0 = {2130903100, 2130903101, 2130903143, 2130903299, 2130903478, 2130903625, 2130904172,
            2130904344};
    public static int[] styleablei1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903460, 2130903465, 2130903948,
            2130904150};
    public static int[] styleables1 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleablet1 = {16843436, 16843437};
    public static int[] styleablew1 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Holds 23 values and repeats five of styleablew1's six, every one except 16843232.
     */
    public static int[] styleableD1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903090, 2130903391,
            2130903675, 2130903676, 2130904027, 2130904148, 2130904397};
    public static int[] styleableb2 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904076,
            2130904208};
    public static int[] styleableg2 = {16843126, 16843465, 2130904037};
    public static int[] styleablej2 = {2130904193};
    public static int[] styleablek2 = {2130904039, 2130904046};
    public static int[] styleablen2 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903093,
            2130903094, 2130903106, 2130903113, 2130903123, 2130903276, 2130903364, 2130903450, 2130903628, 2130903643,
            2130903652, 2130903677, 2130903750, 2130904083, 2130904084, 2130904113, 2130904114, 2130904115, 2130904214,
            2130904224, 2130904438, 2130904449};
    public static int[] styleableo2 = {16842930, 16843126, 16843131, 16843362, 2130904071};
    public static int[] styleableu2 = {16843044, 16843045, 16843074, 2130904154, 2130904175, 2130904225, 2130904226, 2130904228,
            2130904355, 2130904356, 2130904357, 2130904402, 2130904424, 2130904425};
    /**
     * Its 16 values include 2130903610, 2130903619, 2130904262 and 2130904333, all four of which
     * styleableg0 also contains.
     */
    public static int[] styleableJ2 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903610, 2130903619, 2130904262, 2130904333};
    /**
     * At 30 values, positions 0 to 29, the second-longest array; it shares the run 2130903392 to
     * 2130903397 with styleablea.
     */
    public static int[] styleablea3 = {16842927, 16843072, 2130903189, 2130903284, 2130903285, 2130903392, 2130903393,
            2130903394, 2130903395, 2130903396, 2130903397, 2130903848, 2130903850, 2130903939, 2130903949, 2130904017,
            2130904018, 2130904071, 2130904215, 2130904218, 2130904219, 2130904373, 2130904377, 2130904378, 2130904379,
            2130904380, 2130904381, 2130904382, 2130904385, 2130904386};
    public static int[] styleableE3 = {16842752, 16842970, 2130904041, 2130904044, 2130904343};
    public static int[] styleableH3 = {16842964, 2130903123, 2130903124};
    /**
     * Each of these values except 16842995 occurs elsewhere too: 16842960 in styleablew1 and
     * styleableD1, 16842994 as the first element of styleableF.
     */
    public static int[] styleableL3 = {16842960, 16842994, 16842995};
}
