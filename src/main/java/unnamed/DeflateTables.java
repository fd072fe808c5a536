package unnamed;

/**
 * Huffman tables from DEFLATE format specification.
 */
final class DeflateTables {

    /**
     * Extra bits for length codes 257 to 285. The last code has none because it stands for exactly
     * 258.
     */
    final static int[] lengthExtraBits = {
        0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4,
        5, 5, 5, 5, 0
    };

    final static int[] lengthBase = new int[ 29 ];
    static {
        lengthBase[0] = 3;
        int code = 3;

        for ( int i=1; i < 28; i++ )
            {
                // Each base is the previous base plus the number of values the previous code
                // covers. For example, bases 3 to 10 take no extra bits, so [8] = 11, and [8]
                // takes 1 bit, so [9] = 13.
                code += 1 << lengthExtraBits[ i-1 ];
                lengthBase[i] = code;
            }
        // Set directly because the running sum would give 227 + 32 = 259.
        lengthBase[28] = 258;
    }

    final static int[] distanceBase = new int[ 30 ];
    final static int[] distanceExtraBits = {
        0, 0, 0,  0,  1,  1,  2,  2,
        3, 3, 4,  4,  5,  5,  6,  6,
        7, 7, 8,  8,  9,  9, 10, 10,
        11,11,12, 12, 13, 13
    };

    static {
        distanceBase[0] = 1;
        int code = 1;

        for ( int i=1; i < 30; i++){
            // Same running sum for distances, e.g. [4] = 5 with 1 extra bit, so [5] = 7.
            code += 1 << distanceExtraBits[ i-1 ];
            distanceBase[i] = code;
        }
    }

    /* permutation in which code length codes receive */
    /* in a dynamic huffman header                    */
    final static int[] codeLengthOrder = {
        16,17,18, 0, 8, 7, 9, 6,
        10, 5,11, 4,12, 3,13, 2,
        14, 1,15
    };


    /**
     * Generate codes from huffman code length table as
     * specified in RFC 1951 section 3.2.2
     *
     * @param lengths    array of code lengths
     * @param maxCodes   largest allowed code length
     * @return Array of bit-reversed codes, up to the last code with a non-zero
     * length, or null if the lengths are invalid.
     */
    static int[] buildCanonicalCodes ( int lengths[], int maxCodes ){
        final int codeCount = lengths.length;
        int realCodeCount = 0;

        /* The algorithm to determine physical codes from code lengths is taken from RFC 1951 */
        /* first, find the number of codes of each length                                     */
        int[] blCount = new int[ maxCodes + 1 ];
        // Any length outside 0..maxCodes rejects the whole table. realCodeCount ends one past the
        // last non-zero length, so trailing unused symbols are dropped from the result.
        for ( int i=0; i < codeCount; i++) {

            final int length = lengths[i];
            if ( length < 0  ||  length > maxCodes ) {
                return null;
            }

            if ( length > 0 ){
                realCodeCount = i+1;
                blCount[ length ]++;
            }
        }

        /* Next, find the numerical value of the smallest code for each code length. */
        int code = 0;
        int[] nextCode = new int[ maxCodes + 1 ];
        for ( int  bits=1;  bits <= maxCodes;  bits++ ) {
            // The smallest code of each length is (previous smallest + count of previous length)
            // << 1. blCount[0] is never incremented, so zero lengths take no codes. For example,
            // lengths {2,1,3,3} give nextCode[1]=0, [2]=2, [3]=6.
            code = (code + blCount [ bits-1 ]) << 1;
            nextCode [ bits ] = code;
        }

        /* Finally, assign the codes. */
        int[] codes = new int[ realCodeCount ];
        for ( int  n=0;  n < realCodeCount;  n++ ) {
            final int length = lengths [ n ];
            // Symbols of length 0 keep code 0 in the result.
            if ( length != 0 ) {

                code = nextCode [ length ];

                /* good codes should never exceed bit length */
                if ( code >= (1 << length) ){
                    return null;
                }

                /* reverse bits of code because the huffman codes are packed into the stream by bit */
                int bits = code;
                int revCode = 0;
                // Reverses the low length bits, e.g. code 110 of length 3 becomes 011 = 3.
                for ( int i=length;  i-- > 0;  bits >>>= 1 ) {
                    revCode <<= 1;
                    if ( (bits & 1) != 0 )  revCode++;
                }
                codes [ n ] = revCode;
                nextCode [ length ] = code+1;
            }
        }

        return codes;
    }

}
