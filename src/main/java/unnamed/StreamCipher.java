/*
 * Decrypts data with a three-word key state held in static fields, so every caller shares one
 * state. setPassword resets the state and mixes in the password. decrypt must then see the bytes
 * in stream order, since each decrypted byte updates the keys for the next.
 */
package unnamed;

/**
 * Stream cipher used in PKWARE zip files.
 */
public final class StreamCipher {
	private static long[] state = {0x12345678, 0x23456789, 0x34567890};

	private static void updateKeys (short value) {
		state[0] = Checksum.update (state[0], value);
		state[1] += (state[0] & 0xFF);
		state[1] = state[1] * 134775813L+1;
		state[2] = Checksum.update (state[2], (byte) (state[1] >> 24));
	}

	public static void setPassword (String password) {
		state[0] = 0x12345678;
		state[1] = 0x23456789;
		state[2] = 0x34567890;
		for (int i = 0; i < password.length (); i++) {
			updateKeys ((byte) password.charAt (i));
		}
	}
	
	public static byte[] decrypt ( byte[] buffer, int length ){
		byte[] result = new byte[length];
		for ( int i = 0; i < length; i ++ ) {
			// The keystream byte comes from the low 16 bits of state[2] with bit 1 forced on.
			int temp = (int) ( (state[2] & 0xFFFF) | 2 );
			result[i] = (byte) ( buffer[i] ^ ( (short) ( ( temp * ( temp ^ 1 ) ) >> 8) ) );
			// Keys are updated with the plain byte as an unsigned value from 0 to 255; e.g. -1 is
			// passed as 255.
			if ( result[i] < 0 ) {
				updateKeys ( (short) ( result[i] + 256 ) );
				result[i] = (byte) ((short)result[i] + 256);
			} else
				updateKeys (result[i]);
		}
		return result;
	}
	
	
}
