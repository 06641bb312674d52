/*
 * RC4 keystream generator: the constructor runs the key schedule over the seed bytes, and nextInt
 * packs four successive keystream bytes into one int, first byte lowest.
 */
package com.fenvonix.Master;

public final class Rc4Random {
    public int[] sbox = new int[256];
    public int i = 0;
    public int j = 0;

    public Rc4Random(byte[] seed) {
        for (int n = 0; n < 256; n++) {
            sbox[n] = n;
        }
        int key = 0;
        for (int counter = 0; counter < 256; counter++) {
            // The seed repeats cyclically over the 256 steps; an empty seed makes the modulo throw
            // ArithmeticException.
            key = (key + sbox[counter] + seed[counter % seed.length]) & 0xff;
            swap(counter, key);
        }
    }

    private void swap(int idx1, int idx2) {
        int temp = sbox[idx1];
        sbox[idx1] = sbox[idx2];
        sbox[idx2] = temp;
    }

    private int nextByte() {
        i = (i + 1) & 0xff;
        j = (j + sbox[i]) & 0xff;
        swap(i, j);
        return sbox[(sbox[i] + sbox[j]) & 0xff];
    }

    public final int nextInt() {
        int first = nextByte();
        int second = nextByte() << 8;
        int third = nextByte() << 16;
        int fourth = nextByte() << 24;
        // The fourth byte fills the top eight bits, so results span the whole int range, negatives
        // included.
        return first + second + third + fourth;
    }
}
