/*
 * Adds a value computed from a sample index to a big-endian float read from bytes 3 to 6 of a byte
 * array. The constructor does all the work, and getValue returns the stored sum.
 */
package com.fendebex.bluetooth.gatt.utils;

public class CorrectedTimestamp {
    private float value;

    public CorrectedTimestamp(byte[] value, float index, float samp_rate, int multiplier) {
        correctTheTimestampAndSaveToMemory(value, index, samp_rate, multiplier);
    }

    private void correctTheTimestampAndSaveToMemory(byte[] value, float index, float samp_rate, int multiplier) {
        float filterCompensation = 5.3F;
        // Example: index 4.7, samp_rate 6000 and multiplier 1 give (4.7 + 5.3) * 6000 / 60000 =
        // 1.0. A multiplier of 0 divides by zero and yields an infinite or NaN float.
        float calcTimestamp = (index + filterCompensation) * samp_rate / (multiplier * 60000.0F);

        // The array needs at least seven bytes, or indexing throws ArrayIndexOutOfBoundsException.
        byte byte_w3 = value[3];
        byte byte_w4 = value[4];
        byte byte_w5 = value[5];
        byte byte_w6 = value[6];

        float secondPart = 0;
        int l_w5 = byte_w5 & 0xff;
        int l_w6 = byte_w6 & 0xff;

        // Bytes 3..6 hold a big-endian IEEE 754 single-precision float: sign, 8-bit exponent, 23-bit mantissa
        int Mantisa = l_w6 | l_w5 << 8 | ((byte_w4 & 0x007f) << 16);
        byte b43_int1 = (byte) (byte_w3 & 0x007f);
        byte b42_int1 = (byte) ((byte_w4 >> 7) & 0x01);
        int exp2 = ((b43_int1 << 1) | b42_int1) & 0xFF;
        int exp = exp2 - 127;
        int sign = (byte_w3 & 0xFF) >> 7;

        int q = 23;
        // Mantissa bit 22 adds 1/2, bit 21 adds 1/4, and so on. The 1 added after the loop is the
        // implicit leading bit, so a mantissa of 0x400000 yields 1.5.
        for (int i = 0; i < 23; i++) {
            if (((Mantisa >> ((q - 1) - i)) & 0x01) == 1.0) {
                secondPart += Math.pow(2, -(i + 1));
            }
        }
        secondPart += 1.0f;

        float ret = (float) (Math.pow(-1.0, sign) * secondPart * (Math.pow(2, exp)));
        float firstPart = calcTimestamp;
        float secondpart = ret;
        this.value = firstPart + secondpart;
    }

    public float getValue() {
        return value;
    }
}
