/*
 * Holds two kinds of shared static data: int constants that name positions inside arrays, and int
 * arrays of attribute resource ids, one array per styleable group. The class never pairs a
 * constant with an array, so any pairing happens where the fields are read, for example as
 * attrIdsK[indexK]. There are no methods, and the only state is these static fields. The arrays
 * are built once, when the class is initialized, which happens before any array field is first
 * read. Every array lists its values in ascending order, and many ids appear in more than one
 * array.
 */
package app.resources;

/**
 * Declared abstract and holding only static members, so it is never instantiated directly and its
 * fields are read as ResourceIds.name. The implicit constructor still allows a subclass, but a
 * subclass shares these same static fields rather than getting copies.
 */
public abstract class ResourceIds {

    // indixes of the AttrsId (array elements)
    static public final int indexA0       = 25;
    /**
     * Every index constant is a compile-time constant, so its value is copied into each class that
     * reads it, and a change only reaches classes rebuilt against this one. Values repeat freely:
     * 0 alone is held by indexA6, indexB3, indexG, indexI and many more, so a value does not
     * identify a constant. Nothing here checks a value against an array length, and reading past
     * the end of whatever array it is used with throws ArrayIndexOutOfBoundsException.
     */
    static public final int indexA1       =  3;
    /**
     * Uppercase constants ending in 2 climb by one from indexA2 = 10 to indexG2 = 16. indexK2,
     * indexL2 and indexM2 start again at 0, 1 and 2, and indexO2 through indexV2 run from 1 up to
     * 9.
     */
    static public final int indexA2       = 10;
    /**
     * Constants ending in 4 form short runs that start again at 0: indexG4 = 0 to indexN4 = 7,
     * indexY4 = 0 and indexZ4 = 1, and indexs4 = 0 to indexz4 = 7. indexA4 = 8 and indexB4 = 9
     * stand apart from these runs.
     */
    static public final int indexA4       =  8;
    /**
     * Uppercase constants ending in 5 climb by exactly one per letter, from indexA5 = 12 to
     * indexZ5 = 37. Each value is one more than the one before, for example indexM5 = 24 and
     * indexN5 = 25.
     */
    static public final int indexA5       = 12;
    /**
     * indexA6, indexB6 and indexC6 hold 0, 1 and 2, far below the lowercase constants ending in 6,
     * which start at indexa6 = 38.
     */
    static public final int indexA6       =  0;
    /**
     * Uppercase constants ending in 0 rise by one per letter from indexA0 = 25 to indexM0 = 37, so
     * indexB0 here is 26.
     */
    static public final int indexB0       = 26;
    /**
     * Uppercase constants ending in 1 run from indexA1 = 3 to indexJ1 = 12 one step at a time.
     * indexK1 = 15 and indexL1 = 16 follow, and indexN1, indexP1 and indexU1 each hold 0.
     */
    static public final int indexB1       =  4;
    static public final int indexB2       = 11;
    /**
     * Uppercase constants ending in 3 form two runs starting at 0: indexB3 to indexD3 give 0 to 2,
     * and indexO3 to indexY3 give 0 to 10, one per letter.
     */
    static public final int indexB3       =  0;
    static public final int indexB4       =  9;
    static public final int indexB5       = 13;
    static public final int indexB6       =  1;
    static public final int indexC0       = 27;
    static public final int indexC1       =  5;
    static public final int indexC2       = 12;
    static public final int indexC3       =  1;
    static public final int indexC5       = 14;
    static public final int indexC6       =  2;
    static public final int indexD0       = 28;
    static public final int indexD1       =  6;
    static public final int indexD2       = 13;
    static public final int indexD3       =  2;
    static public final int indexD5       = 15;
    static public final int indexE0       = 29;
    static public final int indexE1       =  7;
    static public final int indexE2       = 14;
    static public final int indexE5       = 16;
    static public final int indexF0       = 30;
    static public final int indexF1       =  8;
    static public final int indexF2       = 15;
    static public final int indexF5       = 17;
    /**
     * The constants with no digit suffix reuse values held by suffixed ones. indexI = 0 through
     * indexY = 16 climb by one per letter, and indexG holds 0, the same as indexI.
     */
    static public final int indexG        =  0;
    static public final int indexG0       = 31;
    static public final int indexG1       =  9;
    static public final int indexG2       = 16;
    static public final int indexG4       =  0;
    static public final int indexG5       = 18;
    static public final int indexH0       = 32;
    static public final int indexH1       = 10;
    static public final int indexH2       = 19;
    static public final int indexH4       =  1;
    static public final int indexH5       = 19;
    static public final int indexI        =  0;
    static public final int indexI0       = 33;
    static public final int indexI1       = 11;
    static public final int indexI2       = 20;
    static public final int indexI4       =  2;
    static public final int indexI5       = 20;
    static public final int indexJ        =  1;
    static public final int indexJ0       = 34;
    static public final int indexJ1       = 12;
    static public final int indexJ4       =  3;
    static public final int indexJ5       = 21;
    static public final int indexK        =  2;
    static public final int indexK0       = 35;
    static public final int indexK1       = 15;
    static public final int indexK2       =  0;
    static public final int indexK4       =  4;
    static public final int indexK5       = 22;
    static public final int indexL        =  3;
    static public final int indexL0       = 36;
    static public final int indexL1       = 16;
    static public final int indexL2       =  1;
    static public final int indexL4       =  5;
    static public final int indexL5       = 23;
    static public final int indexM        =  4;
    static public final int indexM0       = 37;
    static public final int indexM2       =  2;
    static public final int indexM4       =  6;
    static public final int indexM5       = 24;
    static public final int indexN        =  5;
    static public final int indexN0       = 39;
    static public final int indexN1       =  0;
    static public final int indexN4       =  7;
    static public final int indexN5       = 25;
    static public final int indexO        =  6;
    static public final int indexO0       = 40;
    static public final int indexO2       =  1;
    static public final int indexO3       =  0;
    static public final int indexO5       = 26;
    static public final int indexP        =  7;
    static public final int indexP0       = 41;
    static public final int indexP1       =  0;
    static public final int indexP2       =  2;
    static public final int indexP3       =  1;
    static public final int indexP5       = 27;
    static public final int indexQ        =  8;
    static public final int indexQ1       =  1;
    static public final int indexQ2       =  3;
    static public final int indexQ3       =  2;
    static public final int indexQ5       = 28;
    static public final int indexR        =  9;
    /**
     * A second run of uppercase constants ending in 0 starts here at 0 and rises by one per letter
     * up to indexX0 = 6.
     */
    static public final int indexR0       =  0;
    static public final int indexR2       =  4;
    static public final int indexR3       =  3;
    static public final int indexR5       = 29;
    static public final int indexS        = 10;
    static public final int indexS0       =  1;
    static public final int indexS2       =  6;
    static public final int indexS3       =  4;
    static public final int indexS5       = 30;
    static public final int indexT        = 11;
    static public final int indexT0       =  2;
    static public final int indexT2       =  7;
    static public final int indexT3       =  5;
    static public final int indexT5       = 31;
    static public final int indexU        = 12;
    static public final int indexU0       =  3;
    static public final int indexU1       =  0;
    static public final int indexU2       =  8;
    static public final int indexU3       =  6;
    static public final int indexU5       = 32;
    static public final int indexV        = 13;
    static public final int indexV0       =  4;
    static public final int indexV1       =  1;
    static public final int indexV2       =  9;
    static public final int indexV3       =  7;
    static public final int indexV5       = 33;
    static public final int indexW        = 14;
    static public final int indexW0       =  5;
    static public final int indexW1       =  2;
    static public final int indexW3       =  8;
    static public final int indexW5       = 34;
    static public final int indexX        = 15;
    static public final int indexX0       =  6;
    static public final int indexX2       =  0;
    static public final int indexX3       =  9;
    static public final int indexX5       = 35;
    static public final int indexY        = 16;
    static public final int indexY2       =  1;
    static public final int indexY3       = 10;
    static public final int indexY4       =  0;
    static public final int indexY5       = 36;
    static public final int indexZ2       =  2;
    static public final int indexZ4       =  1;
    static public final int indexZ5       = 37;
    /**
     * Lowercase constants ending in 1 come in short runs from 0: indexa1 and indexb1, indexd1 to
     * indexf1, indexu1 and indexv1, and indexx1 to indexz1.
     */
    static public final int indexa1       =  0;
    /**
     * Lowercase constants ending in 3 run from indexa3 = 3 to indexg3 = 9. After that they break
     * into runs that start again at 0: indexj3 and indexk3, indexm3 and indexn3, indexp3 and
     * indexq3, indexs3 to indexu3, and indexw3 to indexy3.
     */
    static public final int indexa3       =  3;
    static public final int indexa4       =  0;
    /**
     * Lowercase constants ending in 5 climb from indexa5 = 2 to indexi5 = 10, followed by indexj5
     * = 12 and indexk5 = 14. A second run starts at indexm5 = 0, repeats 0 at indexo5, and then
     * climbs from indexp5 = 1 to indexz5 = 11.
     */
    static public final int indexa5       =  2;
    /**
     * Lowercase constants ending in 6 climb one per letter from indexa6 = 38 to indexq6 = 54, then
     * go on from indexr6 = 57 to indexy6 = 64, the largest index value declared here.
     */
    static public final int indexa6       = 38;
    static public final int indexb1       =  1;
    static public final int indexb3       =  4;
    static public final int indexb4       =  1;
    static public final int indexb5       =  3;
    static public final int indexb6       = 39;
    /**
     * Lowercase constants ending in 0 begin with indexc0 = 0 and indexd0 = 1, then run one per
     * letter from indexe0 = 3 to indexz0 = 24.
     */
    static public final int indexc0       =  0;
    static public final int indexc3       =  5;
    static public final int indexc5       =  4;
    static public final int indexc6       = 40;
    static public final int indexd0       =  1;
    static public final int indexd1       =  0;
    static public final int indexd3       =  6;
    static public final int indexd5       =  5;
    static public final int indexd6       = 41;
    static public final int indexe0       =  3;
    static public final int indexe1       =  1;
    static public final int indexe3       =  7;
    static public final int indexe5       =  6;
    static public final int indexe6       = 42;
    static public final int indexf0       =  4;
    static public final int indexf1       =  2;
    static public final int indexf3       =  8;
    static public final int indexf5       =  7;
    static public final int indexf6       = 43;
    static public final int indexg0       =  5;
    static public final int indexg3       =  9;
    static public final int indexg5       =  8;
    static public final int indexg6       = 44;
    static public final int indexh0       =  6;
    static public final int indexh5       =  9;
    static public final int indexh6       = 45;
    static public final int indexi0       =  7;
    static public final int indexi5       = 10;
    static public final int indexi6       = 46;
    static public final int indexj0       =  8;
    static public final int indexj3       =  0;
    static public final int indexj4       =  0;
    static public final int indexj5       = 12;
    static public final int indexj6       = 47;
    static public final int indexk0       =  9;
    static public final int indexk3       =  1;
    static public final int indexk5       = 14;
    static public final int indexk6       = 48;
    /**
     * Lowercase constants with no suffix form two runs: indexl = 0 through indexs = 7, and indexv
     * = 0 with indexw = 1.
     */
    static public final int indexl        =  0;
    static public final int indexl0       = 10;
    static public final int indexl6       = 49;
    static public final int indexm        =  1;
    static public final int indexm0       = 11;
    static public final int indexm3       =  0;
    static public final int indexm5       =  0;
    static public final int indexm6       = 50;
    static public final int indexn        =  2;
    static public final int indexn0       = 12;
    static public final int indexn3       =  1;
    static public final int indexn6       = 51;
    static public final int indexo        =  3;
    static public final int indexo0       = 13;
    /**
     * Lowercase constants ending in 2 start at 0 at indexo2 and again at indexq2. From indexq2
     * they climb one per letter to indexz2 = 9.
     */
    static public final int indexo2       =  0;
    static public final int indexo5       =  0;
    static public final int indexo6       = 52;
    static public final int indexp        =  4;
    static public final int indexp0       = 14;
    static public final int indexp3       =  0;
    static public final int indexp4       =  0;
    static public final int indexp5       =  1;
    static public final int indexp6       = 53;
    static public final int indexq        =  5;
    static public final int indexq0       = 15;
    static public final int indexq2       =  0;
    static public final int indexq3       =  1;
    static public final int indexq5       =  2;
    static public final int indexq6       = 54;
    static public final int indexr        =  6;
    static public final int indexr0       = 16;
    static public final int indexr2       =  1;
    static public final int indexr5       =  3;
    static public final int indexr6       = 57;
    static public final int indexs        =  7;
    static public final int indexs0       = 17;
    static public final int indexs2       =  2;
    static public final int indexs3       =  0;
    static public final int indexs4       =  0;
    static public final int indexs5       =  4;
    static public final int indexs6       = 58;
    static public final int indext0       = 18;
    static public final int indext2       =  3;
    static public final int indext3       =  1;
    static public final int indext4       =  1;
    static public final int indext5       =  5;
    static public final int indext6       = 59;
    static public final int indexu0       = 19;
    static public final int indexu1       =  0;
    static public final int indexu2       =  4;
    static public final int indexu3       =  2;
    static public final int indexu4       =  2;
    static public final int indexu5       =  6;
    static public final int indexu6       = 60;
    static public final int indexv        =  0;
    static public final int indexv0       = 20;
    static public final int indexv1       =  1;
    static public final int indexv2       =  5;
    static public final int indexv4       =  3;
    static public final int indexv5       =  7;
    static public final int indexv6       = 61;
    static public final int indexw        =  1;
    static public final int indexw0       = 21;
    static public final int indexw2       =  6;
    static public final int indexw3       =  0;
    static public final int indexw4       =  4;
    static public final int indexw5       =  8;
    static public final int indexw6       = 62;
    static public final int indexx0       = 22;
    static public final int indexx1       =  0;
    static public final int indexx2       =  7;
    static public final int indexx3       =  1;
    static public final int indexx4       =  5;
    static public final int indexx5       =  9;
    static public final int indexx6       = 63;
    static public final int indexy0       = 23;
    static public final int indexy1       =  1;
    static public final int indexy2       =  8;
    static public final int indexy3       =  2;
    static public final int indexy4       =  6;
    static public final int indexy5       = 10;
    static public final int indexy6       = 64;
    static public final int indexz0       = 24;
    static public final int indexz1       =  2;
    static public final int indexz2       =  9;
    static public final int indexz4       =  7;
    /**
     * Last index constant. No index value here exceeds 64 (indexy6), so an array read with any of
     * these constants needs at least 65 entries to hold every one of them.
     */
    static public final int indexz5       = 11;

    // attribute resource ids, one array per styleable group

    static public final int[] attrIdsA = new int[] {
        2130968646, 2130968653, 2130968654, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805,
        2130968806, 2130968844, 2130968872, 2130968873, 2130968900, 2130968995, 2130969002, 2130969008,
        2130969009, 2130969012, 2130969026, 2130969046, 2130969158, 2130969239, 2130969296, 2130969315,
        2130969316, 2130969411, 2130969415, 2130969513, 2130969525,
    };

    /**
     * Each array field is final, but final fixes only the reference: the elements stay writable,
     * and a write through any reader is seen by every other reader. A one-element array such as
     * this one accepts only index 0, so of the index constants only those holding 0 fit it.
     */
    static public final int[] attrIdsB = new int[] {
        16842931,
    };

    /**
     * Its one value, 16843071, also appears in attrIdsa0, attrIdsk1, attrIdsl1, attrIdsn1,
     * attrIdsn5 and attrIdsE6, so the same id can be read through several arrays.
     */
    static public final int[] attrIdsC = new int[] {
        16843071,
    };

    /**
     * Empty, with length 0: any indexed read throws ArrayIndexOutOfBoundsException, and a loop
     * over it runs zero times.
     */
    static public final int[] attrIdsD = new int[] {
    };

    /**
     * Six entries, at positions 0 to 5. Its first two values are also the first two of attrIdsA,
     * and its last value, 2130969525, is also the last of attrIdsA.
     */
    static public final int[] attrIdsE = new int[] {
        2130968646, 2130968653, 2130968763, 2130968995, 2130969415, 2130969525,
    };

    static public final int[] attrIdsF = new int[] {
        2130968926, 2130969032,
    };

    /**
     * Eight entries: position 0 holds the smaller id 16842994, and positions 1 to 7 hold the
     * larger ids in ascending order.
     */
    static public final int[] attrIdsG = new int[] {
        16842994, 2130968700, 2130968701, 2130969147, 2130969148, 2130969234, 2130969369, 2130969371,
    };

    /**
     * Holds the same six values, in the same order, as attrIdsQ4. The two are separate array
     * objects, so a write to an element of one does not show in the other.
     */
    static public final int[] attrIdsH = new int[] {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };

    static public final int[] attrIdsI = new int[] {
        16842960, 16843161,
    };

    /**
     * 16843161 is shared by attrIdsI, attrIdsJ and the one-element attrIdsR4. It sits at position
     * 1 in attrIdsI, at position 0 here and at position 0 in attrIdsR4.
     */
    static public final int[] attrIdsJ = new int[] {
        16843161, 16843849, 16843850, 16843851,
    };

    static public final int[] attrIdsK = new int[] {
        16842964, 16843919, 16844096, 2130968900, 2130968927, 2130969137, 2130969138, 2130969405,
    };

    static public final int[] attrIdsT = new int[] {
        2130969399, 2130969400, 2130969402, 2130969403,
    };

    static public final int[] attrIdsU = new int[] {
        2130969135, 2130969136,
    };

    static public final int[] attrIdsX = new int[] {
        16843033, 2130969389, 2130969511, 2130969512,
    };

    static public final int[] attrIdsY = new int[] {
        16843074, 2130969507, 2130969508, 2130969509,
    };

    static public final int[] attrIdsZ = new int[] {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
    };

    /**
     * 21 entries, so valid positions are 0 to 20. It begins with 16842804, which is also the first
     * value of attrIdsZ, attrIdsb0, attrIdsv3, attrIdsz6 and attrIdsE6.
     */
    static public final int[] attrIdsAA = new int[] {
        16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968881, 2130968882,
        2130968883, 2130968884, 2130968886, 2130968887, 2130968888, 2130968889, 2130968952, 2130968974,
        2130968983, 2130969070, 2130969140, 2130969463, 2130969491,
    };

    /**
     * The longest array here, with 125 entries at positions 0 to 124. Every index constant, none
     * of which is above 64, stays in range for it.
     */
    static public final int[] attrIdsBB = new int[] {
        16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
        2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591,
        2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
        2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
        2130968612, 2130968618, 2130968619, 2130968620, 2130968621, 2130968639, 2130968676, 2130968693,
        2130968694, 2130968695, 2130968696, 2130968697, 2130968703, 2130968704, 2130968717, 2130968726,
        2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968784,
        2130968785, 2130968792, 2130968816, 2130968863, 2130968868, 2130968869, 2130968874, 2130968876,
        2130968892, 2130968893, 2130968896, 2130968897, 2130968899, 2130969008, 2130969024, 2130969143,
        2130969144, 2130969145, 2130969146, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
        2130969154, 2130969155, 2130969156, 2130969157, 2130969267, 2130969268, 2130969269, 2130969295,
        2130969297, 2130969320, 2130969322, 2130969323, 2130969324, 2130969343, 2130969348, 2130969350,
        2130969351, 2130969382, 2130969383, 2130969427, 2130969474, 2130969476, 2130969477, 2130969478,
        2130969480, 2130969481, 2130969482, 2130969483, 2130969486, 2130969487, 2130969527, 2130969528,
        2130969529, 2130969530, 2130969561, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575,
        2130969576, 2130969577, 2130969578, 2130969579, 2130969580,
    };

    static public final int[] attrIdsCC = new int[] {
        2130968647, 2130968657, 2130968659, 2130969010, 2130969191, 2130969247, 2130969560,
    };

    static public final int[] attrIdsDD = new int[] {
        16843065, 2130969000, 2130969027, 2130969203, 2130969361, 2130969363, 2130969537, 2130969540,
        2130969542,
    };

    /**
     * Eleven entries. Its last three values, 2130969260, 2130969262 and 2130969263, also appear in
     * attrIdsHH and make up the first three entries of attrIdsa2.
     */
    static public final int[] attrIdsEE = new int[] {
        2130968655, 2130968900, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130969003,
        2130969260, 2130969262, 2130969263,
    };

    static public final int[] attrIdsFF = new int[] {
        2130969041,
    };

    /**
     * 18 entries. It ends with 2130969354 and 2130969357, the pair that forms attrIdso3 and that
     * also appears in attrIdsb0, attrIdsw1, attrIdsp2, attrIdsh3, attrIdsc4, attrIdsC4 and
     * attrIdsn5.
     */
    static public final int[] attrIdsHH = new int[] {
        16843039, 16843840, 2130968655, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
        2130968672, 2130968673, 2130968674, 2130968989, 2130969260, 2130969262, 2130969263, 2130969266,
        2130969354, 2130969357,
    };

    static public final int[] attrIdsZZ = new int[] {
        2130968625,
    };

    /**
     * 13 entries. Its values 2130968807, 2130968808, 2130968810, 2130968811 and 2130968813 also
     * appear in attrIdsC4, which adds 2130968809 and 2130968812 between them.
     */
    static public final int[] attrIdsa0 = new int[] {
        16843071, 16843072, 2130968707, 2130968708, 2130968709, 2130968711, 2130968712, 2130968713,
        2130968807, 2130968808, 2130968810, 2130968811, 2130968813,
    };

    /**
     * 42 entries, at positions 0 to 41. The first seven are the smaller ids and the remaining 35
     * are the larger ones.
     */
    static public final int[] attrIdsb0 = new int[] {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968720, 2130968721,
        2130968724, 2130968725, 2130968727, 2130968728, 2130968729, 2130968731, 2130968732, 2130968733,
        2130968734, 2130968735, 2130968736, 2130968737, 2130968742, 2130968743, 2130968744, 2130968746,
        2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968914,
        2130969001, 2130969013, 2130969018, 2130969332, 2130969354, 2130969357, 2130969365, 2130969488,
        2130969492,
    };

    /**
     * Shares 2130969352 and 2130969374 with the three-entry attrIdsJ2. Here they sit at positions
     * 4 and 6, and in attrIdsJ2 at positions 1 and 2.
     */
    static public final int[] attrIdsQ0 = new int[] {
        2130968719, 2130968738, 2130968739, 2130968740, 2130969352, 2130969372, 2130969374,
    };

    static public final int[] attrIdsY0 = new int[] {
        2130969028, 2130969030, 2130969031,
    };

    static public final int[] attrIdsZ0 = new int[] {
        2130968752, 2130968755,
    };

    /**
     * Its middle value, 2130969183, is the only entry of attrIdsi4.
     */
    static public final int[] attrIdsc1 = new int[] {
        2130968753, 2130969183, 2130969353,
    };

    static public final int[] attrIdsg1 = new int[] {
        2130968767, 2130968768, 2130968814, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
        2130968934, 2130968935, 2130969194, 2130969338, 2130969340, 2130969406, 2130969513, 2130969515,
        2130969516, 2130969526,
    };

    static public final int[] attrIdsh1 = new int[] {
        2130969079, 2130969080,
    };

    static public final int[] attrIdsi1 = new int[] {
        16843173, 16843551, 16844359, 2130968626, 2130969066,
    };

    static public final int[] attrIdsj1 = new int[] {
        16843015, 2130968698, 2130968705, 2130968706,
    };

    /**
     * 109 entries, at positions 0 to 108. attrIdsn1 holds the same values plus 16843189, 16843190
     * and 2130968861, and lacks the final 2130969562, so equal ids sit at different positions. For
     * example, 16843551 is at position 13 here but at 15 in attrIdsn1.
     */
    static public final int[] attrIdsk1 = new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968661,
        2130968662, 2130968663, 2130968715, 2130968797, 2130968880, 2130968954, 2130968955, 2130968956,
        2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
        2130968965, 2130968966, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130969081,
        2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
        2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
        2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
        2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
        2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
        2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130,
        2130969131, 2130969228, 2130969229, 2130969275, 2130969283, 2130969546, 2130969548, 2130969562,
    };

    /**
     * 90 entries, at positions 0 to 89. Like attrIdsk1 and attrIdsn1, it carries the run of
     * consecutive ids from 2130969081 to 2130969131, except 2130969123.
     */
    static public final int[] attrIdsl1 = new int[] {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
        16843071, 16843072, 16843699, 16843700, 16843840, 2130968661, 2130968662, 2130968663, 2130968715,
        2130968794, 2130968797, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959,
        2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968968,
        2130968969, 2130968970, 2130968971, 2130968972, 2130969073, 2130969081, 2130969082, 2130969083,
        2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
        2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
        2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
        2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
        2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124,
        2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969134,
    };

    static public final int[] attrIdsm1 = new int[] {
        2130968799, 2130969288,
    };

    /**
     * 111 entries, at positions 0 to 110. The two extra small ids at positions 13 and 14 push the
     * values after them two places further than in attrIdsk1, and 2130968861 adds a third place.
     * So 2130968880 is at 33 in attrIdsk1 but at 36 here.
     */
    static public final int[] attrIdsn1 = new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968630, 2130968661, 2130968662, 2130968663, 2130968715, 2130968797, 2130968861, 2130968880,
        2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
        2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968968, 2130968969, 2130968970,
        2130968971, 2130968972, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086,
        2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094,
        2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102,
        2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
        2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
        2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127,
        2130969128, 2130969129, 2130969130, 2130969131, 2130969228, 2130969229, 2130969275, 2130969283,
        2130969546, 2130969548,
    };

    static public final int[] attrIdso1 = new int[] {
        2130969065, 2130969404,
    };

    /**
     * Seven entries. 2130969123 at position 4 is the one value left out of the long consecutive
     * run in attrIdsk1, attrIdsl1 and attrIdsn1.
     */
    static public final int[] attrIdsp1 = new int[] {
        16842931, 2130969076, 2130969077, 2130969078, 2130969123, 2130969132, 2130969133,
    };

    static public final int[] attrIdsq1 = new int[] {
        2130968638, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130968845,
        2130968846,
    };

    static public final int[] attrIdsr1 = new int[] {
        2130968636, 2130968637, 2130968660, 2130968770, 2130968885, 2130968988, 2130969381, 2130969495,
    };

    static public final int[] attrIdss1 = new int[] {
        2130968766, 2130968900, 2130968936, 2130969001, 2130969365, 2130969370,
    };

    static public final int[] attrIdst1 = new int[] {
        2130968664, 2130968665,
    };

    /**
     * 17 entries. It opens with 16842766, which is also the first value of attrIdsE3, attrIdsD4
     * and attrIdsn5 and the second value of attrIdsF3.
     */
    static public final int[] attrIdsw1 = new int[] {
        16842766, 2130968655, 2130968656, 2130968675, 2130968900, 2130968914, 2130968943, 2130968944,
        2130969001, 2130969011, 2130969193, 2130969313, 2130969332, 2130969354, 2130969357, 2130969365,
        2130969556,
    };

    /**
     * Its only value, 2130968664, is also at position 0 of attrIdst1.
     */
    static public final int[] attrIdsM1 = new int[] {
        2130968664,
    };

    static public final int[] attrIdsO1 = new int[] {
        2130969055, 2130969141,
    };

    static public final int[] attrIdsR1 = new int[] {
        2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981,
    };

    static public final int[] attrIdsS1 = new int[] {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130968973, 2130968982, 2130968983, 2130968984,
        2130969553,
    };

    static public final int[] attrIdsT1 = new int[] {
        16843017, 16843264, 2130968985,
    };

    /**
     * Holds twelve values, all of them in the smaller range near 16.8 million and none of the
     * larger ones, as do attrIdsH, attrIdsY1 and attrIdsF6.
     */
    static public final int[] attrIdsX1 = new int[] {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051,
    };

    static public final int[] attrIdsY1 = new int[] {
        16843173, 16844052,
    };

    static public final int[] attrIdsZ1 = new int[] {
        2130968628, 2130968692, 2130968815, 2130968835, 2130969258, 2130969333, 2130969334, 2130969336,
        2130969564,
    };

    static public final int[] attrIdsa2 = new int[] {
        2130969260, 2130969262, 2130969263, 2130969266,
    };

    static public final int[] attrIdsb2 = new int[] {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130968837, 2130968987, 2130969228, 2130969230, 2130969546, 2130969548,
    };

    /**
     * 20 entries, matching attrIdse2 except at the end. This array ends 2130969566 to 2130969569,
     * while attrIdse2 ends 2130969565 to 2130969568, so 2130969566 sits at position 16 here and at
     * 17 there.
     */
    static public final int[] attrIdsc2 = new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968837, 2130968987, 2130969228, 2130969230, 2130969546, 2130969548, 2130969566,
        2130969567, 2130969568, 2130969569,
    };

    static public final int[] attrIdsd2 = new int[] {
        2130968837, 2130968880, 2130968987, 2130969063, 2130969230, 2130969275, 2130969277, 2130969278,
        2130969279, 2130969280, 2130969375, 2130969546,
    };

    static public final int[] attrIdse2 = new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968837, 2130968987, 2130969228, 2130969230, 2130969546, 2130969548, 2130969565,
        2130969566, 2130969567, 2130969568,
    };

    static public final int[] attrIdsf2 = new int[] {
        2130968987, 2130969230, 2130969231, 2130969232, 2130969249, 2130969251, 2130969252, 2130969550,
        2130969551, 2130969552,
    };

    /**
     * 67 entries, at positions 0 to 66. Besides 2130969123, its run from 2130969081 to 2130969131
     * also leaves out 2130969112.
     */
    static public final int[] attrIdsg2 = new int[] {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968661, 2130968662, 2130968663, 2130968715, 2130968797, 2130969081, 2130969082, 2130969083,
        2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
        2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
        2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
        2130969108, 2130969109, 2130969110, 2130969111, 2130969113, 2130969114, 2130969115, 2130969116,
        2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125,
        2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969192, 2130969196,
        2130969202, 2130969206,
    };

    static public final int[] attrIdsh2 = new int[] {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968873, 2130968875, 2130969197, 2130969364,
    };

    static public final int[] attrIdsi2 = new int[] {
        16842931, 16842996, 16842997, 16843137,
    };

    static public final int[] attrIdsj2 = new int[] {
        2130969025, 2130969029,
    };

    static public final int[] attrIdsk2 = new int[] {
        16843436, 16843437,
    };

    /**
     * Four consecutive values, 2130968648 to 2130968651, at positions 0 to 3.
     */
    static public final int[] attrIdsl2 = new int[] {
        2130968648, 2130968649, 2130968650, 2130968651,
    };

    static public final int[] attrIdsm2 = new int[] {
        2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
    };

    static public final int[] attrIdsn2 = new int[] {
        16843296,
    };

    /**
     * 21 entries. The values 16843191 to 16843194 at positions 1 to 4 are also the first four
     * entries of attrIdsW2, at positions 0 to 3 there.
     */
    static public final int[] attrIdsp2 = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968823,
        2130968900, 2130969012, 2130969014, 2130969015, 2130969016, 2130969019, 2130969020, 2130969332,
        2130969354, 2130969357, 2130969407, 2130969408,
    };

    static public final int[] attrIdsJ2 = new int[] {
        2130968718, 2130969352, 2130969374,
    };

    /**
     * Ten entries. Its last value, 2130969583, stays below Integer.MAX_VALUE of 2147483647, so,
     * like every id here, it fits as an int literal.
     */
    static public final int[] attrIdsN2 = new int[] {
        16843277, 2130968849, 2130968850, 2130968851, 2130968852, 2130969245, 2130969321, 2130969581,
        2130969582, 2130969583,
    };

    static public final int[] attrIdsW2 = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130969039, 2130969048, 2130969049, 2130969056,
        2130969057, 2130969061,
    };

    /**
     * 12 entries. It ends with 2130969407 and 2130969408, as do attrIdsp2 and attrIdsC4.
     */
    static public final int[] attrIdsh3 = new int[] {
        16843237, 2130968710, 2130968720, 2130968722, 2130968723, 2130968724, 2130969332, 2130969354,
        2130969357, 2130969401, 2130969407, 2130969408,
    };

    static public final int[] attrIdsi3 = new int[] {
        2130968705, 2130969557,
    };

    /**
     * Same two values as attrIdsi3, in the same order, yet a separate array object. 2130969557 on
     * its own also forms attrIdsU4.
     */
    static public final int[] attrIdsl3 = new int[] {
        2130968705, 2130969557,
    };

    static public final int[] attrIdso3 = new int[] {
        2130969354, 2130969357,
    };

    static public final int[] attrIdsr3 = new int[] {
        16843958, 16844159, 2130969140,
    };

    /**
     * Differs from attrIdsr3 only in its first value, 16842804 against 16843958. Positions 1 and 2
     * hold the same ids in both arrays.
     */
    static public final int[] attrIdsv3 = new int[] {
        16842804, 16844159, 2130969140,
    };

    static public final int[] attrIdsz3 = new int[] {
        2130968754, 2130969064,
    };

    static public final int[] attrIdsA3 = new int[] {
        2130969238, 2130969412, 2130969514,
    };

    static public final int[] attrIdsE3 = new int[] {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
    };

    /**
     * 23 entries. Five of the six values in attrIdsE3 occur here too, all but 16843232, at shifted
     * positions; for example, 16843230 moves from position 3 there to 5 here.
     */
    static public final int[] attrIdsF3 = new int[] {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968590, 2130968608, 2130968610, 2130968627, 2130968800,
        2130969019, 2130969020, 2130969248, 2130969362, 2130969532,
    };

    static public final int[] attrIdsG3 = new int[] {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969312, 2130969409,
    };

    /**
     * Six consecutive values, 2130969207 to 2130969212, at positions 0 to 5.
     */
    static public final int[] attrIdsH3 = new int[] {
        2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
    };

    static public final int[] attrIdsI3 = new int[] {
        2130968630, 2130968880, 2130969227, 2130969229, 2130969275, 2130969546,
    };

    static public final int[] attrIdsJ3 = new int[] {
        2130969250, 2130969253,
    };

    static public final int[] attrIdsK3 = new int[] {
        2130968633, 2130968836, 2130969073, 2130969213, 2130969228, 2130969366,
    };

    static public final int[] attrIdsL3 = new int[] {
        2130968853, 2130969074,
    };

    static public final int[] attrIdsM3 = new int[] {
        2130969460, 2130969461, 2130969462,
    };

    static public final int[] attrIdsN3 = new int[] {
        2130968655, 2130968900, 2130969038, 2130969043, 2130969044, 2130969047, 2130969059, 2130969060,
        2130969061, 2130969069, 2130969198,
    };

    static public final int[] attrIdsZ3 = new int[] {
        2130968994, 2130969199,
    };

    static public final int[] attrIdsc4 = new int[] {
        16842964, 16842973, 16843039, 2130968900, 2130968994, 2130969038, 2130969040, 2130969042,
        2130969043, 2130969044, 2130969045, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
        2130969053, 2130969054, 2130969058, 2130969061, 2130969198, 2130969354, 2130969357,
    };

    static public final int[] attrIdsd4 = new int[] {
        2130968751, 2130969458,
    };

    static public final int[] attrIdse4 = new int[] {
        2130968877, 2130968878, 2130968879, 2130969139, 2130969188, 2130969195, 2130969233, 2130969243,
        2130969254, 2130969533, 2130969534, 2130969535,
    };

    static public final int[] attrIdsf4 = new int[] {
        16843126, 16843465, 2130969257,
    };

    static public final int[] attrIdsg4 = new int[] {
        2130969398,
    };

    static public final int[] attrIdsh4 = new int[] {
        16842972, 16843551, 2130969112, 2130969228, 2130969562,
    };

    static public final int[] attrIdsi4 = new int[] {
        2130969183,
    };

    static public final int[] attrIdsk4 = new int[] {
        2130969204, 2130969559,
    };

    static public final int[] attrIdsl4 = new int[] {
        2130969259, 2130969265,
    };

    static public final int[] attrIdsm4 = new int[] {
        16842948, 16842987, 16842993, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
        2130969075, 2130969331, 2130969380, 2130969390,
    };

    static public final int[] attrIdsn4 = new int[] {
        2130969034,
    };

    static public final int[] attrIdso4 = new int[] {
        2130968671,
    };

    static public final int[] attrIdsq4 = new int[] {
        16842970, 16843039, 16843296, 16843364, 2130968756, 2130968793, 2130968855, 2130968990,
        2130969021, 2130969072, 2130969317, 2130969318, 2130969341, 2130969342, 2130969410, 2130969419,
        2130969563,
    };

    /**
     * Ten values from 2130968818 to 2130968828. The one missing value in that span, 2130968823, is
     * the entry at position 8 of attrIdsp2.
     */
    static public final int[] attrIdsr4 = new int[] {
        2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968824, 2130968825, 2130968826,
        2130968827, 2130968828,
    };

    static public final int[] attrIdsC4 = new int[] {
        2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130969354,
        2130969357, 2130969407, 2130969408,
    };

    static public final int[] attrIdsD4 = new int[] {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130968992, 2130968993, 2130969067, 2130969068,
        2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969504, 2130969505, 2130969506,
        2130969510, 2130969537, 2130969538, 2130969539, 2130969541,
    };

    static public final int[] attrIdsE4 = new int[] {
        2130969377, 2130969378, 2130969379,
    };

    static public final int[] attrIdsF4 = new int[] {
        16843039, 2130968609, 2130968631, 2130968652, 2130968655, 2130968656, 2130968900, 2130969189,
    };

    static public final int[] attrIdsO4 = new int[] {
        16842930, 16843126, 16843131, 16843362, 2130969296,
    };

    static public final int[] attrIdsP4 = new int[] {
        16842960, 2130968798,
    };

    static public final int[] attrIdsQ4 = new int[] {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };

    static public final int[] attrIdsR4 = new int[] {
        16843161,
    };

    static public final int[] attrIdsS4 = new int[] {
        2130968856,
    };

    static public final int[] attrIdsT4 = new int[] {
        16843044, 16843045, 16843074, 2130969368, 2130969388, 2130969423, 2130969424, 2130969428,
        2130969501, 2130969502, 2130969503, 2130969536, 2130969543, 2130969544,
    };

    static public final int[] attrIdsU4 = new int[] {
        2130969557,
    };

    static public final int[] attrIdsV4 = new int[] {
        16842754, 16842994, 16843087,
    };

    /**
     * 26 entries, at positions 0 to 25, all taken from the span 2130969431 to 2130969457.
     */
    static public final int[] attrIdsW4 = new int[] {
        2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438,
        2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446,
        2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969455,
        2130969456, 2130969457,
    };

    static public final int[] attrIdsX4 = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130968974, 2130968983, 2130969463, 2130969491,
    };

    static public final int[] attrIdsl5 = new int[] {
        2130969489,
    };

    /**
     * 65 entries, at positions 0 to 64. It is the only array whose last valid position equals the
     * largest index constant, indexy6 = 64.
     */
    static public final int[] attrIdsn5 = new int[] {
        16842766, 16842906, 16843039, 16843071, 16843088, 2130968681, 2130968682, 2130968683, 2130968684,
        2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968829,
        2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968906, 2130968907, 2130968908,
        2130968909, 2130968910, 2130968911, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922,
        2130968923, 2130968924, 2130968928, 2130968996, 2130968997, 2130968998, 2130968999, 2130969004,
        2130969005, 2130969006, 2130969007, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
        2130969285, 2130969286, 2130969287, 2130969309, 2130969310, 2130969311, 2130969354, 2130969357,
        2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969416, 2130969417, 2130969418,
    };

    static public final int[] attrIdsz6 = new int[] {
        16842804, 2130968912, 2130968913,
    };

    /**
     * 30 entries. It shares 2130968801 to 2130968806 with attrIdsA, where those six values sit at
     * positions 3 to 8; here they sit at positions 5 to 10.
     */
    static public final int[] attrIdsD6 = new int[] {
        16842927, 16843072, 2130968699, 2130968764, 2130968765, 2130968801, 2130968802, 2130968803,
        2130968804, 2130968805, 2130968806, 2130969158, 2130969159, 2130969190, 2130969198, 2130969236,
        2130969237, 2130969296, 2130969411, 2130969413, 2130969414, 2130969513, 2130969517, 2130969518,
        2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524,
    };

    static public final int[] attrIdsE6 = new int[] {
        16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655,
    };

    /**
     * Eleven small ids: the leading small ids of attrIdsb2 without 16843551, so each one is one
     * position earlier here than there. For example, 16843770 is at position 9 here and at 10 in
     * attrIdsb2.
     */
    static public final int[] attrIdsF6 = new int[] {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840,
    };

    static public final int[] attrIdsG6 = new int[] {
        16842960, 2130968645, 2130968795, 2130968796, 2130968895, 2130969074, 2130969225, 2130969275,
        2130969391, 2130969545, 2130969547,
    };

    /**
     * Its first value, 2130968798, is also the second entry of attrIdsP4.
     */
    static public final int[] attrIdsH6 = new int[] {
        2130968798, 2130969326, 2130969327, 2130969328, 2130969329,
    };

    /**
     * Opens with 16842752, the smallest value in any array here.
     */
    static public final int[] attrIdsI6 = new int[] {
        16842752, 16842970, 2130969261, 2130969264, 2130969493,
    };

    /**
     * Three entries. The pair 2130968655 and 2130968656 also sits side by side in attrIdsw1,
     * attrIdsp2 and attrIdsF4.
     */
    static public final int[] attrIdsJ6 = new int[] {
        16842964, 2130968655, 2130968656,
    };

    /**
     * One entry, 16842948, which is also the first entry of attrIdsk1, attrIdsl1, attrIdsn1,
     * attrIdsg2 and attrIdsm4.
     */
    static public final int[] attrIdsK6 = new int[] {
        16842948,
    };

    /**
     * Three small ids. 16842960 at position 0 is also the first entry of attrIdsP4 and attrIdsG6.
     */
    static public final int[] attrIdsL6 = new int[] {
        16842960, 16842994, 16842995,
    };

}
