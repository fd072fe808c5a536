/*
 * Computes SHA-256 from input that arrives as 32-bit words through processWord and as a total bit
 * length through processLength. Sixteen collected words trigger processBlock, which expands the
 * schedule, runs 64 compression rounds and adds the result into the eight hash fields. doFinal
 * calls the inherited finish, writes the 32-byte digest big-endian and resets, so the object can
 * hash another message.
 */
package unnamed;

/**
 * Реализация SHA-256
 */
public final class Sha256Digest extends BaseDigest
{

    /**
     * The eight chaining values. reset sets them to the SHA-256 initial values, and each processed
     * block adds into them.
     */
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private int hashF;
    private int hashG;
    private int hashH;
    /**
     * Message schedule: entries 0-15 hold the current block's words, and processBlock derives
     * entries 16-63.
     */
    private int[] schedule = new int[64];
    /**
     * Index of the next free word in schedule, from 0 to 15. Reaching 16 processes the block and
     * sets it back to 0.
     */
    private int bufferPos;
    /**
     * The 64 SHA-256 round constants, used in order, one per round.
     */
    private static int[] roundConstants = {
        1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388,
        -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692,
        1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205,
        773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496,
        -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218,
        1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};

    public Sha256Digest()
    {
        // Starts from the initial hash values with an all-zero schedule.
        this.reset();
    }

    public final String getAlgorithm()
    {
        return "SHA-256";
    }

    public final int getDigestLength()
    {
        return 32;
    }

    protected final void processWord(byte[] in, int offset)
    {
        // Masks stop the lower three bytes from sign-extending. The first byte needs no mask
        // because its extra bits shift out. For example, bytes 0x61 0x62 0x63 0x80 give
        // 0x61626380.
        this.schedule[this.bufferPos] = in[offset] << 24 | (in[++offset] & 255) << 16 | (in[++offset] & 255) << 8 | in[++offset] & 255;
        if(++this.bufferPos == 16)
        {
            this.processBlock();
        }
    }

    protected final void processLength(long bitLength)
    {
        // The length needs words 14 and 15. When fifteen words are already filled, that block is
        // processed first and the length goes into the next block, which is zeroed.
        if(this.bufferPos > 14)
        {
            this.processBlock();
        }

        // High and low halves of the 64-bit bit count. For example, 24 bits gives 0 and 24.
        this.schedule[14] = (int)(bitLength >>> 32);
        this.schedule[15] = (int)bitLength;
    }

    public final int doFinal(byte[] out, int offset)
    {
        this.finish();
        // Each hash word is written most significant byte first: A at offset, up to H at
        // offset+28.
        BigEndian.writeInt(this.hashA, out, offset);
        BigEndian.writeInt(this.hashB, out, offset + 4);
        BigEndian.writeInt(this.hashC, out, offset + 8);
        BigEndian.writeInt(this.hashD, out, offset + 12);
        BigEndian.writeInt(this.hashE, out, offset + 16);
        BigEndian.writeInt(this.hashF, out, offset + 20);
        BigEndian.writeInt(this.hashG, out, offset + 24);
        BigEndian.writeInt(this.hashH, out, offset + 28);
        this.reset();
        return 32;
    }

    public final void reset()
    {
        super.reset();
        this.hashA = 1779033703;
        this.hashB = -1150833019;
        this.hashC = 1013904242;
        this.hashD = -1521486534;
        this.hashE = 1359893119;
        this.hashF = -1694144372;
        this.hashG = 528734635;
        this.hashH = 1541459225;
        this.bufferPos = 0;

        // Unfilled words must be zero when processLength and processBlock use a partial block.
        for(int i = 0; i != this.schedule.length; ++i)
        {
            this.schedule[i] = 0;
        }

    }

    protected final void processBlock()
    {
        // Расширение расписания сообщения до 64 слов
        for(int t = 16; t <= 63; ++t)
        {
            // Each new word is sigma1 of the word two back, plus the word seven back, plus sigma0
            // of the word fifteen back, plus the word sixteen back. All sums wrap modulo 2^32, as
            // Java int addition does.
            int x = this.schedule[t - 2];
            int y = this.schedule[t - 15];
            this.schedule[t] = ((x >>> 17 | x << 15) ^ (x >>> 19 | x << 13) ^ x >>> 10) + this.schedule[t - 7]
                    + ((y >>> 7 | y << 25) ^ (y >>> 18 | y << 14) ^ y >>> 3) + this.schedule[t - 16];
        }

        // Working copies start from the chaining values and are added back after all 64 rounds.
        int a = this.hashA;
        int b = this.hashB;
        int c = this.hashC;
        int d = this.hashD;
        int e = this.hashE;
        int f = this.hashF;
        int g = this.hashG;
        int h = this.hashH;
        int k = 0;

        // 64 раунда, по восемь за проход
        for(int round = 0; round < 8; ++round)
        {
            // Each pass runs eight rounds without shifting registers. Instead, the roles of a to h
            // rotate: each round writes its two new values into the variables next in line. After
            // eight rounds every name holds its usual role again, while k runs from 0 to 63 across
            // the passes.
            int t1 = h + (bigSigma1(e) + ch(e, f, g) + roundConstants[k] + this.schedule[k]);
            // In the usual notation, d1 is the new e and h1 the new a produced by this round.
            int d1 = d + t1;
            int h1 = t1 + (bigSigma0(a) + maj(a, b, c));
            ++k;
            int t2 = g + (bigSigma1(d1) + ch(d1, e, f) + roundConstants[k] + this.schedule[k]);
            int c1 = c + t2;
            int g1 = t2 + (bigSigma0(h1) + maj(h1, a, b));
            ++k;
            int t3 = f + (bigSigma1(c1) + ch(c1, d1, e) + roundConstants[k] + this.schedule[k]);
            int b1 = b + t3;
            int f1 = t3 + (bigSigma0(g1) + maj(g1, h1, a));
            ++k;
            int t4 = e + (bigSigma1(b1) + ch(b1, c1, d1) + roundConstants[k] + this.schedule[k]);
            int a1 = a + t4;
            int e1 = t4 + (bigSigma0(f1) + maj(f1, g1, h1));
            ++k;
            int t5 = d1 + (bigSigma1(a1) + ch(a1, b1, c1) + roundConstants[k] + this.schedule[k]);
            h = h1 + t5;
            d = t5 + (bigSigma0(e1) + maj(e1, f1, g1));
            ++k;
            int t6 = c1 + (bigSigma1(h) + ch(h, a1, b1) + roundConstants[k] + this.schedule[k]);
            g = g1 + t6;
            c = t6 + (bigSigma0(d) + maj(d, e1, f1));
            ++k;
            int t7 = b1 + (bigSigma1(g) + ch(g, h, a1) + roundConstants[k] + this.schedule[k]);
            f = f1 + t7;
            b = t7 + (bigSigma0(c) + maj(c, d, e1));
            ++k;
            int t8 = a1 + (bigSigma1(f) + ch(f, g, h) + roundConstants[k] + this.schedule[k]);
            e = e1 + t8;
            a = t8 + (bigSigma0(b) + maj(b, c, d));
            ++k;
        }

        // Feed-forward: the block's result is added into the chaining values modulo 2^32.
        this.hashA += a;
        this.hashB += b;
        this.hashC += c;
        this.hashD += d;
        this.hashE += e;
        this.hashF += f;
        this.hashG += g;
        this.hashH += h;
        this.bufferPos = 0;

        // Only words 0-15 need clearing, because the next expansion rewrites words 16-63 in full.
        for(int i = 0; i < 16; ++i)
        {
            this.schedule[i] = 0;
        }

    }

    /**
     * Choose: each bit comes from y where x is 1, and from z where x is 0.
     */
    private static int ch(int x, int y, int z)
    {
        return x & y ^ ~x & z;
    }

    /**
     * Majority: each bit takes the value held by at least two of x, y and z.
     */
    private static int maj(int x, int y, int z)
    {
        return x & y ^ x & z ^ y & z;
    }

    /**
     * Right rotations by 2, 13 and 22, each built from an unsigned right shift ORed with a left
     * shift.
     */
    private static int bigSigma0(int x)
    {
        return (x >>> 2 | x << 30) ^ (x >>> 13 | x << 19) ^ (x >>> 22 | x << 10);
    }

    /**
     * Right rotations by 6, 11 and 25, built the same way.
     */
    private static int bigSigma1(int x)
    {
        return (x >>> 6 | x << 26) ^ (x >>> 11 | x << 21) ^ (x >>> 25 | x << 7);
    }
}
