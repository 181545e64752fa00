/*
 * Holds two kinds of fixed data as public static fields of one final class: small int constants
 * whose values lie between 0 and 0x47, and int arrays whose entries begin with the high bytes
 * 0x0101 or 0x7F04. Nothing here computes or changes a value at run time; other code reads the
 * fields by name. The int constants are constant variables, so their values are copied into the
 * classes that read them, while the arrays are built once when this class initializes. Many int
 * constants share a value and many array entries recur across arrays, so neither a number nor an
 * entry points back to a single field.
 */
package app.resources2;

/**
 * The class declares no instance fields and no methods, so an object made through the implicit
 * constructor carries no state and readers go straight to the static fields. Being final, it
 * cannot be subclassed, so no subclass can declare a field that hides one of these names.
 */
public final class ResourceIds2 {

    /**
     * The int constants below take values from 0 up to 0x47, which is 71. Each is a constant
     * variable set from a literal, so a class that reads one keeps the value it was compiled with;
     * after editing a value here, every class that uses it must be compiled again before it sees
     * the change. Reading one of these constants from another class does not on its own start the
     * initialization of this class, so the arrays further down are not built by that read.
     */
    public static final int res_A0 = 0x0000000E;
    /**
     * The value 1 is shared by res_A1, res_B3, res_F3, res_H2, res_J1, res_K3, res_L and res_L2,
     * and by more names further down. Matching a number against these constants therefore cannot
     * tell which name produced it.
     */
    public static final int res_A1 = 0x00000001;
    public static final int res_A2 = 0x0000000F;
    public static final int res_A3 = 0x00000000;
    public static final int res_A4 = 0x00000009;
    /**
     * The names ending in 5 form counting runs that span the letter cases: res_w5 through res_z5
     * hold 1 to 4, and then res_A5 through res_Z5 climb one at a time from 5 to 0x1E (30).
     * Inserting a name inside such a run means renumbering the names after it if the values are to
     * stay consecutive.
     */
    public static final int res_A5 = 0x00000005;
    /**
     * The names ending in 6 continue a run that starts in the lowercase names: res_a6 is 0x1F and
     * res_z6 is 0x38, and res_A6 follows at 0x39 (57). The run then carries on through res_M6 at
     * 0x47, the largest value among these constants.
     */
    public static final int res_A6 = 0x00000039;
    public static final int res_B0 = 0x0000000F;
    public static final int res_B2 = 0x00000010;
    public static final int res_B3 = 0x00000001;
    public static final int res_B5 = 0x00000006;
    public static final int res_B6 = 0x0000003A;
    public static final int res_C0 = 0x00000010;
    public static final int res_C2 = 0x00000013;
    public static final int res_C3 = 0x00000002;
    public static final int res_C5 = 0x00000007;
    public static final int res_C6 = 0x0000003B;
    public static final int res_D0 = 0x00000011;
    /**
     * res_D1 holds 0, as do res_A3, res_E3, res_K and others. A switch statement cannot use two of
     * these names with equal values as case labels, because Java rejects duplicate case constants
     * at compile time.
     */
    public static final int res_D1 = 0x00000000;
    public static final int res_D2 = 0x00000014;
    public static final int res_D4 = 0x00000002;
    public static final int res_D5 = 0x00000008;
    /**
     * From res_C6 at 0x3B the next name jumps to 0x3E, so the values 0x3C and 0x3D belong to no
     * name in the 6-suffix run. Code that steps through this run by adding 1 would land on those
     * two unnamed values.
     */
    public static final int res_D6 = 0x0000003E;
    public static final int res_E0 = 0x00000012;
    public static final int res_E2 = 0x00000015;
    public static final int res_E3 = 0x00000000;
    public static final int res_E4 = 0x00000003;
    public static final int res_E5 = 0x00000009;
    public static final int res_E6 = 0x0000003F;
    public static final int res_F0 = 0x00000013;
    public static final int res_F3 = 0x00000001;
    public static final int res_F4 = 0x00000004;
    public static final int res_F5 = 0x0000000A;
    public static final int res_F6 = 0x00000040;
    public static final int res_G0 = 0x00000014;
    public static final int res_G2 = 0x00000000;
    public static final int res_G3 = 0x00000002;
    public static final int res_G4 = 0x00000005;
    public static final int res_G5 = 0x0000000B;
    public static final int res_G6 = 0x00000041;
    public static final int res_H0 = 0x00000015;
    public static final int res_H2 = 0x00000001;
    public static final int res_H4 = 0x00000006;
    public static final int res_H5 = 0x0000000C;
    public static final int res_H6 = 0x00000042;
    public static final int res_I0 = 0x00000016;
    public static final int res_I1 = 0x00000000;
    public static final int res_I2 = 0x00000002;
    public static final int res_I5 = 0x0000000D;
    public static final int res_I6 = 0x00000043;
    public static final int res_J0 = 0x00000017;
    public static final int res_J1 = 0x00000001;
    public static final int res_J2 = 0x00000003;
    public static final int res_J3 = 0x00000000;
    public static final int res_J5 = 0x0000000E;
    public static final int res_J6 = 0x00000044;
    /**
     * The names made of one letter count up from 0 in three separate runs: res_K to res_Z hold 0
     * to 15 (0x0F), res_l to res_t hold 0 to 8, and res_w to res_y hold 0 to 2. The same number,
     * such as 2, is therefore held by res_M, res_n and res_y at once.
     */
    public static final int res_K = 0x00000000;
    public static final int res_K0 = 0x00000018;
    public static final int res_K1 = 0x00000002;
    public static final int res_K3 = 0x00000001;
    public static final int res_K5 = 0x0000000F;
    public static final int res_K6 = 0x00000045;
    public static final int res_L = 0x00000001;
    public static final int res_L0 = 0x00000019;
    public static final int res_L2 = 0x00000001;
    public static final int res_L3 = 0x00000002;
    public static final int res_L4 = 0x00000000;
    public static final int res_L5 = 0x00000010;
    public static final int res_L6 = 0x00000046;
    public static final int res_M = 0x00000002;
    public static final int res_M0 = 0x0000001A;
    public static final int res_M2 = 0x00000002;
    public static final int res_M3 = 0x00000003;
    public static final int res_M4 = 0x00000001;
    public static final int res_M5 = 0x00000011;
    public static final int res_M6 = 0x00000047;
    public static final int res_N = 0x00000003;
    public static final int res_N0 = 0x0000001B;
    public static final int res_N2 = 0x00000003;
    public static final int res_N3 = 0x00000004;
    public static final int res_N4 = 0x00000002;
    public static final int res_N5 = 0x00000012;
    public static final int res_O = 0x00000004;
    public static final int res_O0 = 0x0000001C;
    public static final int res_O2 = 0x00000004;
    public static final int res_O4 = 0x00000003;
    public static final int res_O5 = 0x00000013;
    /**
     * res_O6, res_P6 and res_Q6 start again at 0, 1 and 2, so the names ending in 6 do not form
     * one sequence: they hold these three small values and also the run from 0x1F to 0x47.
     */
    public static final int res_O6 = 0x00000000;
    public static final int res_P = 0x00000005;
    public static final int res_P0 = 0x0000001D;
    public static final int res_P2 = 0x00000006;
    public static final int res_P4 = 0x00000004;
    public static final int res_P5 = 0x00000014;
    public static final int res_P6 = 0x00000001;
    public static final int res_Q = 0x00000006;
    public static final int res_Q0 = 0x0000001E;
    public static final int res_Q2 = 0x00000007;
    public static final int res_Q4 = 0x00000005;
    public static final int res_Q5 = 0x00000015;
    public static final int res_Q6 = 0x00000002;
    public static final int res_R = 0x00000007;
    public static final int res_R0 = 0x0000001F;
    public static final int res_R2 = 0x00000008;
    public static final int res_R4 = 0x00000006;
    public static final int res_R5 = 0x00000016;
    public static final int res_S = 0x00000008;
    public static final int res_S0 = 0x00000020;
    public static final int res_S2 = 0x00000009;
    public static final int res_S4 = 0x00000007;
    public static final int res_S5 = 0x00000017;
    public static final int res_T = 0x00000009;
    public static final int res_T0 = 0x00000021;
    public static final int res_T4 = 0x00000008;
    public static final int res_T5 = 0x00000018;
    public static final int res_U = 0x0000000A;
    public static final int res_U0 = 0x00000022;
    public static final int res_U2 = 0x00000000;
    public static final int res_U4 = 0x00000009;
    public static final int res_U5 = 0x00000019;
    public static final int res_V = 0x0000000B;
    public static final int res_V0 = 0x00000023;
    public static final int res_V2 = 0x00000001;
    public static final int res_V5 = 0x0000001A;
    public static final int res_W = 0x0000000C;
    public static final int res_W0 = 0x00000024;
    public static final int res_W2 = 0x00000002;
    public static final int res_W5 = 0x0000001B;
    public static final int res_X = 0x0000000D;
    public static final int res_X0 = 0x00000025;
    public static final int res_X2 = 0x00000003;
    public static final int res_X5 = 0x0000001C;
    public static final int res_Y = 0x0000000E;
    /**
     * res_X0 is 0x25 and res_Y0 is 0x27, so 0x26 is skipped in the 0-suffix run. The run then goes
     * on to res_Z0 at 0x28 and to res_a1 at 0x29.
     */
    public static final int res_Y0 = 0x00000027;
    public static final int res_Y2 = 0x00000004;
    public static final int res_Y5 = 0x0000001D;
    public static final int res_Z = 0x0000000F;
    public static final int res_Z0 = 0x00000028;
    public static final int res_Z2 = 0x00000005;
    public static final int res_Z5 = 0x0000001E;
    /**
     * res_a0 to res_f0 hold 0x10 to 0x15, the same values as res_C0 to res_H0, and res_g0 jumps to
     * 0x17. Names that differ only in the case of the letter can therefore have unrelated values.
     */
    public static final int res_a0 = 0x00000010;
    /**
     * res_a1 at 0x29 (41) comes right after res_Z0 at 0x28, even though its suffix is 1 and not 0.
     */
    public static final int res_a1 = 0x00000029;
    public static final int res_a3 = 0x00000006;
    public static final int res_a6 = 0x0000001F;
    public static final int res_b0 = 0x00000011;
    public static final int res_b3 = 0x00000007;
    public static final int res_b6 = 0x00000020;
    public static final int res_c0 = 0x00000012;
    public static final int res_c3 = 0x00000008;
    public static final int res_c6 = 0x00000021;
    public static final int res_d0 = 0x00000013;
    public static final int res_d3 = 0x00000009;
    public static final int res_d6 = 0x00000022;
    public static final int res_e0 = 0x00000014;
    /**
     * res_e1 and res_e2 both hold 0, and res_f1 and res_f2 both hold 1. Names that differ only in
     * their digit can carry the same value.
     */
    public static final int res_e1 = 0x00000000;
    public static final int res_e2 = 0x00000000;
    public static final int res_e6 = 0x00000023;
    public static final int res_f0 = 0x00000015;
    public static final int res_f1 = 0x00000001;
    public static final int res_f2 = 0x00000001;
    public static final int res_f5 = 0x00000000;
    public static final int res_f6 = 0x00000024;
    public static final int res_g0 = 0x00000017;
    public static final int res_g2 = 0x00000002;
    public static final int res_g3 = 0x00000000;
    public static final int res_g5 = 0x00000001;
    public static final int res_g6 = 0x00000025;
    public static final int res_h1 = 0x00000000;
    public static final int res_h2 = 0x00000003;
    public static final int res_h3 = 0x00000001;
    public static final int res_h4 = 0x00000000;
    public static final int res_h5 = 0x00000002;
    public static final int res_h6 = 0x00000026;
    public static final int res_i1 = 0x00000001;
    public static final int res_i2 = 0x00000004;
    public static final int res_i3 = 0x00000002;
    public static final int res_i5 = 0x00000003;
    public static final int res_i6 = 0x00000027;
    public static final int res_j1 = 0x00000002;
    public static final int res_j2 = 0x00000005;
    public static final int res_j3 = 0x00000003;
    /**
     * res_i5 is 3 and res_j5 is 5, so the value 4 is skipped in this lowercase run. res_z5 holds 4
     * in a separate run.
     */
    public static final int res_j5 = 0x00000005;
    public static final int res_j6 = 0x00000028;
    public static final int res_k3 = 0x00000004;
    public static final int res_k5 = 0x00000006;
    public static final int res_k6 = 0x00000029;
    public static final int res_l = 0x00000000;
    public static final int res_l2 = 0x00000000;
    public static final int res_l3 = 0x00000006;
    public static final int res_l5 = 0x00000007;
    public static final int res_l6 = 0x0000002A;
    public static final int res_m = 0x00000001;
    /**
     * res_m0 through res_z0 count 0 to 13 (0x0D), and res_A0 picks up at 14 (0x0E). Together with
     * the uppercase 0-suffix names they cover 0 through 0x29, except for 0x26.
     */
    public static final int res_m0 = 0x00000000;
    public static final int res_m2 = 0x00000001;
    public static final int res_m3 = 0x00000007;
    public static final int res_m5 = 0x00000008;
    public static final int res_m6 = 0x0000002B;
    public static final int res_n = 0x00000002;
    public static final int res_n0 = 0x00000001;
    public static final int res_n2 = 0x00000002;
    public static final int res_n3 = 0x00000008;
    public static final int res_n4 = 0x00000000;
    public static final int res_n5 = 0x00000009;
    public static final int res_n6 = 0x0000002C;
    public static final int res_o = 0x00000003;
    public static final int res_o0 = 0x00000002;
    public static final int res_o2 = 0x00000003;
    public static final int res_o3 = 0x00000009;
    public static final int res_o5 = 0x0000000A;
    public static final int res_o6 = 0x0000002D;
    public static final int res_p = 0x00000004;
    public static final int res_p0 = 0x00000003;
    public static final int res_p2 = 0x00000004;
    public static final int res_p3 = 0x0000000A;
    /**
     * res_o5 is 0x0A and res_p5 jumps to 0x0C. After that the steps grow: res_q5 is 0x11 and
     * res_r5 is 0x13. The lowercase 5-suffix values therefore do not increase by 1 all the way.
     */
    public static final int res_p5 = 0x0000000C;
    public static final int res_p6 = 0x0000002E;
    public static final int res_q = 0x00000005;
    public static final int res_q0 = 0x00000004;
    public static final int res_q2 = 0x00000005;
    public static final int res_q5 = 0x00000011;
    public static final int res_q6 = 0x0000002F;
    public static final int res_r = 0x00000006;
    public static final int res_r0 = 0x00000005;
    public static final int res_r2 = 0x00000006;
    public static final int res_r4 = 0x00000000;
    public static final int res_r5 = 0x00000013;
    public static final int res_r6 = 0x00000030;
    public static final int res_s = 0x00000007;
    public static final int res_s0 = 0x00000006;
    public static final int res_s2 = 0x00000007;
    public static final int res_s4 = 0x00000001;
    public static final int res_s6 = 0x00000031;
    public static final int res_t = 0x00000008;
    public static final int res_t0 = 0x00000007;
    public static final int res_t2 = 0x00000008;
    public static final int res_t3 = 0x00000000;
    public static final int res_t4 = 0x00000002;
    public static final int res_t5 = 0x00000000;
    public static final int res_t6 = 0x00000032;
    public static final int res_u0 = 0x00000008;
    public static final int res_u2 = 0x00000009;
    public static final int res_u3 = 0x00000001;
    public static final int res_u4 = 0x00000003;
    public static final int res_u6 = 0x00000033;
    public static final int res_v0 = 0x00000009;
    public static final int res_v2 = 0x0000000A;
    public static final int res_v4 = 0x00000004;
    /**
     * res_v5 holds 0 and res_w5 to res_z5 hold 1 to 4, which leads into res_A5 at 5. res_t5 and
     * res_f5 also hold 0.
     */
    public static final int res_v5 = 0x00000000;
    public static final int res_v6 = 0x00000034;
    public static final int res_w = 0x00000000;
    public static final int res_w0 = 0x0000000A;
    public static final int res_w2 = 0x0000000B;
    public static final int res_w3 = 0x00000000;
    public static final int res_w4 = 0x00000005;
    public static final int res_w5 = 0x00000001;
    public static final int res_w6 = 0x00000035;
    public static final int res_x = 0x00000001;
    public static final int res_x0 = 0x0000000B;
    public static final int res_x2 = 0x0000000C;
    public static final int res_x3 = 0x00000001;
    public static final int res_x4 = 0x00000006;
    public static final int res_x5 = 0x00000002;
    public static final int res_x6 = 0x00000036;
    public static final int res_y = 0x00000002;
    public static final int res_y0 = 0x0000000C;
    public static final int res_y2 = 0x0000000D;
    public static final int res_y4 = 0x00000007;
    public static final int res_y5 = 0x00000003;
    public static final int res_y6 = 0x00000037;
    public static final int res_z0 = 0x0000000D;
    public static final int res_z1 = 0x00000000;
    public static final int res_z2 = 0x0000000E;
    public static final int res_z4 = 0x00000008;
    public static final int res_z5 = 0x00000004;
    /**
     * res_z6 at 0x38 (56) ends the lowercase 6-suffix run; res_A6 continues it at 0x39.
     */
    public static final int res_z6 = 0x00000038;

    /**
     * Twenty-nine entries, all with the 0x7F04 high bytes and in ascending order, so positions 0
     * through 28 are valid. The final modifier fixes only the reference; the elements can still be
     * written, and because every reader shares this one static array, a write made through any
     * reference is seen by all of them. The arrays are not constant variables, so they are created
     * when this class is initialized.
     */
    public static final int[] ids_a = {0x7F04006D,
            0x7F040074,
            0x7F040075,
            0x7F040169,
            0x7F04016A,
            0x7F04016B,
            0x7F04016C,
            0x7F04016D,
            0x7F04016E,
            0x7F0401B3,
            0x7F0401EE,
            0x7F0401EF,
            0x7F04023F,
            0x7F0402DA,
            0x7F0402E2,
            0x7F0402E8,
            0x7F0402E9,
            0x7F0402ED,
            0x7F0402FA,
            0x7F04033A,
            0x7F0403E6,
            0x7F04049D,
            0x7F0404F4,
            0x7F0404FC,
            0x7F0404FD,
            0x7F040621,
            0x7F040626,
            0x7F0406B2,
            0x7F0406C1};
    /**
     * Has a single entry, so only position 0 is valid. ids_t1, ids_Y1 and ids_a4 also begin with
     * this value, 0x010100B3.
     */
    public static final int[] ids_b = {0x010100B3};
    /**
     * Has a single entry, 0x0101013F. The same value also sits in ids_j0, ids_o1, ids_p1, ids_r1,
     * ids_V4, ids_u5, ids_S6 and ids_W6, so being listed here does not make the value belong to
     * this field alone.
     */
    public static final int[] ids_c = {0x0101013F};
    /**
     * Has length 0: a loop over it runs no iterations, and reading position 0 throws
     * ArrayIndexOutOfBoundsException. ids_z is another empty array object, so Arrays.equals
     * reports the two as equal while == reports them as different.
     */
    public static final int[] ids_d = {};
    /**
     * Has six entries. Five of them, 0x7F04006D, 0x7F040074, 0x7F0402DA, 0x7F040626 and
     * 0x7F0406C1, also appear in ids_a; only 0x7F040115 does not.
     */
    public static final int[] ids_e = {0x7F04006D,
            0x7F040074,
            0x7F040115,
            0x7F0402DA,
            0x7F040626,
            0x7F0406C1};
    /**
     * Has two entries. The value right after the first one, 0x7F040278, sits in ids_k instead, so
     * numbers that are next to each other can belong to unrelated arrays.
     */
    public static final int[] ids_f = {0x7F040277,
            0x7F040300};
    /**
     * Has eight entries in ascending order: one with the 0x0101 high bytes, then seven with
     * 0x7F04.
     */
    public static final int[] ids_g = {0x010100F2,
            0x7F0400BD,
            0x7F0400C0,
            0x7F0403BA,
            0x7F0403BB,
            0x7F040498,
            0x7F0405BC,
            0x7F0405C5};
    /**
     * Holds the same six values in the same order as ids_X4, but the two are separate arrays:
     * Arrays.equals reports them equal, == does not, and a write to one does not change the other.
     */
    public static final int[] ids_h = {0x0101011C,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030C,
            0x0101030D};
    /**
     * Has two entries. The second, 0x01010199, is also the only entry of ids_Y4 and the first
     * entry of ids_j. The first, 0x010100D0, recurs in ids_o1, ids_r1, ids_L1, ids_O3, ids_P3,
     * ids_W4, ids_U6 and ids_Z6.
     */
    public static final int[] ids_i = {0x010100D0,
            0x01010199};
    public static final int[] ids_j = {0x01010199,
            0x01010449,
            0x0101044A,
            0x0101044B};
    /**
     * Has nine entries in ascending order: three with the 0x0101 high bytes, then six with 0x7F04.
     * It includes 0x7F04023F, which is listed in more arrays here than any other value checked.
     */
    public static final int[] ids_k = {0x010100D4,
            0x0101048F,
            0x01010540,
            0x7F04023F,
            0x7F040278,
            0x7F0403AF,
            0x7F0403B0,
            0x7F0403B1,
            0x7F040613};
    /**
     * Has four entries with a gap between 0x7F04060B and 0x7F04060F. The values around the gap are
     * spread out: 0x7F040609 is in ids_e4, 0x7F04060C is in ids_e3, and 0x7F04060D and 0x7F04060E
     * are in ids_q3.
     */
    public static final int[] ids_u = {0x7F04060A,
            0x7F04060B,
            0x7F04060F,
            0x7F040610};
    /**
     * Holds the three consecutive values 0x7F0403AB to 0x7F0403AD. They follow directly after
     * 0x7F0403AA, the last entry of ids_p1.
     */
    public static final int[] ids_v = {0x7F0403AB,
            0x7F0403AC,
            0x7F0403AD};
    /**
     * The second empty array; it can be iterated safely, but any indexed read fails because no
     * position exists.
     */
    public static final int[] ids_z = {};
    /**
     * ids_A and ids_B below share one layout: a single 0x0101 value followed by three 0x7F04
     * values, four entries in total.
     */
    public static final int[] ids_A = {0x01010119,
            0x7F0405FE,
            0x7F0406AF,
            0x7F0406B0};
    public static final int[] ids_B = {0x01010142,
            0x7F0406A9,
            0x7F0406AA,
            0x7F0406AB};
    /**
     * Has seven entries, all with the 0x0101 high bytes. The first, 0x01010034, also opens ids_D,
     * ids_l0, ids_o4, ids_p4, ids_D3, ids_N6 and ids_S6.
     */
    public static final int[] ids_C = {0x01010034,
            0x0101016D,
            0x0101016E,
            0x0101016F,
            0x01010170,
            0x01010392,
            0x01010393};
    /**
     * Has twenty-two entries: 0x01010034, then twenty-one 0x7F04 values. The run 0x7F040219 to
     * 0x7F040221 skips 0x7F04021D, which sits in ids_v1. The last four entries, 0x7F0402C5,
     * 0x7F0402CE, 0x7F04065A and 0x7F04068C, also appear, in the same order, near the end of
     * ids_e5.
     */
    public static final int[] ids_D = {0x01010034,
            0x7F040067,
            0x7F040068,
            0x7F040069,
            0x7F04006A,
            0x7F04006B,
            0x7F040219,
            0x7F04021A,
            0x7F04021B,
            0x7F04021C,
            0x7F04021E,
            0x7F04021F,
            0x7F040220,
            0x7F040221,
            0x7F040243,
            0x7F0402A1,
            0x7F0402C5,
            0x7F0402CE,
            0x7F04036A,
            0x7F0403B3,
            0x7F04065A,
            0x7F04068C};
    /**
     * Has 127 entries, the longest array here: two with the 0x0101 high bytes, then 125 with
     * 0x7F04, in ascending order. The run 0x7F040001 to 0x7F040021 leaves out 0x7F04000E, which is
     * in ids_P3. Because 0x7F is below 0x80, every entry is a positive int, for example 0x7F040001
     * is 2130968577, so signed comparison, as used by Arrays.sort and Arrays.binarySearch, agrees
     * with the listed hex order.
     */
    public static final int[] ids_E = {0x01010057,
            0x010100AE,
            0x7F040001,
            0x7F040002,
            0x7F040003,
            0x7F040004,
            0x7F040005,
            0x7F040006,
            0x7F040007,
            0x7F040008,
            0x7F040009,
            0x7F04000A,
            0x7F04000B,
            0x7F04000C,
            0x7F04000D,
            0x7F04000F,
            0x7F040010,
            0x7F040011,
            0x7F040012,
            0x7F040013,
            0x7F040014,
            0x7F040015,
            0x7F040016,
            0x7F040017,
            0x7F040018,
            0x7F040019,
            0x7F04001A,
            0x7F04001B,
            0x7F04001C,
            0x7F04001D,
            0x7F04001E,
            0x7F04001F,
            0x7F040020,
            0x7F040021,
            0x7F040025,
            0x7F040052,
            0x7F040053,
            0x7F040054,
            0x7F040055,
            0x7F040065,
            0x7F04009B,
            0x7F0400B5,
            0x7F0400B6,
            0x7F0400B7,
            0x7F0400B8,
            0x7F0400B9,
            0x7F0400C2,
            0x7F0400C3,
            0x7F0400DB,
            0x7F0400E6,
            0x7F040122,
            0x7F040123,
            0x7F040124,
            0x7F040126,
            0x7F040127,
            0x7F040128,
            0x7F040129,
            0x7F040142,
            0x7F040144,
            0x7F04015A,
            0x7F04017A,
            0x7F0401EA,
            0x7F0401EB,
            0x7F0401EC,
            0x7F0401F1,
            0x7F0401F6,
            0x7F040227,
            0x7F040228,
            0x7F04023C,
            0x7F04023D,
            0x7F04023E,
            0x7F0402E8,
            0x7F0402F8,
            0x7F0403B6,
            0x7F0403B7,
            0x7F0403B8,
            0x7F0403B9,
            0x7F0403BC,
            0x7F0403BD,
            0x7F0403BE,
            0x7F0403BF,
            0x7F0403C0,
            0x7F0403C1,
            0x7F0403C2,
            0x7F0403C3,
            0x7F0403C4,
            0x7F0404DE,
            0x7F0404DF,
            0x7F0404E0,
            0x7F0404F3,
            0x7F0404F5,
            0x7F04050B,
            0x7F04050E,
            0x7F04050F,
            0x7F040510,
            0x7F040585,
            0x7F04058D,
            0x7F04058E,
            0x7F04058F,
            0x7F0405E6,
            0x7F0405E7,
            0x7F040636,
            0x7F040671,
            0x7F040673,
            0x7F040674,
            0x7F040675,
            0x7F040677,
            0x7F040678,
            0x7F040679,
            0x7F04067A,
            0x7F040681,
            0x7F040682,
            0x7F0406C5,
            0x7F0406C6,
            0x7F0406C8,
            0x7F0406C9,
            0x7F04070C,
            0x7F040715,
            0x7F040716,
            0x7F040717,
            0x7F040718,
            0x7F040719,
            0x7F04071A,
            0x7F04071B,
            0x7F04071C,
            0x7F04071D,
            0x7F04071E};
    /**
     * Has twenty-two entries, all with the 0x7F04 high bytes. The first, 0x7F04006E, fills the gap
     * between 0x7F04006D in ids_a and 0x7F04006F at the start of ids_b2.
     */
    public static final int[] ids_F = {0x7F04006E,
            0x7F040078,
            0x7F040079,
            0x7F04007A,
            0x7F04007B,
            0x7F04007C,
            0x7F04007E,
            0x7F04007F,
            0x7F040080,
            0x7F040081,
            0x7F040082,
            0x7F040083,
            0x7F040084,
            0x7F040085,
            0x7F040086,
            0x7F0402EA,
            0x7F0402EB,
            0x7F040440,
            0x7F0404C6,
            0x7F0404CB,
            0x7F04070A,
            0x7F04070B};
    /**
     * Has nine entries, one 0x0101 value then eight 0x7F04 values. 0x7F0406EF, 0x7F0406F2 and
     * 0x7F0406F7 interleave with values held by ids_I4, ids_y3 and ids_a5.
     */
    public static final int[] ids_G = {0x01010139,
            0x7F0402DF,
            0x7F0402FB,
            0x7F04044D,
            0x7F0405B3,
            0x7F0405B5,
            0x7F0406EF,
            0x7F0406F2,
            0x7F0406F7};
    /**
     * Has seventeen entries, all with the 0x7F04 high bytes. Its run 0x7F04028A to 0x7F040290 is
     * followed by 0x7F040291 to 0x7F04029B in ids_B1, then 0x7F04029C to 0x7F0402A0 in ids_k4, and
     * then 0x7F0402A1 in ids_D.
     */
    public static final int[] ids_H = {0x7F040029,
            0x7F040076,
            0x7F04023F,
            0x7F04028A,
            0x7F04028B,
            0x7F04028C,
            0x7F04028D,
            0x7F04028E,
            0x7F04028F,
            0x7F040290,
            0x7F0402E3,
            0x7F04044A,
            0x7F04049C,
            0x7F0404D7,
            0x7F0404D9,
            0x7F0404DA,
            0x7F040553};
    public static final int[] ids_I = {0x01010140,
            0x7F040161,
            0x7F040334};
    /**
     * Has twenty-four entries: three 0x0101 values, then twenty-one 0x7F04 values. Its first five
     * entries match the first five of ids_C4, and every entry of ids_Q1 appears here. The run
     * 0x7F040090 to 0x7F040099 leaves out 0x7F040095, which is the only entry of ids_m4.
     */
    public static final int[] ids_J = {0x0101011F,
            0x01010120,
            0x01010440,
            0x7F040076,
            0x7F040090,
            0x7F040091,
            0x7F040092,
            0x7F040093,
            0x7F040094,
            0x7F040096,
            0x7F040097,
            0x7F040098,
            0x7F040099,
            0x7F0402D5,
            0x7F04040B,
            0x7F04040C,
            0x7F04040D,
            0x7F0404D7,
            0x7F0404D9,
            0x7F0404DA,
            0x7F0404DD,
            0x7F040592,
            0x7F04059A,
            0x7F0405B2};
    /**
     * Has a single entry, so only position 0 is valid.
     */
    public static final int[] ids_h0 = {0x7F040056};
    public static final int[] ids_i0 = {0x7F04050A,
            0x7F0405B1};
    /**
     * Has thirteen entries: 0x0101013F and 0x01010140, then eleven 0x7F04 values. Of the
     * consecutive values 0x7F04016F to 0x7F040175 it lists five and leaves out 0x7F040171 and
     * 0x7F040174; ids_B4 holds all seven.
     */
    public static final int[] ids_j0 = {0x0101013F,
            0x01010140,
            0x7F0400C6,
            0x7F0400C7,
            0x7F0400C8,
            0x7F0400CA,
            0x7F0400CB,
            0x7F0400CC,
            0x7F04016F,
            0x7F040170,
            0x7F040172,
            0x7F040173,
            0x7F040175};
    /**
     * Has four entries: 0x01010108 followed by the three consecutive values 0x7F0400D8 to
     * 0x7F0400DA.
     */
    public static final int[] ids_k0 = {0x01010108,
            0x7F0400D8,
            0x7F0400D9,
            0x7F0400DA};
    /**
     * Has forty-two entries: seven 0x0101 values, then thirty-five 0x7F04 values, ending with the
     * pair 0x7F040592, 0x7F04059A shared by many arrays, and a few later values.
     */
    public static final int[] ids_l0 = {0x01010034,
            0x01010095,
            0x01010098,
            0x010100AB,
            0x0101011F,
            0x0101014F,
            0x010101E5,
            0x7F0400DE,
            0x7F0400DF,
            0x7F0400E3,
            0x7F0400E4,
            0x7F0400E7,
            0x7F0400E8,
            0x7F0400E9,
            0x7F0400EB,
            0x7F0400EC,
            0x7F0400ED,
            0x7F0400EE,
            0x7F0400EF,
            0x7F0400F0,
            0x7F0400F1,
            0x7F0400F6,
            0x7F0400F7,
            0x7F0400F8,
            0x7F0400FA,
            0x7F04010E,
            0x7F04010F,
            0x7F040110,
            0x7F040111,
            0x7F040112,
            0x7F040113,
            0x7F040114,
            0x7F04024F,
            0x7F0402E0,
            0x7F0402EE,
            0x7F0402F2,
            0x7F040558,
            0x7F040592,
            0x7F04059A,
            0x7F0405B7,
            0x7F040683,
            0x7F04068E};
    /**
     * Has seven entries, all 0x7F04. 0x7F040590 and 0x7F0405C7 are also the last two entries of
     * ids_F2.
     */
    public static final int[] ids_b1 = {0x7F0400DD,
            0x7F0400F2,
            0x7F0400F3,
            0x7F0400F4,
            0x7F040590,
            0x7F0405C6,
            0x7F0405C7};
    /**
     * Has three entries. Together with nearby arrays they cover a short span: 0x7F0402F9 and
     * 0x7F0402FD are in ids_Z1, 0x7F0402FA in ids_a, 0x7F0402FB in ids_G, and 0x7F0402FC,
     * 0x7F0402FE and 0x7F0402FF here.
     */
    public static final int[] ids_c1 = {0x7F0402FC,
            0x7F0402FE,
            0x7F0402FF};
    /**
     * Holds 0x7F04010A and 0x7F04010D. The values between and around them sit elsewhere:
     * 0x7F040109 in ids_b4, 0x7F04010B in ids_g1, 0x7F04010C in ids_H3, and 0x7F04010E in ids_l0
     * and ids_p4.
     */
    public static final int[] ids_d1 = {0x7F04010A,
            0x7F04010D};
    public static final int[] ids_g1 = {0x7F04010B,
            0x7F04042C,
            0x7F040591};
    /**
     * Has twenty-four entries, all with the 0x7F04 high bytes, including the eight consecutive
     * values 0x7F04027A to 0x7F040281.
     */
    public static final int[] ids_k1 = {0x7F040119,
            0x7F04011A,
            0x7F04011B,
            0x7F040176,
            0x7F04027A,
            0x7F04027B,
            0x7F04027C,
            0x7F04027D,
            0x7F04027E,
            0x7F04027F,
            0x7F040280,
            0x7F040281,
            0x7F040289,
            0x7F0402D0,
            0x7F040443,
            0x7F04057F,
            0x7F040581,
            0x7F040614,
            0x7F0406B2,
            0x7F0406B4,
            0x7F0406B6,
            0x7F0406BD,
            0x7F0406C0,
            0x7F0406C4};
    public static final int[] ids_l1 = {0x7F040373,
            0x7F040374};
    public static final int[] ids_m1 = {0x010101A5,
            0x0101031F,
            0x01010647,
            0x7F040057,
            0x7F040366};
    /**
     * Has four entries. The first two, 0x01010107 and 0x7F0400BA, also open ids_f3, and 0x7F0400C4
     * is in ids_f3 too, but 0x7F0400C5 is not.
     */
    public static final int[] ids_n1 = {0x01010107,
            0x7F0400BA,
            0x7F0400C4,
            0x7F0400C5};
    /**
     * Has 109 entries: twenty-seven 0x0101 values, then eighty-two 0x7F04 values. Its longest run,
     * 0x7F040375 to 0x7F04039E, holds forty-two consecutive values and is followed by 0x7F0403A0
     * to 0x7F0403A7. The skipped 0x7F04039F sits in ids_t1.
     */
    public static final int[] ids_o1 = {0x010100C4,
            0x010100D0,
            0x010100DC,
            0x010100F4,
            0x010100F5,
            0x010100F7,
            0x010100F8,
            0x010100F9,
            0x010100FA,
            0x0101011F,
            0x01010120,
            0x0101013F,
            0x01010140,
            0x0101031F,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103B5,
            0x010103B6,
            0x010103FA,
            0x01010440,
            0x7F04005C,
            0x7F04008B,
            0x7F04008C,
            0x7F04008D,
            0x7F0400D7,
            0x7F040165,
            0x7F040218,
            0x7F0402B1,
            0x7F0402B2,
            0x7F0402B3,
            0x7F0402B4,
            0x7F0402B5,
            0x7F0402B6,
            0x7F0402B7,
            0x7F0402B8,
            0x7F0402B9,
            0x7F0402BA,
            0x7F0402BB,
            0x7F0402BC,
            0x7F0402BD,
            0x7F0402BF,
            0x7F0402C0,
            0x7F0402C1,
            0x7F0402C2,
            0x7F0402C3,
            0x7F040375,
            0x7F040376,
            0x7F040377,
            0x7F040378,
            0x7F040379,
            0x7F04037A,
            0x7F04037B,
            0x7F04037C,
            0x7F04037D,
            0x7F04037E,
            0x7F04037F,
            0x7F040380,
            0x7F040381,
            0x7F040382,
            0x7F040383,
            0x7F040384,
            0x7F040385,
            0x7F040386,
            0x7F040387,
            0x7F040388,
            0x7F040389,
            0x7F04038A,
            0x7F04038B,
            0x7F04038C,
            0x7F04038D,
            0x7F04038E,
            0x7F04038F,
            0x7F040390,
            0x7F040391,
            0x7F040392,
            0x7F040393,
            0x7F040394,
            0x7F040395,
            0x7F040396,
            0x7F040397,
            0x7F040398,
            0x7F040399,
            0x7F04039A,
            0x7F04039B,
            0x7F04039C,
            0x7F04039D,
            0x7F04039E,
            0x7F0403A0,
            0x7F0403A1,
            0x7F0403A2,
            0x7F0403A3,
            0x7F0403A4,
            0x7F0403A5,
            0x7F0403A6,
            0x7F0403A7,
            0x7F040486,
            0x7F040487,
            0x7F0404E6,
            0x7F0404ED,
            0x7F0406FB,
            0x7F0406FD,
            0x7F04070D};
    /**
     * Has ninety entries: fourteen 0x0101 values, then seventy-six 0x7F04 values. It shares the
     * long 0x7F040375 to 0x7F04039E run and the 0x7F0403A0 to 0x7F0403A7 run with ids_o1, and ends
     * with 0x7F0403AA.
     */
    public static final int[] ids_p1 = {0x010100C4,
            0x010100D5,
            0x010100D6,
            0x010100D7,
            0x010100D8,
            0x010100D9,
            0x010100DC,
            0x0101011F,
            0x01010120,
            0x0101013F,
            0x01010140,
            0x010103B3,
            0x010103B4,
            0x01010440,
            0x7F04008B,
            0x7F04008C,
            0x7F04008D,
            0x7F0400D7,
            0x7F040162,
            0x7F040165,
            0x7F0402B1,
            0x7F0402B2,
            0x7F0402B3,
            0x7F0402B4,
            0x7F0402B5,
            0x7F0402B6,
            0x7F0402B7,
            0x7F0402B8,
            0x7F0402B9,
            0x7F0402BA,
            0x7F0402BB,
            0x7F0402BC,
            0x7F0402BD,
            0x7F0402BF,
            0x7F0402C0,
            0x7F0402C1,
            0x7F0402C2,
            0x7F0402C3,
            0x7F04036D,
            0x7F040375,
            0x7F040376,
            0x7F040377,
            0x7F040378,
            0x7F040379,
            0x7F04037A,
            0x7F04037B,
            0x7F04037C,
            0x7F04037D,
            0x7F04037E,
            0x7F04037F,
            0x7F040380,
            0x7F040381,
            0x7F040382,
            0x7F040383,
            0x7F040384,
            0x7F040385,
            0x7F040386,
            0x7F040387,
            0x7F040388,
            0x7F040389,
            0x7F04038A,
            0x7F04038B,
            0x7F04038C,
            0x7F04038D,
            0x7F04038E,
            0x7F04038F,
            0x7F040390,
            0x7F040391,
            0x7F040392,
            0x7F040393,
            0x7F040394,
            0x7F040395,
            0x7F040396,
            0x7F040397,
            0x7F040398,
            0x7F040399,
            0x7F04039A,
            0x7F04039B,
            0x7F04039C,
            0x7F04039D,
            0x7F04039E,
            0x7F0403A0,
            0x7F0403A1,
            0x7F0403A2,
            0x7F0403A3,
            0x7F0403A4,
            0x7F0403A5,
            0x7F0403A6,
            0x7F0403A7,
            0x7F0403AA};
    public static final int[] ids_q1 = {0x7F040167,
            0x7F0404F1};
    /**
     * Has 111 entries. It equals ids_o1 with 0x010101B5, 0x010101B6 and 0x7F0401C3 added and
     * 0x7F04070D removed: 109 plus 3 minus 1 gives 111. The shared entries keep the same relative
     * order.
     */
    public static final int[] ids_r1 = {0x010100C4,
            0x010100D0,
            0x010100DC,
            0x010100F4,
            0x010100F5,
            0x010100F7,
            0x010100F8,
            0x010100F9,
            0x010100FA,
            0x0101011F,
            0x01010120,
            0x0101013F,
            0x01010140,
            0x010101B5,
            0x010101B6,
            0x0101031F,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103B5,
            0x010103B6,
            0x010103FA,
            0x01010440,
            0x7F04005C,
            0x7F04008B,
            0x7F04008C,
            0x7F04008D,
            0x7F0400D7,
            0x7F040165,
            0x7F0401C3,
            0x7F040218,
            0x7F0402B1,
            0x7F0402B2,
            0x7F0402B3,
            0x7F0402B4,
            0x7F0402B5,
            0x7F0402B6,
            0x7F0402B7,
            0x7F0402B8,
            0x7F0402B9,
            0x7F0402BA,
            0x7F0402BB,
            0x7F0402BC,
            0x7F0402BD,
            0x7F0402BF,
            0x7F0402C0,
            0x7F0402C1,
            0x7F0402C2,
            0x7F0402C3,
            0x7F040375,
            0x7F040376,
            0x7F040377,
            0x7F040378,
            0x7F040379,
            0x7F04037A,
            0x7F04037B,
            0x7F04037C,
            0x7F04037D,
            0x7F04037E,
            0x7F04037F,
            0x7F040380,
            0x7F040381,
            0x7F040382,
            0x7F040383,
            0x7F040384,
            0x7F040385,
            0x7F040386,
            0x7F040387,
            0x7F040388,
            0x7F040389,
            0x7F04038A,
            0x7F04038B,
            0x7F04038C,
            0x7F04038D,
            0x7F04038E,
            0x7F04038F,
            0x7F040390,
            0x7F040391,
            0x7F040392,
            0x7F040393,
            0x7F040394,
            0x7F040395,
            0x7F040396,
            0x7F040397,
            0x7F040398,
            0x7F040399,
            0x7F04039A,
            0x7F04039B,
            0x7F04039C,
            0x7F04039D,
            0x7F04039E,
            0x7F0403A0,
            0x7F0403A1,
            0x7F0403A2,
            0x7F0403A3,
            0x7F0403A4,
            0x7F0403A5,
            0x7F0403A6,
            0x7F0403A7,
            0x7F040486,
            0x7F040487,
            0x7F0404E6,
            0x7F0404ED,
            0x7F0406FB,
            0x7F0406FD};
    public static final int[] ids_s1 = {0x7F04034F,
            0x7F040612};
    /**
     * Has seven entries: 0x010100B3, then six 0x7F04 values. 0x7F04039F and 0x7F0403A8 to
     * 0x7F0403A9 sit right beside the runs that ids_o1 and ids_p1 hold.
     */
    public static final int[] ids_t1 = {0x010100B3,
            0x7F040370,
            0x7F040371,
            0x7F040372,
            0x7F04039F,
            0x7F0403A8,
            0x7F0403A9};
    /**
     * Has nine entries: 0x7F040064, the run 0x7F0401AD to 0x7F0401B2, then 0x7F0401B4 and
     * 0x7F0401B5. The skipped 0x7F0401B3 is in ids_a.
     */
    public static final int[] ids_u1 = {0x7F040064,
            0x7F0401AD,
            0x7F0401AE,
            0x7F0401AF,
            0x7F0401B0,
            0x7F0401B1,
            0x7F0401B2,
            0x7F0401B4,
            0x7F0401B5};
    public static final int[] ids_v1 = {0x7F040062,
            0x7F040063,
            0x7F040088,
            0x7F040121,
            0x7F04021D,
            0x7F0402D4,
            0x7F0405E4,
            0x7F040690};
    /**
     * Holds only 0x7F04023F, a value that also appears in ids_a, ids_k, ids_H, ids_x1, ids_B1,
     * ids_k2, ids_Y3, ids_a4, ids_o4 and ids_K4.
     */
    public static final int[] ids_w1 = {0x7F04023F};
    public static final int[] ids_x1 = {0x7F040118,
            0x7F04023F,
            0x7F040282,
            0x7F040283,
            0x7F0402E0,
            0x7F0405B7,
            0x7F0405BD};
    /**
     * Holds 0x7F04008E and 0x7F04008F. ids_C1 holds 0x7F04008E alone, so its one entry equals
     * position 0 here.
     */
    public static final int[] ids_y1 = {0x7F04008E,
            0x7F04008F};
    /**
     * Has twenty-six entries: 0x0101000E, then twenty-five 0x7F04 values, among them the eleven
     * consecutive values 0x7F040291 to 0x7F04029B. It ends with 0x7F040705.
     */
    public static final int[] ids_B1 = {0x0101000E,
            0x7F040076,
            0x7F040077,
            0x7F04009A,
            0x7F04023F,
            0x7F04024F,
            0x7F040291,
            0x7F040292,
            0x7F040293,
            0x7F040294,
            0x7F040295,
            0x7F040296,
            0x7F040297,
            0x7F040298,
            0x7F040299,
            0x7F04029A,
            0x7F04029B,
            0x7F0402E0,
            0x7F0402EC,
            0x7F040442,
            0x7F0404FA,
            0x7F040558,
            0x7F040592,
            0x7F04059A,
            0x7F0405B7,
            0x7F040705};
    public static final int[] ids_C1 = {0x7F04008E};
    public static final int[] ids_E1 = {0x7F040345,
            0x7F0403B4};
    /**
     * Holds the seven consecutive values 0x7F0402C6 to 0x7F0402CC. The neighbouring values sit
     * elsewhere: 0x7F0402C4 in ids_G1, 0x7F0402C5 in ids_D and ids_e5, and 0x7F0402CD to
     * 0x7F0402CF in ids_G1.
     */
    public static final int[] ids_F1 = {0x7F0402C6,
            0x7F0402C7,
            0x7F0402C8,
            0x7F0402C9,
            0x7F0402CA,
            0x7F0402CB,
            0x7F0402CC};
    /**
     * Has ten entries: five 0x0101 values, then five 0x7F04 values. 0x7F0402CE is also in ids_D
     * and ids_e5.
     */
    public static final int[] ids_G1 = {0x01010532,
            0x01010533,
            0x0101053F,
            0x0101056F,
            0x01010570,
            0x7F0402C4,
            0x7F0402CD,
            0x7F0402CE,
            0x7F0402CF,
            0x7F040702};
    public static final int[] ids_H1 = {0x01010109,
            0x01010200,
            0x7F0402D2};
    /**
     * Has three entries. ids_M1 below is this array without its middle entry, 0x010100D0, so
     * position 1 holds different values in the two arrays.
     */
    public static final int[] ids_L1 = {0x01010003,
            0x010100D0,
            0x010100D1};
    public static final int[] ids_M1 = {0x01010003,
            0x010100D1};
    /**
     * Has twelve entries, all with the 0x0101 high bytes, in ascending order.
     */
    public static final int[] ids_N1 = {0x0101019D,
            0x0101019E,
            0x010101A1,
            0x010101A2,
            0x010101A3,
            0x010101A4,
            0x01010201,
            0x0101020B,
            0x01010510,
            0x01010511,
            0x01010512,
            0x01010513};
    public static final int[] ids_O1 = {0x010101A5,
            0x01010514};
    public static final int[] ids_P1 = {0x7F040059,
            0x7F0400AD,
            0x7F040179,
            0x7F0401AA,
            0x7F0404D5,
            0x7F040559,
            0x7F04055A,
            0x7F04055B,
            0x7F04070F};
    /**
     * Has seven entries, all of which appear, in the same order, in ids_J; ids_Z3 shares
     * 0x7F0404D7 and 0x7F0404DD with it.
     */
    public static final int[] ids_Q1 = {0x7F04040B,
            0x7F04040C,
            0x7F04040D,
            0x7F0404D7,
            0x7F0404D9,
            0x7F0404DA,
            0x7F0404DD};
    /**
     * Has eighteen entries: twelve 0x0101 values, namely 0x0101031F to 0x01010328, 0x010103FA and
     * 0x01010440, then six 0x7F04 values. ids_T6 holds the same 0x0101 values minus the first.
     */
    public static final int[] ids_R1 = {0x0101031F,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103FA,
            0x01010440,
            0x7F0401AC,
            0x7F0402D3,
            0x7F040486,
            0x7F040488,
            0x7F0406FB,
            0x7F0406FD};
    /**
     * Has twenty entries, ten with each pair of high bytes. Compared with ids_R1 it leaves out
     * 0x01010320 and 0x01010321 and adds 0x7F040711 to 0x7F040714 at the end.
     */
    public static final int[] ids_S1 = {0x0101031F,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103FA,
            0x01010440,
            0x7F0401AC,
            0x7F0402D3,
            0x7F040486,
            0x7F040488,
            0x7F0406FB,
            0x7F0406FD,
            0x7F040711,
            0x7F040712,
            0x7F040713,
            0x7F040714};
    public static final int[] ids_T1 = {0x7F0401AC,
            0x7F040218,
            0x7F0402D3,
            0x7F04034D,
            0x7F040488,
            0x7F0404E6,
            0x7F0404E8,
            0x7F0404E9,
            0x7F0404EA,
            0x7F0404EB,
            0x7F0405C8,
            0x7F0406FB};
    /**
     * Has twenty entries. Its first sixteen match the first sixteen of ids_S1; it then holds
     * 0x7F040710 to 0x7F040713 where ids_S1 holds 0x7F040711 to 0x7F040714, so the last four
     * positions differ by one value.
     */
    public static final int[] ids_U1 = {0x0101031F,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103FA,
            0x01010440,
            0x7F0401AC,
            0x7F0402D3,
            0x7F040486,
            0x7F040488,
            0x7F0406FB,
            0x7F0406FD,
            0x7F040710,
            0x7F040711,
            0x7F040712,
            0x7F040713};
    public static final int[] ids_V1 = {0x7F0402D3,
            0x7F040488,
            0x7F040489,
            0x7F04048A,
            0x7F0404CD,
            0x7F0404D0,
            0x7F0404D1,
            0x7F0406FF,
            0x7F040700,
            0x7F040701};
    /**
     * Has sixty-seven entries: nine 0x0101 values, then fifty-eight 0x7F04 values. Its run from
     * 0x7F040375 skips 0x7F040394, a value that ids_f4 holds, before continuing to 0x7F04039E.
     */
    public static final int[] ids_W1 = {0x010100C4,
            0x010100F4,
            0x010100F5,
            0x010100F7,
            0x010100F8,
            0x010100F9,
            0x010100FA,
            0x010103B5,
            0x010103B6,
            0x7F04008B,
            0x7F04008C,
            0x7F04008D,
            0x7F0400D7,
            0x7F040165,
            0x7F040375,
            0x7F040376,
            0x7F040377,
            0x7F040378,
            0x7F040379,
            0x7F04037A,
            0x7F04037B,
            0x7F04037C,
            0x7F04037D,
            0x7F04037E,
            0x7F04037F,
            0x7F040380,
            0x7F040381,
            0x7F040382,
            0x7F040383,
            0x7F040384,
            0x7F040385,
            0x7F040386,
            0x7F040387,
            0x7F040388,
            0x7F040389,
            0x7F04038A,
            0x7F04038B,
            0x7F04038C,
            0x7F04038D,
            0x7F04038E,
            0x7F04038F,
            0x7F040390,
            0x7F040391,
            0x7F040392,
            0x7F040393,
            0x7F040395,
            0x7F040396,
            0x7F040397,
            0x7F040398,
            0x7F040399,
            0x7F04039A,
            0x7F04039B,
            0x7F04039C,
            0x7F04039D,
            0x7F04039E,
            0x7F0403A0,
            0x7F0403A1,
            0x7F0403A2,
            0x7F0403A3,
            0x7F0403A4,
            0x7F0403A5,
            0x7F0403A6,
            0x7F0403A7,
            0x7F040441,
            0x7F040445,
            0x7F04044C,
            0x7F040450};
    public static final int[] ids_X1 = {0x010100AF,
            0x010100C4,
            0x01010126,
            0x01010127,
            0x01010128,
            0x7F0401EF,
            0x7F0401F4,
            0x7F040448,
            0x7F0405B6};
    public static final int[] ids_Y1 = {0x010100B3,
            0x010100F4,
            0x010100F5,
            0x01010181};
    public static final int[] ids_Z1 = {0x7F0402F9,
            0x7F0402FD};
    public static final int[] ids_a2 = {0x010102AC,
            0x010102AD};
    /**
     * Holds the four consecutive values 0x7F04006F to 0x7F040072. Around them: 0x7F04006D is in
     * ids_a and ids_e, 0x7F04006E in ids_F, 0x7F040073 in ids_K4, and 0x7F040074 in ids_a and
     * ids_e.
     */
    public static final int[] ids_b2 = {0x7F04006F,
            0x7F040070,
            0x7F040071,
            0x7F040072};
    public static final int[] ids_c2 = {0x7F040410,
            0x7F040411,
            0x7F040412,
            0x7F040413,
            0x7F040414,
            0x7F040415};
    public static final int[] ids_d2 = {0x01010220,
            0x0101048C,
            0x7F0405C0,
            0x7F0405C1,
            0x7F0405C2,
            0x7F0405C3};
    /**
     * Has twenty-two entries: six 0x0101 values, then sixteen 0x7F04 values. 0x7F040182 here is
     * the value that ids_q4 leaves out of its run, and 0x010101B7 to 0x010101BA also open ids_T2.
     */
    public static final int[] ids_k2 = {0x010100D4,
            0x010101B7,
            0x010101B8,
            0x010101B9,
            0x010101BA,
            0x010101E5,
            0x7F040076,
            0x7F040077,
            0x7F040182,
            0x7F04023F,
            0x7F0402ED,
            0x7F0402EF,
            0x7F0402F0,
            0x7F0402F1,
            0x7F0402F3,
            0x7F0402F4,
            0x7F040558,
            0x7F040592,
            0x7F04059A,
            0x7F040615,
            0x7F040616,
            0x7F0406C2};
    public static final int[] ids_F2 = {0x0101000E,
            0x7F0400DC,
            0x7F040590,
            0x7F0405C7};
    public static final int[] ids_K2 = {0x0101020D,
            0x7F0401B6,
            0x7F0401B7,
            0x7F0401B8,
            0x7F0401B9,
            0x7F0404A4,
            0x7F04050D,
            0x7F04071F,
            0x7F040720,
            0x7F040721};
    /**
     * Has ten entries: the four consecutive values 0x010101B7 to 0x010101BA, then six 0x7F04
     * values.
     */
    public static final int[] ids_T2 = {0x010101B7,
            0x010101B8,
            0x010101B9,
            0x010101BA,
            0x7F040332,
            0x7F04033E,
            0x7F04033F,
            0x7F040346,
            0x7F040347,
            0x7F04034B};
    public static final int[] ids_e3 = {0x010101E5,
            0x7F0400C9,
            0x7F0400DE,
            0x7F0400E0,
            0x7F0400E1,
            0x7F0400E2,
            0x7F0400E3,
            0x7F040558,
            0x7F040592,
            0x7F04059A,
            0x7F04060C,
            0x7F040615,
            0x7F040616};
    /**
     * Has eleven entries. ids_s3 holds 0x7F0400C4 and 0x7F040707, both listed here, and ids_b5
     * holds 0x7F040707 alone.
     */
    public static final int[] ids_f3 = {0x01010107,
            0x7F0400BA,
            0x7F0400BC,
            0x7F0400BE,
            0x7F0400BF,
            0x7F0400C4,
            0x7F0400D6,
            0x7F0400E5,
            0x7F040250,
            0x7F040257,
            0x7F040707};
    public static final int[] ids_q3 = {0x7F04060D,
            0x7F04060E};
    public static final int[] ids_r3 = {0x7F0401F0,
            0x7F0401F2,
            0x7F0401F3,
            0x7F0401F5,
            0x7F04036B};
    public static final int[] ids_s3 = {0x7F0400C4,
            0x7F040707};
    /**
     * Holds only the pair 0x7F040592 and 0x7F04059A, which also appears in ids_J, ids_l0, ids_B1,
     * ids_k2, ids_e3, ids_a4, ids_B4, ids_C4, ids_K4 and ids_u5; ids_X3 holds only the first of
     * the two.
     */
    public static final int[] ids_v3 = {0x7F040592,
            0x7F04059A};
    public static final int[] ids_y3 = {0x7F040694,
            0x7F040695,
            0x7F040696,
            0x7F0406F3,
            0x7F0406F4,
            0x7F0406F5};
    /**
     * ids_z3 and ids_D3 below differ only at position 0, 0x010104B6 against 0x01010034; positions
     * 1 and 2 hold the same values.
     */
    public static final int[] ids_z3 = {0x010104B6,
            0x0101057F,
            0x7F0403B3};
    public static final int[] ids_D3 = {0x01010034,
            0x0101057F,
            0x7F0403B3};
    public static final int[] ids_H3 = {0x7F04010C,
            0x7F04034E};
    public static final int[] ids_I3 = {0x7F0403E7,
            0x7F0403E9,
            0x7F04049C,
            0x7F040622,
            0x7F0406B3};
    /**
     * Has six entries, all 0x0101. ids_P3 below holds five of them but not 0x010101E0, so this
     * array is not a subset of ids_P3.
     */
    public static final int[] ids_O3 = {0x0101000E,
            0x010100D0,
            0x01010194,
            0x010101DE,
            0x010101DF,
            0x010101E0};
    /**
     * Has twenty-three entries: thirteen 0x0101 values, then ten 0x7F04 values. 0x7F04000E,
     * 0x7F040022 and 0x7F040024 here fill gaps left in ids_E, and 0x7F040023 sits in ids_K4.
     */
    public static final int[] ids_P3 = {0x01010002,
            0x0101000E,
            0x010100D0,
            0x01010106,
            0x01010194,
            0x010101DE,
            0x010101DF,
            0x010101E1,
            0x010101E2,
            0x010101E3,
            0x010101E4,
            0x010101E5,
            0x0101026F,
            0x7F04000E,
            0x7F040022,
            0x7F040024,
            0x7F040058,
            0x7F040168,
            0x7F0402F3,
            0x7F0402F4,
            0x7F0404C8,
            0x7F0405B4,
            0x7F0406CB};
    public static final int[] ids_Q3 = {0x010100AE,
            0x0101012C,
            0x0101012D,
            0x0101012E,
            0x0101012F,
            0x01010130,
            0x01010131,
            0x7F0404F9,
            0x7F040618};
    /**
     * Holds the six consecutive values 0x7F040460 to 0x7F040465; the next value, 0x7F040466, is in
     * ids_U3.
     */
    public static final int[] ids_R3 = {0x7F040460,
            0x7F040461,
            0x7F040462,
            0x7F040463,
            0x7F040464,
            0x7F040465};
    public static final int[] ids_S3 = {0x7F04005C,
            0x7F040218,
            0x7F040485,
            0x7F040487,
            0x7F0404E6,
            0x7F0406FB};
    public static final int[] ids_T3 = {0x7F0404CF,
            0x7F0404D2};
    public static final int[] ids_U3 = {0x7F040060,
            0x7F0401AB,
            0x7F04036D,
            0x7F040466,
            0x7F040486,
            0x7F0405B8};
    public static final int[] ids_V3 = {0x7F0401BA,
            0x7F04036E};
    /**
     * Holds the three consecutive values 0x7F040656 to 0x7F040658. 0x7F040655 sits in ids_b4, and
     * ids_d5 ends at 0x7F040654.
     */
    public static final int[] ids_W3 = {0x7F040656,
            0x7F040657,
            0x7F040658};
    public static final int[] ids_X3 = {0x01010155,
            0x01010159,
            0x010101A5,
            0x7F04040A,
            0x7F040592};
    public static final int[] ids_Y3 = {0x7F040076,
            0x7F04023F,
            0x7F040330,
            0x7F040331,
            0x7F040336,
            0x7F040337,
            0x7F04033B,
            0x7F04033C,
            0x7F04033D,
            0x7F040349,
            0x7F04034A,
            0x7F04034B,
            0x7F040369,
            0x7F040449};
    public static final int[] ids_Z3 = {0x7F0402D9,
            0x7F040339,
            0x7F04044B,
            0x7F0404D7,
            0x7F0404DD};
    /**
     * Has thirty-five entries: four 0x0101 values, then thirty-one 0x7F04 values. It shares
     * several entries in the 0x7F040331 to 0x7F04034B span with ids_Y3 and ids_T2.
     */
    public static final int[] ids_a4 = {0x010100B3,
            0x010100D4,
            0x010100DD,
            0x0101011F,
            0x7F04009D,
            0x7F0401F2,
            0x7F0401F3,
            0x7F040224,
            0x7F04023F,
            0x7F0402D9,
            0x7F040331,
            0x7F040333,
            0x7F040335,
            0x7F040336,
            0x7F040337,
            0x7F040338,
            0x7F04033D,
            0x7F04033E,
            0x7F04033F,
            0x7F040340,
            0x7F040341,
            0x7F040342,
            0x7F040343,
            0x7F040344,
            0x7F040348,
            0x7F04034B,
            0x7F04034C,
            0x7F040449,
            0x7F040592,
            0x7F04059A,
            0x7F04061A,
            0x7F04061B,
            0x7F04061C,
            0x7F04061E,
            0x7F0406CC};
    public static final int[] ids_b4 = {0x7F040109,
            0x7F040655};
    public static final int[] ids_c4 = {0x7F040215,
            0x7F040216,
            0x7F040217,
            0x7F0403B2,
            0x7F04043D,
            0x7F040444,
            0x7F04048B,
            0x7F0404A2,
            0x7F0404D3,
            0x7F0406CD,
            0x7F0406CE,
            0x7F0406CF};
    public static final int[] ids_d4 = {0x01010176,
            0x010102C9,
            0x7F0404D4};
    public static final int[] ids_e4 = {0x7F040609};
    /**
     * Has five entries. 0x7F040394 is the value missing from ids_W1's run, and 0x7F04070D is the
     * entry in which ids_o1 differs from ids_r1.
     */
    public static final int[] ids_f4 = {0x010100DC,
            0x0101031F,
            0x7F040394,
            0x7F040486,
            0x7F04070D};
    public static final int[] ids_g4 = {0x7F04042C};
    public static final int[] ids_i4 = {0x7F04044E,
            0x7F040709};
    public static final int[] ids_j4 = {0x7F0404D6,
            0x7F0404DC};
    public static final int[] ids_k4 = {0x010100C4,
            0x010100EB,
            0x010100F1,
            0x7F04029C,
            0x7F04029D,
            0x7F04029E,
            0x7F04029F,
            0x7F0402A0,
            0x7F04036F,
            0x7F040554,
            0x7F0405E3,
            0x7F0405FF};
    public static final int[] ids_l4 = {0x7F040302};
    /**
     * Holds only 0x7F040095, the value that ids_J skips in its 0x7F040090 to 0x7F040099 run.
     */
    public static final int[] ids_m4 = {0x7F040095};
    public static final int[] ids_o4 = {0x01010034,
            0x0101014F,
            0x01010150,
            0x7F0401BB,
            0x7F0401BD,
            0x7F04023F,
            0x7F0402D1,
            0x7F0402E1,
            0x7F04049C,
            0x7F040615,
            0x7F040616,
            0x7F0406B1};
    public static final int[] ids_p4 = {0x01010034,
            0x010100DA,
            0x0101011F,
            0x0101014F,
            0x01010150,
            0x01010220,
            0x01010264,
            0x7F04005A,
            0x7F04005B,
            0x7F040066,
            0x7F04010E,
            0x7F040160,
            0x7F0401BC,
            0x7F0402D6,
            0x7F0402D9,
            0x7F0402E1,
            0x7F0402F5,
            0x7F04036C,
            0x7F040508,
            0x7F040509,
            0x7F040582,
            0x7F040583,
            0x7F040584,
            0x7F040620,
            0x7F04062A,
            0x7F040706,
            0x7F04070E};
    /**
     * Has ten entries: 0x7F04017D to 0x7F040181, then 0x7F040183 to 0x7F040187. The skipped
     * 0x7F040182 sits in ids_k2.
     */
    public static final int[] ids_q4 = {0x7F04017D,
            0x7F04017E,
            0x7F04017F,
            0x7F040180,
            0x7F040181,
            0x7F040183,
            0x7F040184,
            0x7F040185,
            0x7F040186,
            0x7F040187};
    /**
     * Has eleven entries: the seven consecutive values 0x7F04016F to 0x7F040175, then 0x7F040592,
     * 0x7F04059A, 0x7F040615 and 0x7F040616.
     */
    public static final int[] ids_B4 = {0x7F04016F,
            0x7F040170,
            0x7F040171,
            0x7F040172,
            0x7F040173,
            0x7F040174,
            0x7F040175,
            0x7F040592,
            0x7F04059A,
            0x7F040615,
            0x7F040616};
    public static final int[] ids_C4 = {0x0101011F,
            0x01010120,
            0x01010440,
            0x7F040076,
            0x7F040090,
            0x7F04017C,
            0x7F040592,
            0x7F04059A};
    /**
     * Has forty-eight entries: six 0x0101 values, then forty-two 0x7F04 values, among them the
     * twenty-two consecutive values 0x7F0405C9 to 0x7F0405DE. Near its end the values interleave
     * with other arrays: 0x7F0406EF to 0x7F0406F1 and 0x7F0406F6 are here, 0x7F0406F2 and
     * 0x7F0406F7 are in ids_G, and 0x7F0406F3 to 0x7F0406F5 are in ids_y3.
     */
    public static final int[] ids_I4 = {0x0101000E,
            0x01010024,
            0x010100AF,
            0x01010146,
            0x010102DE,
            0x010102DF,
            0x7F0402D7,
            0x7F0402D8,
            0x7F040367,
            0x7F040368,
            0x7F04044F,
            0x7F0405C9,
            0x7F0405CA,
            0x7F0405CB,
            0x7F0405CC,
            0x7F0405CD,
            0x7F0405CE,
            0x7F0405CF,
            0x7F0405D0,
            0x7F0405D1,
            0x7F0405D2,
            0x7F0405D3,
            0x7F0405D4,
            0x7F0405D5,
            0x7F0405D6,
            0x7F0405D7,
            0x7F0405D8,
            0x7F0405D9,
            0x7F0405DA,
            0x7F0405DB,
            0x7F0405DC,
            0x7F0405DD,
            0x7F0405DE,
            0x7F040691,
            0x7F040693,
            0x7F040698,
            0x7F040699,
            0x7F04069A,
            0x7F0406A6,
            0x7F0406A7,
            0x7F0406A8,
            0x7F0406AC,
            0x7F0406AD,
            0x7F0406AE,
            0x7F0406EF,
            0x7F0406F0,
            0x7F0406F1,
            0x7F0406F6};
    public static final int[] ids_J4 = {0x7F0405E0,
            0x7F0405E1,
            0x7F0405E2};
    public static final int[] ids_K4 = {0x0101011F,
            0x7F040023,
            0x7F04005D,
            0x7F040073,
            0x7F040076,
            0x7F040077,
            0x7F04023F,
            0x7F04043E,
            0x7F040592,
            0x7F04059A};
    /**
     * Has twenty-nine entries: seven 0x0101 values, 0x7F0404F4, then the twenty-one consecutive
     * values 0x7F0405E9 to 0x7F0405FD. 0x7F0405E8, just before that run, sits in ids_a5.
     */
    public static final int[] ids_V4 = {0x010100AF,
            0x010100B2,
            0x0101013F,
            0x01010140,
            0x01010176,
            0x0101017B,
            0x01010262,
            0x7F0404F4,
            0x7F0405E9,
            0x7F0405EA,
            0x7F0405EB,
            0x7F0405EC,
            0x7F0405ED,
            0x7F0405EE,
            0x7F0405EF,
            0x7F0405F0,
            0x7F0405F1,
            0x7F0405F2,
            0x7F0405F3,
            0x7F0405F4,
            0x7F0405F5,
            0x7F0405F6,
            0x7F0405F7,
            0x7F0405F8,
            0x7F0405F9,
            0x7F0405FA,
            0x7F0405FB,
            0x7F0405FC,
            0x7F0405FD};
    public static final int[] ids_W4 = {0x010100D0,
            0x7F040166};
    /**
     * Holds the same values in the same order as ids_h, as a separate array object.
     */
    public static final int[] ids_X4 = {0x0101011C,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030C,
            0x0101030D};
    public static final int[] ids_Y4 = {0x01010199};
    public static final int[] ids_Z4 = {0x7F0401BF};
    public static final int[] ids_a5 = {0x01010124,
            0x01010125,
            0x01010142,
            0x7F0405BB,
            0x7F0405E8,
            0x7F040634,
            0x7F040635,
            0x7F040637,
            0x7F04069B,
            0x7F04069C,
            0x7F04069D,
            0x7F0406EE,
            0x7F0406F8,
            0x7F0406F9};
    public static final int[] ids_b5 = {0x7F040707};
    public static final int[] ids_c5 = {0x01010002,
            0x010100F2,
            0x0101014F};
    /**
     * Has twenty-seven entries, all 0x7F04: the twenty-two consecutive values 0x7F040638 to
     * 0x7F04064D, then 0x7F04064F, 0x7F040650, and 0x7F040652 to 0x7F040654. It skips 0x7F04064E
     * and 0x7F040651.
     */
    public static final int[] ids_d5 = {0x7F040638,
            0x7F040639,
            0x7F04063A,
            0x7F04063B,
            0x7F04063C,
            0x7F04063D,
            0x7F04063E,
            0x7F04063F,
            0x7F040640,
            0x7F040641,
            0x7F040642,
            0x7F040643,
            0x7F040644,
            0x7F040645,
            0x7F040646,
            0x7F040647,
            0x7F040648,
            0x7F040649,
            0x7F04064A,
            0x7F04064B,
            0x7F04064C,
            0x7F04064D,
            0x7F04064F,
            0x7F040650,
            0x7F040652,
            0x7F040653,
            0x7F040654};
    /**
     * Has twenty-two entries: seventeen 0x0101 values, then five 0x7F04 values. The first four of
     * those five match the last four of ids_D, and 0x7F040703 is the last entry.
     */
    public static final int[] ids_e5 = {0x01010095,
            0x01010096,
            0x01010097,
            0x01010098,
            0x01010099,
            0x0101009A,
            0x0101009B,
            0x01010161,
            0x01010162,
            0x01010163,
            0x01010164,
            0x0101038C,
            0x010103AC,
            0x0101045D,
            0x010104B6,
            0x010104B7,
            0x01010585,
            0x7F0402C5,
            0x7F0402CE,
            0x7F04065A,
            0x7F04068C,
            0x7F040703};
    public static final int[] ids_s5 = {0x7F040687};
    /**
     * Has seventy-two entries, so valid positions run from 0 to 71: seven 0x0101 values, then
     * sixty-five 0x7F04 values, in ascending order.
     */
    public static final int[] ids_u5 = {0x0101000E,
            0x0101009A,
            0x0101011F,
            0x0101013F,
            0x01010150,
            0x01010157,
            0x0101015A,
            0x7F0400A2,
            0x7F0400A3,
            0x7F0400A4,
            0x7F0400A5,
            0x7F0400A6,
            0x7F0400A7,
            0x7F0400A8,
            0x7F0400A9,
            0x7F0400AA,
            0x7F0400AB,
            0x7F0400AC,
            0x7F040188,
            0x7F040189,
            0x7F04018A,
            0x7F04018B,
            0x7F04018C,
            0x7F04018D,
            0x7F040245,
            0x7F040246,
            0x7F040247,
            0x7F040248,
            0x7F040249,
            0x7F04024A,
            0x7F04024B,
            0x7F04024C,
            0x7F040251,
            0x7F040252,
            0x7F040253,
            0x7F040254,
            0x7F040255,
            0x7F040256,
            0x7F040258,
            0x7F040259,
            0x7F040279,
            0x7F0402DB,
            0x7F0402DC,
            0x7F0402DD,
            0x7F0402DE,
            0x7F0402E4,
            0x7F0402E5,
            0x7F0402E6,
            0x7F0402E7,
            0x7F0404E1,
            0x7F0404E2,
            0x7F0404E3,
            0x7F0404E4,
            0x7F0404E5,
            0x7F0404EE,
            0x7F0404EF,
            0x7F0404F0,
            0x7F0404F6,
            0x7F0404F7,
            0x7F0404F8,
            0x7F040592,
            0x7F04059A,
            0x7F040602,
            0x7F040603,
            0x7F040604,
            0x7F040605,
            0x7F040606,
            0x7F040607,
            0x7F040608,
            0x7F040627,
            0x7F040628,
            0x7F040629};
    public static final int[] ids_N6 = {0x01010034,
            0x7F04024D,
            0x7F04024E};
    /**
     * Has thirty entries: two 0x0101 values, then twenty-eight 0x7F04 values. It shares 0x7F040169
     * to 0x7F04016E, 0x7F0403E6, 0x7F0404F4, 0x7F040621 and 0x7F0406B2 with ids_a.
     */
    public static final int[] ids_R6 = {0x010100AF,
            0x01010140,
            0x7F0400BB,
            0x7F040116,
            0x7F040117,
            0x7F040169,
            0x7F04016A,
            0x7F04016B,
            0x7F04016C,
            0x7F04016D,
            0x7F04016E,
            0x7F0403E6,
            0x7F0403E8,
            0x7F04043F,
            0x7F040449,
            0x7F04049A,
            0x7F04049B,
            0x7F0404F4,
            0x7F040621,
            0x7F040624,
            0x7F040625,
            0x7F0406B2,
            0x7F0406B7,
            0x7F0406B8,
            0x7F0406B9,
            0x7F0406BA,
            0x7F0406BB,
            0x7F0406BC,
            0x7F0406BE,
            0x7F0406BF};
    public static final int[] ids_S6 = {0x01010034,
            0x01010098,
            0x010100D5,
            0x010100F6,
            0x0101013F,
            0x01010140,
            0x0101014F,
            0x7F040076};
    /**
     * Has eleven entries, all 0x0101: 0x01010320 to 0x01010328, 0x010103FA and 0x01010440, the
     * same as the 0x0101 part of ids_R1 without 0x0101031F.
     */
    public static final int[] ids_T6 = {0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103FA,
            0x01010440};
    public static final int[] ids_U6 = {0x010100D0,
            0x7F04006C,
            0x7F040163,
            0x7F040164,
            0x7F04023A,
            0x7F04036E,
            0x7F040483,
            0x7F0404E6,
            0x7F040600,
            0x7F0406FA,
            0x7F0406FC};
    /**
     * Has five entries: 0x7F040166, which is also the last entry of ids_W4, then the four
     * consecutive values 0x7F04054F to 0x7F040552.
     */
    public static final int[] ids_V6 = {0x7F040166,
            0x7F04054F,
            0x7F040550,
            0x7F040551,
            0x7F040552};
    /**
     * Has thirty-one entries: twenty-eight 0x0101 values, starting at 0x01010000, then three
     * 0x7F04 values.
     */
    public static final int[] ids_W6 = {0x01010000,
            0x01010063,
            0x0101007F,
            0x010100D4,
            0x010100D5,
            0x010100D6,
            0x010100D7,
            0x010100D8,
            0x010100D9,
            0x010100DA,
            0x010100DC,
            0x010100E0,
            0x01010119,
            0x0101013F,
            0x01010140,
            0x01010215,
            0x010102A8,
            0x010102A9,
            0x010102AA,
            0x010103A5,
            0x010103B0,
            0x010103B1,
            0x010103B2,
            0x010103B3,
            0x010103B4,
            0x01010440,
            0x0101046B,
            0x0101046C,
            0x7F0404D8,
            0x7F0404DB,
            0x7F04068F};
    public static final int[] ids_X6 = {0x010100D4,
            0x7F040076,
            0x7F040077};
    public static final int[] ids_Y6 = {0x010100C4};
    /**
     * Has three entries, all 0x0101. 0x010100F2 also opens ids_g and appears in ids_c5; 0x010100D0
     * appears in ids_i and in many of the larger arrays.
     */
    public static final int[] ids_Z6 = {0x010100D0,
            0x010100F2,
            0x010100F3};
}
