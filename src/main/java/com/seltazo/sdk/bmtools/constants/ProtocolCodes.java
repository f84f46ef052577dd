/*
 * Lists integer operation codes as interface constants, which are implicitly public, static and
 * final. Apart from OP_NEG1 and OP_1, every code N has an N_TAGGED partner equal to 1000000000 +
 * N. Any value of 1000000000 or more is therefore a tagged form, and subtracting 1000000000 gives
 * back the plain code. The entries are not in numeric order, so a code's position in the list says
 * nothing about its value or neighbours.
 */
package com.seltazo.sdk.bmtools.constants;

public interface ProtocolCodes {
    /**
     * OP_NEG1 and OP_1 are the only codes with no tagged partner, and -1 is the only negative
     * value.
     */
    public static final int OP_NEG1 = -1;
    public static final int OP_1 = 1;
    /**
     * No two constants here share a value, so all of them can serve as case labels in a single
     * switch.
     */
    public static final int OP_1002 = 1002;
    /**
     * Worked example: 1000000000 + 1002 = 1000001002. The largest tagged value here, 1000002020,
     * is below Integer.MAX_VALUE (2147483647), so every tagged value fits in an int.
     */
    public static final int OP_1002_TAGGED = 1000001002;
    public static final int OP_1003 = 1003;
    public static final int OP_1003_TAGGED = 1000001003;
    public static final int OP_1006 = 1006;
    public static final int OP_1006_TAGGED = 1000001006;
    public static final int OP_1009 = 1009;
    public static final int OP_1009_TAGGED = 1000001009;
    public static final int OP_1011 = 1011;
    public static final int OP_1011_TAGGED = 1000001011;
    public static final int OP_1016 = 1016;
    public static final int OP_1016_TAGGED = 1000001016;
    public static final int OP_1017 = 1017;
    public static final int OP_1017_TAGGED = 1000001017;
    public static final int OP_1035 = 1035;
    public static final int OP_1035_TAGGED = 1000001035;
    public static final int OP_1037 = 1037;
    public static final int OP_1037_TAGGED = 1000001037;
    public static final int OP_1038 = 1038;
    public static final int OP_1038_TAGGED = 1000001038;
    public static final int OP_1039 = 1039;
    public static final int OP_1039_TAGGED = 1000001039;
    public static final int OP_1040 = 1040;
    public static final int OP_1040_TAGGED = 1000001040;
    public static final int OP_1041 = 1041;
    public static final int OP_1041_TAGGED = 1000001041;
    public static final int OP_1043 = 1043;
    public static final int OP_1043_TAGGED = 1000001043;
    public static final int OP_1048 = 1048;
    public static final int OP_1048_TAGGED = 1000001048;
    public static final int OP_1050 = 1050;
    public static final int OP_1050_TAGGED = 1000001050;
    public static final int OP_1052 = 1052;
    public static final int OP_1052_TAGGED = 1000001052;
    public static final int OP_1053 = 1053;
    public static final int OP_1053_TAGGED = 1000001053;
    public static final int OP_1054 = 1054;
    public static final int OP_1054_TAGGED = 1000001054;
    public static final int OP_1055 = 1055;
    public static final int OP_1055_TAGGED = 1000001055;
    /**
     * The 1018 to 1032 block comes after 1055, breaking numeric order.
     */
    public static final int OP_1018 = 1018;
    public static final int OP_1018_TAGGED = 1000001018;
    public static final int OP_1019 = 1019;
    public static final int OP_1019_TAGGED = 1000001019;
    public static final int OP_1021 = 1021;
    public static final int OP_1021_TAGGED = 1000001021;
    public static final int OP_1023 = 1023;
    public static final int OP_1023_TAGGED = 1000001023;
    public static final int OP_1024 = 1024;
    public static final int OP_1024_TAGGED = 1000001024;
    public static final int OP_1025 = 1025;
    public static final int OP_1025_TAGGED = 1000001025;
    public static final int OP_1026 = 1026;
    public static final int OP_1026_TAGGED = 1000001026;
    public static final int OP_1027 = 1027;
    public static final int OP_1027_TAGGED = 1000001027;
    public static final int OP_1028 = 1028;
    public static final int OP_1028_TAGGED = 1000001028;
    public static final int OP_1029 = 1029;
    public static final int OP_1029_TAGGED = 1000001029;
    public static final int OP_1030 = 1030;
    public static final int OP_1030_TAGGED = 1000001030;
    public static final int OP_1031 = 1031;
    public static final int OP_1031_TAGGED = 1000001031;
    public static final int OP_1032 = 1032;
    public static final int OP_1032_TAGGED = 1000001032;
    /**
     * Codes in the 2000s follow the same rule: 1000000000 + 2012 = 1000002012.
     */
    public static final int OP_2012 = 2012;
    public static final int OP_2012_TAGGED = 1000002012;
    public static final int OP_2013 = 2013;
    public static final int OP_2013_TAGGED = 1000002013;
    public static final int OP_2014 = 2014;
    public static final int OP_2014_TAGGED = 1000002014;
    public static final int OP_2015 = 2015;
    public static final int OP_2015_TAGGED = 1000002015;
    public static final int OP_2016 = 2016;
    public static final int OP_2016_TAGGED = 1000002016;
    public static final int OP_2017 = 2017;
    public static final int OP_2017_TAGGED = 1000002017;
    public static final int OP_2018 = 2018;
    public static final int OP_2018_TAGGED = 1000002018;
    public static final int OP_2019 = 2019;
    public static final int OP_2019_TAGGED = 1000002019;
    public static final int OP_2020 = 2020;
    public static final int OP_2020_TAGGED = 1000002020;
    /**
     * The 1057 to 1059 pairs sit between the 2020 and 2001 pairs, again outside numeric order.
     */
    public static final int OP_1057 = 1057;
    public static final int OP_1057_TAGGED = 1000001057;
    public static final int OP_1058 = 1058;
    public static final int OP_1058_TAGGED = 1000001058;
    public static final int OP_1059 = 1059;
    public static final int OP_1059_TAGGED = 1000001059;
    public static final int OP_2001 = 2001;
    public static final int OP_2001_TAGGED = 1000002001;
    public static final int OP_2002 = 2002;
    public static final int OP_2002_TAGGED = 1000002002;
    public static final int OP_2003 = 2003;
    public static final int OP_2003_TAGGED = 1000002003;
    public static final int OP_2004 = 2004;
    public static final int OP_2004_TAGGED = 1000002004;
    public static final int OP_2005 = 2005;
    public static final int OP_2005_TAGGED = 1000002005;
    public static final int OP_2006 = 2006;
    public static final int OP_2006_TAGGED = 1000002006;
    public static final int OP_2008 = 2008;
    public static final int OP_2008_TAGGED = 1000002008;
    public static final int OP_2009 = 2009;
    public static final int OP_2009_TAGGED = 1000002009;
    public static final int OP_2010 = 2010;
    public static final int OP_2010_TAGGED = 1000002010;
    public static final int OP_2011 = 2011;
    /**
     * Both literals of each pair are written out by hand and nothing computes one from the other,
     * so adding a code N means also adding N_TAGGED as 1000000000 + N.
     */
    public static final int OP_2011_TAGGED = 1000002011;
}
