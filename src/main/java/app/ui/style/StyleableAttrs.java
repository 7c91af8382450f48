/*
 * Holds forty public int arrays of ids, each paired with int constants that name positions inside
 * it, so code can read an entry by name instead of by a bare number. There are no methods. The
 * only shared state is these static arrays, which are built once when the class loads. A constant
 * ATTRS_n_INDEX_k always equals k and is only meaningful against ATTRS_n, because the same id can
 * sit at different positions in different arrays. Every array lists its ids in ascending order,
 * and the constants are correct only while that order stays fixed.
 */
package app.ui.style;

// Styleable attribute arrays, each followed by the indices used to read its entries.
public final class StyleableAttrs {

	/**
	 * Eight ids at positions 0 to 7, each with a constant. The final modifier fixes only the array
	 * reference. Any code can still overwrite an element, and every reader shares this one array,
	 * so such a write would change what all of them see.
	 */
	public final static int ATTRS_1[] = {
		16842964, // 0
		16843919, // 1
		16844096, // 2
		2130968910, // 3
		2130968934, // 4
		2130969168, // 5
		2130969169, // 6
		2130969450, // 7
	};
	/**
	 * Each index constant is a constant variable set from a literal, so javac copies its value
	 * into every class that uses it. After changing one, recompile those callers or they keep the
	 * old number.
	 */
	public final static int ATTRS_1_INDEX_0 =
		0;
	public final static int ATTRS_1_INDEX_1 =
		1;
	public final static int ATTRS_1_INDEX_2 =
		2;
	public final static int ATTRS_1_INDEX_3 =
		3;
	public final static int ATTRS_1_INDEX_4 =
		4;
	public final static int ATTRS_1_INDEX_5 =
		5;
	public final static int ATTRS_1_INDEX_6 =
		6;
	public final static int ATTRS_1_INDEX_7 =
		7;

	/**
	 * Two ids. ATTRS_2_INDEX_1 is 1, the last valid position, so any index of 2 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int ATTRS_2[] = {
		2130969165, // 0
		2130969166, // 1
	};
	public final static int ATTRS_2_INDEX_0 =
		0;
	public final static int ATTRS_2_INDEX_1 =
		1;

	/**
	 * Seven ids with a constant for every position. Inserting an id anywhere but the end shifts
	 * each later entry by one, and the matching constants would then point at the wrong entry.
	 */
	public final static int ATTRS_3[] = {
		2130968647, // 0
		2130968657, // 1
		2130968659, // 2
		2130969024, // 3
		2130969225, // 4
		2130969280, // 5
		2130969614, // 6
	};
	public final static int ATTRS_3_INDEX_0 =
		0;
	public final static int ATTRS_3_INDEX_1 =
		1;
	public final static int ATTRS_3_INDEX_2 =
		2;
	public final static int ATTRS_3_INDEX_3 =
		3;
	public final static int ATTRS_3_INDEX_4 =
		4;
	public final static int ATTRS_3_INDEX_5 =
		5;
	public final static int ATTRS_3_INDEX_6 =
		6;

	/**
	 * One-entry array whose only valid index is 0.
	 */
	public final static int ATTRS_4[] = {
		2130969055, // 0
	};
	public final static int ATTRS_4_INDEX_0 =
		0;

	/**
	 * Eighteen ids at positions 0 to 17, but the constants run only from 0 to 16. Position 17,
	 * holding 2130969394, has no name here, so reading it needs the literal 17 or ATTRS_5.length -
	 * 1.
	 */
	public final static int ATTRS_5[] = {
		16843039, // 0
		16843840, // 1
		2130968655, // 2
		2130968670, // 3
		2130968671, // 4
		2130968672, // 5
		2130968673, // 6
		2130968674, // 7
		2130968676, // 8
		2130968677, // 9
		2130968678, // 10
		2130968999, // 11
		2130969291, // 12
		2130969293, // 13
		2130969294, // 14
		2130969297, // 15
		2130969391, // 16
		2130969394, // 17
	};
	public final static int ATTRS_5_INDEX_0 =
		0;
	public final static int ATTRS_5_INDEX_1 =
		1;
	public final static int ATTRS_5_INDEX_2 =
		2;
	public final static int ATTRS_5_INDEX_3 =
		3;
	public final static int ATTRS_5_INDEX_4 =
		4;
	public final static int ATTRS_5_INDEX_5 =
		5;
	public final static int ATTRS_5_INDEX_6 =
		6;
	public final static int ATTRS_5_INDEX_7 =
		7;
	public final static int ATTRS_5_INDEX_8 =
		8;
	public final static int ATTRS_5_INDEX_9 =
		9;
	public final static int ATTRS_5_INDEX_10 =
		10;
	public final static int ATTRS_5_INDEX_11 =
		11;
	public final static int ATTRS_5_INDEX_12 =
		12;
	public final static int ATTRS_5_INDEX_13 =
		13;
	public final static int ATTRS_5_INDEX_14 =
		14;
	public final static int ATTRS_5_INDEX_15 =
		15;
	public final static int ATTRS_5_INDEX_16 =
		16;

	/**
	 * Thirteen ids, but only position 3 has a constant, and ATTRS_6[ATTRS_6_INDEX_3] yields
	 * 2130968723. The other twelve entries still hold their slots, so the length stays 13, and
	 * position 3 stays correct only while the three entries before it stay in place.
	 */
	public final static int ATTRS_6[] = {
		16843071, // 0
		16843072, // 1
		2130968722, // 2
		2130968723, // 3
		2130968724, // 4
		2130968726, // 5
		2130968727, // 6
		2130968728, // 7
		2130968823, // 8
		2130968824, // 9
		2130968826, // 10
		2130968827, // 11
		2130968829, // 12
	};
	public final static int ATTRS_6_INDEX_3 =
		3;

	/**
	 * Forty-two ids at positions 0 to 41. Constants exist for 0 to 37 and for 39 to 41. Position
	 * 38 holds 2130969394, the same value found at position 17 of ATTRS_5 and position 1 of
	 * ATTRS_26, so a position taken from one array can't be reused on another.
	 */
	public final static int ATTRS_7[] = {
		16842804, // 0
		16842901, // 1
		16842904, // 2
		16842923, // 3
		16843039, // 4
		16843087, // 5
		16843237, // 6
		2130968737, // 7
		2130968738, // 8
		2130968741, // 9
		2130968742, // 10
		2130968744, // 11
		2130968745, // 12
		2130968746, // 13
		2130968748, // 14
		2130968749, // 15
		2130968750, // 16
		2130968751, // 17
		2130968752, // 18
		2130968753, // 19
		2130968754, // 20
		2130968759, // 21
		2130968760, // 22
		2130968761, // 23
		2130968763, // 24
		2130968772, // 25
		2130968773, // 26
		2130968774, // 27
		2130968775, // 28
		2130968776, // 29
		2130968777, // 30
		2130968778, // 31
		2130968923, // 32
		2130969013, // 33
		2130969028, // 34
		2130969032, // 35
		2130969366, // 36
		2130969391, // 37
		2130969394, // 38
		2130969405, // 39
		2130969527, // 40
		2130969532, // 41
	};
	public final static int ATTRS_7_INDEX_0 =
		0;
	public final static int ATTRS_7_INDEX_1 =
		1;
	public final static int ATTRS_7_INDEX_2 =
		2;
	public final static int ATTRS_7_INDEX_3 =
		3;
	public final static int ATTRS_7_INDEX_4 =
		4;
	public final static int ATTRS_7_INDEX_5 =
		5;
	public final static int ATTRS_7_INDEX_6 =
		6;
	public final static int ATTRS_7_INDEX_7 =
		7;
	public final static int ATTRS_7_INDEX_8 =
		8;
	public final static int ATTRS_7_INDEX_9 =
		9;
	public final static int ATTRS_7_INDEX_10 =
		10;
	public final static int ATTRS_7_INDEX_11 =
		11;
	public final static int ATTRS_7_INDEX_12 =
		12;
	public final static int ATTRS_7_INDEX_13 =
		13;
	public final static int ATTRS_7_INDEX_14 =
		14;
	public final static int ATTRS_7_INDEX_15 =
		15;
	public final static int ATTRS_7_INDEX_16 =
		16;
	public final static int ATTRS_7_INDEX_17 =
		17;
	public final static int ATTRS_7_INDEX_18 =
		18;
	public final static int ATTRS_7_INDEX_19 =
		19;
	public final static int ATTRS_7_INDEX_20 =
		20;
	public final static int ATTRS_7_INDEX_21 =
		21;
	public final static int ATTRS_7_INDEX_22 =
		22;
	public final static int ATTRS_7_INDEX_23 =
		23;
	public final static int ATTRS_7_INDEX_24 =
		24;
	public final static int ATTRS_7_INDEX_25 =
		25;
	public final static int ATTRS_7_INDEX_26 =
		26;
	public final static int ATTRS_7_INDEX_27 =
		27;
	public final static int ATTRS_7_INDEX_28 =
		28;
	public final static int ATTRS_7_INDEX_29 =
		29;
	public final static int ATTRS_7_INDEX_30 =
		30;
	public final static int ATTRS_7_INDEX_31 =
		31;
	public final static int ATTRS_7_INDEX_32 =
		32;
	public final static int ATTRS_7_INDEX_33 =
		33;
	public final static int ATTRS_7_INDEX_34 =
		34;
	public final static int ATTRS_7_INDEX_35 =
		35;
	public final static int ATTRS_7_INDEX_36 =
		36;
	public final static int ATTRS_7_INDEX_37 =
		37;
	/**
	 * Follows INDEX_37 directly, yet its value is 39, because each constant must equal its array
	 * position, not a running count of the constants declared so far.
	 */
	public final static int ATTRS_7_INDEX_39 =
		39;
	public final static int ATTRS_7_INDEX_40 =
		40;
	public final static int ATTRS_7_INDEX_41 =
		41;

	/**
	 * Seven ids. Entries 4 and 6 (2130969386 and 2130969422) also appear in ATTRS_20 at positions
	 * 1 and 2, so the two arrays share values but not positions.
	 */
	public final static int ATTRS_8[] = {
		2130968736, // 0
		2130968755, // 1
		2130968756, // 2
		2130968757, // 3
		2130969386, // 4
		2130969421, // 5
		2130969422, // 6
	};
	public final static int ATTRS_8_INDEX_0 =
		0;
	public final static int ATTRS_8_INDEX_1 =
		1;
	public final static int ATTRS_8_INDEX_2 =
		2;
	public final static int ATTRS_8_INDEX_3 =
		3;
	public final static int ATTRS_8_INDEX_4 =
		4;
	public final static int ATTRS_8_INDEX_5 =
		5;
	public final static int ATTRS_8_INDEX_6 =
		6;

	/**
	 * Two ids, both named, so ATTRS_9.length is 2 and index 1 is the last valid one.
	 */
	public final static int ATTRS_9[] = {
		2130968768, // 0
		2130968771, // 1
	};
	public final static int ATTRS_9_INDEX_0 =
		0;
	public final static int ATTRS_9_INDEX_1 =
		1;

	/**
	 * Three ids. Position 1 holds 2130969217, which is also the sole entry of ATTRS_31 at position
	 * 0, so the same id is read with index 1 here and index 0 there.
	 */
	public final static int ATTRS_10[] = {
		2130968769, // 0
		2130969217, // 1
		2130969387, // 2
	};
	public final static int ATTRS_10_INDEX_0 =
		0;
	public final static int ATTRS_10_INDEX_1 =
		1;
	public final static int ATTRS_10_INDEX_2 =
		2;

	/**
	 * Twenty ids with a constant for every position 0 to 19. ATTRS_11_INDEX_19 is the last valid
	 * index, and ATTRS_11.length equals 20.
	 */
	public final static int ATTRS_11[] = {
		2130968783, // 0
		2130968784, // 1
		2130968830, // 2
		2130968936, // 3
		2130968937, // 4
		2130968938, // 5
		2130968939, // 6
		2130968940, // 7
		2130968941, // 8
		2130968942, // 9
		2130968945, // 10
		2130968994, // 11
		2130969229, // 12
		2130969372, // 13
		2130969374, // 14
		2130969451, // 15
		2130969556, // 16
		2130969558, // 17
		2130969559, // 18
		2130969569, // 19
	};
	public final static int ATTRS_11_INDEX_0 =
		0;
	public final static int ATTRS_11_INDEX_1 =
		1;
	public final static int ATTRS_11_INDEX_2 =
		2;
	public final static int ATTRS_11_INDEX_3 =
		3;
	public final static int ATTRS_11_INDEX_4 =
		4;
	public final static int ATTRS_11_INDEX_5 =
		5;
	public final static int ATTRS_11_INDEX_6 =
		6;
	public final static int ATTRS_11_INDEX_7 =
		7;
	public final static int ATTRS_11_INDEX_8 =
		8;
	public final static int ATTRS_11_INDEX_9 =
		9;
	public final static int ATTRS_11_INDEX_10 =
		10;
	public final static int ATTRS_11_INDEX_11 =
		11;
	public final static int ATTRS_11_INDEX_12 =
		12;
	public final static int ATTRS_11_INDEX_13 =
		13;
	public final static int ATTRS_11_INDEX_14 =
		14;
	public final static int ATTRS_11_INDEX_15 =
		15;
	public final static int ATTRS_11_INDEX_16 =
		16;
	public final static int ATTRS_11_INDEX_17 =
		17;
	public final static int ATTRS_11_INDEX_18 =
		18;
	public final static int ATTRS_11_INDEX_19 =
		19;

	/**
	 * Two ids, both named. Like every array here, the smaller value comes first.
	 */
	public final static int ATTRS_12[] = {
		2130969101, // 0
		2130969102, // 1
	};
	public final static int ATTRS_12_INDEX_0 =
		0;
	public final static int ATTRS_12_INDEX_1 =
		1;

	/**
	 * Six ids. Constants name position 0 and positions 2 to 5, leaving position 1 (2130968910)
	 * unnamed here. That same id does have a named position elsewhere: 3 in ATTRS_1, 9 in
	 * ATTRS_19, 1 in ATTRS_30 and 6 in ATTRS_35.
	 */
	public final static int ATTRS_13[] = {
		2130968782, // 0
		2130968910, // 1
		2130968943, // 2
		2130969013, // 3
		2130969405, // 4
		2130969418, // 5
	};
	public final static int ATTRS_13_INDEX_0 =
		0;
	/**
	 * Value 2 follows INDEX_0 because the constant tracks the array slot, and slot 1 has no name.
	 */
	public final static int ATTRS_13_INDEX_2 =
		2;
	public final static int ATTRS_13_INDEX_3 =
		3;
	public final static int ATTRS_13_INDEX_4 =
		4;
	public final static int ATTRS_13_INDEX_5 =
		5;

	/**
	 * Two ids. ATTRS_15 holds only the first of them, so index 0 returns 2130968668 from either
	 * array, while index 1 is valid only here.
	 */
	public final static int ATTRS_14[] = {
		2130968668, // 0
		2130968669, // 1
	};
	public final static int ATTRS_14_INDEX_0 =
		0;
	public final static int ATTRS_14_INDEX_1 =
		1;

	/**
	 * A one-entry array, so any index other than 0 throws.
	 */
	public final static int ATTRS_15[] = {
		2130968668, // 0
	};
	public final static int ATTRS_15_INDEX_0 =
		0;

	/**
	 * Two ids, both named, in ascending order.
	 */
	public final static int ATTRS_16[] = {
		2130969069, // 0
		2130969172, // 1
	};
	public final static int ATTRS_16_INDEX_0 =
		0;
	public final static int ATTRS_16_INDEX_1 =
		1;

	/**
	 * Three ids in ascending order. The two smaller values at positions 0 and 1 come before the
	 * larger one at position 2.
	 */
	public final static int ATTRS_17[] = {
		16843017, // 0
		16843264, // 1
		2130968995, // 2
	};
	public final static int ATTRS_17_INDEX_0 =
		0;
	public final static int ATTRS_17_INDEX_1 =
		1;
	public final static int ATTRS_17_INDEX_2 =
		2;

	/**
	 * Single id, so index 0 is the only valid read.
	 */
	public final static int ATTRS_18[] = {
		16843296, // 0
	};
	public final static int ATTRS_18_INDEX_0 =
		0;

	/**
	 * Twenty-one ids. Constants cover 0 to 16 and then 19 and 20. Positions 17 and 18, which hold
	 * 2130969391 and 2130969394, have no name here.
	 */
	public final static int ATTRS_19[] = {
		16842964, // 0
		16843191, // 1
		16843192, // 2
		16843193, // 3
		16843194, // 4
		16843237, // 5
		2130968655, // 6
		2130968656, // 7
		2130968840, // 8
		2130968910, // 9
		2130969026, // 10
		2130969029, // 11
		2130969030, // 12
		2130969031, // 13
		2130969033, // 14
		2130969034, // 15
		2130969366, // 16
		2130969391, // 17
		2130969394, // 18
		2130969452, // 19
		2130969453, // 20
	};
	public final static int ATTRS_19_INDEX_0 =
		0;
	public final static int ATTRS_19_INDEX_1 =
		1;
	public final static int ATTRS_19_INDEX_2 =
		2;
	public final static int ATTRS_19_INDEX_3 =
		3;
	public final static int ATTRS_19_INDEX_4 =
		4;
	public final static int ATTRS_19_INDEX_5 =
		5;
	public final static int ATTRS_19_INDEX_6 =
		6;
	public final static int ATTRS_19_INDEX_7 =
		7;
	public final static int ATTRS_19_INDEX_8 =
		8;
	public final static int ATTRS_19_INDEX_9 =
		9;
	public final static int ATTRS_19_INDEX_10 =
		10;
	public final static int ATTRS_19_INDEX_11 =
		11;
	public final static int ATTRS_19_INDEX_12 =
		12;
	public final static int ATTRS_19_INDEX_13 =
		13;
	public final static int ATTRS_19_INDEX_14 =
		14;
	public final static int ATTRS_19_INDEX_15 =
		15;
	public final static int ATTRS_19_INDEX_16 =
		16;
	/**
	 * Value 19 comes right after INDEX_16 because it must equal the array slot, not the number of
	 * constants declared before it.
	 */
	public final static int ATTRS_19_INDEX_19 =
		19;
	public final static int ATTRS_19_INDEX_20 =
		20;

	/**
	 * Three ids, all named. Positions 1 and 2 repeat values found at positions 4 and 6 of ATTRS_8.
	 */
	public final static int ATTRS_20[] = {
		2130968735, // 0
		2130969386, // 1
		2130969422, // 2
	};
	public final static int ATTRS_20_INDEX_0 =
		0;
	public final static int ATTRS_20_INDEX_1 =
		1;
	public final static int ATTRS_20_INDEX_2 =
		2;

	/**
	 * Ten ids. The constants skip positions 0 and 5, so the first named position is 1, and
	 * ATTRS_21_INDEX_1 reads 2130968866.
	 */
	public final static int ATTRS_21[] = {
		16843277, // 0
		2130968866, // 1
		2130968867, // 2
		2130968868, // 3
		2130968869, // 4
		2130969278, // 5
		2130969343, // 6
		2130969634, // 7
		2130969635, // 8
		2130969636, // 9
	};
	public final static int ATTRS_21_INDEX_1 =
		1;
	public final static int ATTRS_21_INDEX_2 =
		2;
	public final static int ATTRS_21_INDEX_3 =
		3;
	public final static int ATTRS_21_INDEX_4 =
		4;
	public final static int ATTRS_21_INDEX_6 =
		6;
	public final static int ATTRS_21_INDEX_7 =
		7;
	public final static int ATTRS_21_INDEX_8 =
		8;
	public final static int ATTRS_21_INDEX_9 =
		9;

	/**
	 * Ten ids, every position named. The first four values are the same as positions 1 to 4 of
	 * ATTRS_19, so ATTRS_22_INDEX_0 and ATTRS_19_INDEX_1 both read 16843191 from their own arrays.
	 */
	public final static int ATTRS_22[] = {
		16843191, // 0
		16843192, // 1
		16843193, // 2
		16843194, // 3
		2130969053, // 4
		2130969062, // 5
		2130969063, // 6
		2130969070, // 7
		2130969071, // 8
		2130969075, // 9
	};
	public final static int ATTRS_22_INDEX_0 =
		0;
	public final static int ATTRS_22_INDEX_1 =
		1;
	public final static int ATTRS_22_INDEX_2 =
		2;
	public final static int ATTRS_22_INDEX_3 =
		3;
	public final static int ATTRS_22_INDEX_4 =
		4;
	public final static int ATTRS_22_INDEX_5 =
		5;
	public final static int ATTRS_22_INDEX_6 =
		6;
	public final static int ATTRS_22_INDEX_7 =
		7;
	public final static int ATTRS_22_INDEX_8 =
		8;
	public final static int ATTRS_22_INDEX_9 =
		9;

	/**
	 * Twelve ids. Constants cover 0 to 6 and then 10 and 11, leaving 7 to 9 unnamed.
	 * ATTRS_23_INDEX_10 reads 2130969452, which is position 19 in ATTRS_19 and position 9 in
	 * ATTRS_34.
	 */
	public final static int ATTRS_23[] = {
		16843237, // 0
		2130968725, // 1
		2130968737, // 2
		2130968739, // 3
		2130968740, // 4
		2130968741, // 5
		2130969366, // 6
		2130969391, // 7
		2130969394, // 8
		2130969446, // 9
		2130969452, // 10
		2130969453, // 11
	};
	public final static int ATTRS_23_INDEX_0 =
		0;
	public final static int ATTRS_23_INDEX_1 =
		1;
	public final static int ATTRS_23_INDEX_2 =
		2;
	public final static int ATTRS_23_INDEX_3 =
		3;
	public final static int ATTRS_23_INDEX_4 =
		4;
	public final static int ATTRS_23_INDEX_5 =
		5;
	public final static int ATTRS_23_INDEX_6 =
		6;
	/**
	 * Value 10 jumps past the unnamed slots 7 to 9 so that it keeps matching the array position.
	 */
	public final static int ATTRS_23_INDEX_10 =
		10;
	public final static int ATTRS_23_INDEX_11 =
		11;

	/**
	 * Two ids, both named.
	 */
	public final static int ATTRS_24[] = {
		2130968713, // 0
		2130969609, // 1
	};
	public final static int ATTRS_24_INDEX_0 =
		0;
	public final static int ATTRS_24_INDEX_1 =
		1;

	/**
	 * Holds the same two values in the same order as ATTRS_24, but it is a separate array object.
	 * ATTRS_24 == ATTRS_25 is false while Arrays.equals on them is true, and a write to one leaves
	 * the other unchanged.
	 */
	public final static int ATTRS_25[] = {
		2130968713, // 0
		2130969609, // 1
	};
	public final static int ATTRS_25_INDEX_0 =
		0;
	public final static int ATTRS_25_INDEX_1 =
		1;

	/**
	 * Two ids. This exact pair also sits side by side in ATTRS_5, ATTRS_7, ATTRS_19, ATTRS_23,
	 * ATTRS_34 and ATTRS_39, always at different positions.
	 */
	public final static int ATTRS_26[] = {
		2130969391, // 0
		2130969394, // 1
	};
	public final static int ATTRS_26_INDEX_0 =
		0;
	public final static int ATTRS_26_INDEX_1 =
		1;

	/**
	 * Differs from ATTRS_28 only at position 0. Positions 1 and 2 hold the same two ids in both
	 * arrays, so the _1 and _2 constants of either array select equal values.
	 */
	public final static int ATTRS_27[] = {
		16843958, // 0
		16844159, // 1
		2130969171, // 2
	};
	public final static int ATTRS_27_INDEX_0 =
		0;
	public final static int ATTRS_27_INDEX_1 =
		1;
	public final static int ATTRS_27_INDEX_2 =
		2;

	/**
	 * Position 0 holds 16842804, which is also position 0 of ATTRS_7 and ATTRS_40.
	 */
	public final static int ATTRS_28[] = {
		16842804, // 0
		16844159, // 1
		2130969171, // 2
	};
	public final static int ATTRS_28_INDEX_0 =
		0;
	public final static int ATTRS_28_INDEX_1 =
		1;
	public final static int ATTRS_28_INDEX_2 =
		2;

	/**
	 * Three ids, all named, in ascending order.
	 */
	public final static int ATTRS_29[] = {
		2130969272, // 0
		2130969457, // 1
		2130969557, // 2
	};
	public final static int ATTRS_29_INDEX_0 =
		0;
	public final static int ATTRS_29_INDEX_1 =
		1;
	public final static int ATTRS_29_INDEX_2 =
		2;

	/**
	 * Eleven ids, all named. Position 8 holds 2130969075, which is position 9 in ATTRS_22, so the
	 * same id has different but neighbouring indices in the two arrays.
	 */
	public final static int ATTRS_30[] = {
		2130968655, // 0
		2130968910, // 1
		2130969052, // 2
		2130969057, // 3
		2130969058, // 4
		2130969061, // 5
		2130969073, // 6
		2130969074, // 7
		2130969075, // 8
		2130969084, // 9
		2130969233, // 10
	};
	public final static int ATTRS_30_INDEX_0 =
		0;
	public final static int ATTRS_30_INDEX_1 =
		1;
	public final static int ATTRS_30_INDEX_2 =
		2;
	public final static int ATTRS_30_INDEX_3 =
		3;
	public final static int ATTRS_30_INDEX_4 =
		4;
	public final static int ATTRS_30_INDEX_5 =
		5;
	public final static int ATTRS_30_INDEX_6 =
		6;
	public final static int ATTRS_30_INDEX_7 =
		7;
	public final static int ATTRS_30_INDEX_8 =
		8;
	public final static int ATTRS_30_INDEX_9 =
		9;
	public final static int ATTRS_30_INDEX_10 =
		10;

	/**
	 * Single id, read with index 0 here but with index 1 in ATTRS_10.
	 */
	public final static int ATTRS_31[] = {
		2130969217, // 0
	};
	public final static int ATTRS_31_INDEX_0 =
		0;

	/**
	 * Single id, only index 0 is valid.
	 */
	public final static int ATTRS_32[] = {
		2130968675, // 0
	};
	public final static int ATTRS_32_INDEX_0 =
		0;

	/**
	 * Ten ids, all named. The run of values skips 2130968840, so 2130968841 sits at position 5,
	 * not 6, and a position can't be worked out by subtracting the first value.
	 */
	public final static int ATTRS_33[] = {
		2130968835, // 0
		2130968836, // 1
		2130968837, // 2
		2130968838, // 3
		2130968839, // 4
		2130968841, // 5
		2130968842, // 6
		2130968843, // 7
		2130968844, // 8
		2130968845, // 9
	};
	public final static int ATTRS_33_INDEX_0 =
		0;
	public final static int ATTRS_33_INDEX_1 =
		1;
	public final static int ATTRS_33_INDEX_2 =
		2;
	public final static int ATTRS_33_INDEX_3 =
		3;
	public final static int ATTRS_33_INDEX_4 =
		4;
	public final static int ATTRS_33_INDEX_5 =
		5;
	public final static int ATTRS_33_INDEX_6 =
		6;
	public final static int ATTRS_33_INDEX_7 =
		7;
	public final static int ATTRS_33_INDEX_8 =
		8;
	public final static int ATTRS_33_INDEX_9 =
		9;

	/**
	 * Eleven ids. Constants cover 0 to 6 and then 9 and 10, leaving positions 7 and 8 without
	 * names.
	 */
	public final static int ATTRS_34[] = {
		2130968823, // 0
		2130968824, // 1
		2130968825, // 2
		2130968826, // 3
		2130968827, // 4
		2130968828, // 5
		2130968829, // 6
		2130969391, // 7
		2130969394, // 8
		2130969452, // 9
		2130969453, // 10
	};
	public final static int ATTRS_34_INDEX_0 =
		0;
	public final static int ATTRS_34_INDEX_1 =
		1;
	public final static int ATTRS_34_INDEX_2 =
		2;
	public final static int ATTRS_34_INDEX_3 =
		3;
	public final static int ATTRS_34_INDEX_4 =
		4;
	public final static int ATTRS_34_INDEX_5 =
		5;
	public final static int ATTRS_34_INDEX_6 =
		6;
	public final static int ATTRS_34_INDEX_9 =
		9;
	public final static int ATTRS_34_INDEX_10 =
		10;

	/**
	 * Eight ids, all named. Position 0 holds 16843039, which is also position 0 of ATTRS_5 and
	 * position 2 of ATTRS_39.
	 */
	public final static int ATTRS_35[] = {
		16843039, // 0
		2130968611, // 1
		2130968629, // 2
		2130968652, // 3
		2130968655, // 4
		2130968656, // 5
		2130968910, // 6
		2130969223, // 7
	};
	public final static int ATTRS_35_INDEX_0 =
		0;
	public final static int ATTRS_35_INDEX_1 =
		1;
	public final static int ATTRS_35_INDEX_2 =
		2;
	public final static int ATTRS_35_INDEX_3 =
		3;
	public final static int ATTRS_35_INDEX_4 =
		4;
	public final static int ATTRS_35_INDEX_5 =
		5;
	public final static int ATTRS_35_INDEX_6 =
		6;
	public final static int ATTRS_35_INDEX_7 =
		7;

	/**
	 * Twenty-six ids, every position named. Values climb by one from 2130969470 at position 0 to
	 * 2130969492 at position 22. Then 2130969493 is absent, so position 23 holds 2130969494 rather
	 * than 2130969470 + 23.
	 */
	public final static int ATTRS_36[] = {
		2130969470, // 0
		2130969471, // 1
		2130969472, // 2
		2130969473, // 3
		2130969474, // 4
		2130969475, // 5
		2130969476, // 6
		2130969477, // 7
		2130969478, // 8
		2130969479, // 9
		2130969480, // 10
		2130969481, // 11
		2130969482, // 12
		2130969483, // 13
		2130969484, // 14
		2130969485, // 15
		2130969486, // 16
		2130969487, // 17
		2130969488, // 18
		2130969489, // 19
		2130969490, // 20
		2130969491, // 21
		2130969492, // 22
		2130969494, // 23
		2130969495, // 24
		2130969496, // 25
	};
	public final static int ATTRS_36_INDEX_0 =
		0;
	public final static int ATTRS_36_INDEX_1 =
		1;
	public final static int ATTRS_36_INDEX_2 =
		2;
	public final static int ATTRS_36_INDEX_3 =
		3;
	public final static int ATTRS_36_INDEX_4 =
		4;
	public final static int ATTRS_36_INDEX_5 =
		5;
	public final static int ATTRS_36_INDEX_6 =
		6;
	public final static int ATTRS_36_INDEX_7 =
		7;
	public final static int ATTRS_36_INDEX_8 =
		8;
	public final static int ATTRS_36_INDEX_9 =
		9;
	public final static int ATTRS_36_INDEX_10 =
		10;
	public final static int ATTRS_36_INDEX_11 =
		11;
	public final static int ATTRS_36_INDEX_12 =
		12;
	public final static int ATTRS_36_INDEX_13 =
		13;
	public final static int ATTRS_36_INDEX_14 =
		14;
	public final static int ATTRS_36_INDEX_15 =
		15;
	public final static int ATTRS_36_INDEX_16 =
		16;
	public final static int ATTRS_36_INDEX_17 =
		17;
	public final static int ATTRS_36_INDEX_18 =
		18;
	public final static int ATTRS_36_INDEX_19 =
		19;
	public final static int ATTRS_36_INDEX_20 =
		20;
	public final static int ATTRS_36_INDEX_21 =
		21;
	public final static int ATTRS_36_INDEX_22 =
		22;
	public final static int ATTRS_36_INDEX_23 =
		23;
	public final static int ATTRS_36_INDEX_24 =
		24;
	public final static int ATTRS_36_INDEX_25 =
		25;

	/**
	 * Sixteen ids. Constants cover 0 to 10 plus 12 and 14, so positions 11, 13 and 15 have no
	 * name. The last named index, 14, reads 2130969502.
	 */
	public final static int ATTRS_37[] = {
		16842901, // 0
		16842902, // 1
		16842903, // 2
		16842904, // 3
		16842906, // 4
		16842907, // 5
		16843105, // 6
		16843106, // 7
		16843107, // 8
		16843108, // 9
		16843692, // 10
		16844165, // 11
		2130968983, // 12
		2130968992, // 13
		2130969502, // 14
		2130969530, // 15
	};
	public final static int ATTRS_37_INDEX_0 =
		0;
	public final static int ATTRS_37_INDEX_1 =
		1;
	public final static int ATTRS_37_INDEX_2 =
		2;
	public final static int ATTRS_37_INDEX_3 =
		3;
	public final static int ATTRS_37_INDEX_4 =
		4;
	public final static int ATTRS_37_INDEX_5 =
		5;
	public final static int ATTRS_37_INDEX_6 =
		6;
	public final static int ATTRS_37_INDEX_7 =
		7;
	public final static int ATTRS_37_INDEX_8 =
		8;
	public final static int ATTRS_37_INDEX_9 =
		9;
	public final static int ATTRS_37_INDEX_10 =
		10;
	public final static int ATTRS_37_INDEX_12 =
		12;
	public final static int ATTRS_37_INDEX_14 =
		14;

	/**
	 * Single id, only index 0 is valid.
	 */
	public final static int ATTRS_38[] = {
		2130969528, // 0
	};
	public final static int ATTRS_38_INDEX_0 =
		0;

	/**
	 * Sixty-five ids at positions 0 to 64, the largest array here. Constants cover 0 to 54 and 57
	 * to 64. Positions 55 and 56 hold 2130969391 and 2130969394 and have no name.
	 */
	public final static int ATTRS_39[] = {
		16842766, // 0
		16842906, // 1
		16843039, // 2
		16843071, // 3
		16843088, // 4
		2130968688, // 5
		2130968689, // 6
		2130968690, // 7
		2130968691, // 8
		2130968692, // 9
		2130968693, // 10
		2130968694, // 11
		2130968695, // 12
		2130968696, // 13
		2130968697, // 14
		2130968698, // 15
		2130968846, // 16
		2130968847, // 17
		2130968848, // 18
		2130968849, // 19
		2130968850, // 20
		2130968851, // 21
		2130968915, // 22
		2130968916, // 23
		2130968917, // 24
		2130968918, // 25
		2130968919, // 26
		2130968920, // 27
		2130968925, // 28
		2130968926, // 29
		2130968927, // 30
		2130968928, // 31
		2130968929, // 32
		2130968930, // 33
		2130968931, // 34
		2130968935, // 35
		2130969008, // 36
		2130969009, // 37
		2130969010, // 38
		2130969011, // 39
		2130969018, // 40
		2130969019, // 41
		2130969020, // 42
		2130969021, // 43
		2130969301, // 44
		2130969302, // 45
		2130969303, // 46
		2130969304, // 47
		2130969305, // 48
		2130969314, // 49
		2130969315, // 50
		2130969316, // 51
		2130969329, // 52
		2130969330, // 53
		2130969331, // 54
		2130969391, // 55
		2130969394, // 56
		2130969438, // 57
		2130969439, // 58
		2130969440, // 59
		2130969441, // 60
		2130969442, // 61
		2130969461, // 62
		2130969462, // 63
		2130969463, // 64
	};
	public final static int ATTRS_39_INDEX_0 =
		0;
	public final static int ATTRS_39_INDEX_1 =
		1;
	public final static int ATTRS_39_INDEX_2 =
		2;
	public final static int ATTRS_39_INDEX_3 =
		3;
	public final static int ATTRS_39_INDEX_4 =
		4;
	public final static int ATTRS_39_INDEX_5 =
		5;
	public final static int ATTRS_39_INDEX_6 =
		6;
	public final static int ATTRS_39_INDEX_7 =
		7;
	public final static int ATTRS_39_INDEX_8 =
		8;
	public final static int ATTRS_39_INDEX_9 =
		9;
	public final static int ATTRS_39_INDEX_10 =
		10;
	public final static int ATTRS_39_INDEX_11 =
		11;
	public final static int ATTRS_39_INDEX_12 =
		12;
	public final static int ATTRS_39_INDEX_13 =
		13;
	public final static int ATTRS_39_INDEX_14 =
		14;
	public final static int ATTRS_39_INDEX_15 =
		15;
	public final static int ATTRS_39_INDEX_16 =
		16;
	public final static int ATTRS_39_INDEX_17 =
		17;
	public final static int ATTRS_39_INDEX_18 =
		18;
	public final static int ATTRS_39_INDEX_19 =
		19;
	public final static int ATTRS_39_INDEX_20 =
		20;
	public final static int ATTRS_39_INDEX_21 =
		21;
	public final static int ATTRS_39_INDEX_22 =
		22;
	public final static int ATTRS_39_INDEX_23 =
		23;
	public final static int ATTRS_39_INDEX_24 =
		24;
	public final static int ATTRS_39_INDEX_25 =
		25;
	public final static int ATTRS_39_INDEX_26 =
		26;
	public final static int ATTRS_39_INDEX_27 =
		27;
	public final static int ATTRS_39_INDEX_28 =
		28;
	public final static int ATTRS_39_INDEX_29 =
		29;
	public final static int ATTRS_39_INDEX_30 =
		30;
	public final static int ATTRS_39_INDEX_31 =
		31;
	public final static int ATTRS_39_INDEX_32 =
		32;
	public final static int ATTRS_39_INDEX_33 =
		33;
	public final static int ATTRS_39_INDEX_34 =
		34;
	public final static int ATTRS_39_INDEX_35 =
		35;
	public final static int ATTRS_39_INDEX_36 =
		36;
	public final static int ATTRS_39_INDEX_37 =
		37;
	public final static int ATTRS_39_INDEX_38 =
		38;
	public final static int ATTRS_39_INDEX_39 =
		39;
	public final static int ATTRS_39_INDEX_40 =
		40;
	public final static int ATTRS_39_INDEX_41 =
		41;
	public final static int ATTRS_39_INDEX_42 =
		42;
	public final static int ATTRS_39_INDEX_43 =
		43;
	public final static int ATTRS_39_INDEX_44 =
		44;
	public final static int ATTRS_39_INDEX_45 =
		45;
	public final static int ATTRS_39_INDEX_46 =
		46;
	public final static int ATTRS_39_INDEX_47 =
		47;
	public final static int ATTRS_39_INDEX_48 =
		48;
	public final static int ATTRS_39_INDEX_49 =
		49;
	public final static int ATTRS_39_INDEX_50 =
		50;
	public final static int ATTRS_39_INDEX_51 =
		51;
	public final static int ATTRS_39_INDEX_52 =
		52;
	public final static int ATTRS_39_INDEX_53 =
		53;
	public final static int ATTRS_39_INDEX_54 =
		54;
	/**
	 * Resumes at 57 after INDEX_54 so that each constant still equals its array position.
	 */
	public final static int ATTRS_39_INDEX_57 =
		57;
	public final static int ATTRS_39_INDEX_58 =
		58;
	public final static int ATTRS_39_INDEX_59 =
		59;
	public final static int ATTRS_39_INDEX_60 =
		60;
	public final static int ATTRS_39_INDEX_61 =
		61;
	public final static int ATTRS_39_INDEX_62 =
		62;
	public final static int ATTRS_39_INDEX_63 =
		63;
	/**
	 * The highest index of the array, equal to ATTRS_39.length - 1.
	 */
	public final static int ATTRS_39_INDEX_64 =
		64;

	/**
	 * Three ids. Position 0 holds 16842804, which is also position 0 of ATTRS_7 and ATTRS_28, so
	 * all three _INDEX_0 constants read that value, each from its own array.
	 */
	public final static int ATTRS_40[] = {
		16842804, // 0
		2130968921, // 1
		2130968922, // 2
	};
	public final static int ATTRS_40_INDEX_0 =
		0;
	public final static int ATTRS_40_INDEX_1 =
		1;
	/**
	 * The last constant in the class. An index of 3 or more on this array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int ATTRS_40_INDEX_2 =
		2;

}
