/*
 * Static bit tests on 16-bit codes. The getters mask out nibbles or the top twelve bits in place,
 * without shifting, and the predicates compare those pieces with fixed values.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

public class PacketBits {
	/**
	 * 61440 is 0xF000. The short cast turns 0xF123 into -4096, so only a top nibble of 1 matches
	 * 4096.
	 */
	public static int getTopNibble( short value )
	{
		return ( (short)( value & 61440 ));
	}
	public static int getTopTwelveBits( short value )
	{
		return ((short)( value & 65520 ));
	}

	public static int getSecondNibble( short value )
	{
		return ( (short)( value & 3840 ));
	}
	public static int getLowNibble( short value )
	{
		return ( (short)( value & 15 ));
	}

	public static int getLowDigit( short value )
	{
		return ((short)( value & 15 ));
	}

	/**
	 * Reads the low byte as two decimal digits: 0x25 is 37, and 37/16*10 + 37%16 = 25.
	 */
	public static int fromBcd( short value )
	{
		return ( (value & 255)/16*10 + (value & 255)%16 );
	}
	public static boolean isPlainPacket( short value )
	{
		// Zero also counts as plain; otherwise special codes, with a low nibble of 0 or 14, are
		// excluded.
		return ( (getTopNibble(value) == 4096)&&(getSecondNibble(value) != 0)&&(!isSpecialPacket(value)) )||( value == 0 );
	}
	public static boolean isSpecialPacket( short value )
	{
		return ( (getTopNibble(value) == 4096)&&(getSecondNibble(value) != 0)&&( getLowNibble(value)==0||getLowNibble(value)==14 ) );
	}
	public static boolean isMarkPacket( short value )
	{
		return ( (getTopTwelveBits(value) == 17664)&&( getLowNibble(value) == 1 ) );
	}
	public static boolean sameTopNibble( short value1,short value2 )
	{
		return ( (getTopNibble( value1 ) == getTopNibble(value2)) );
	}
	public static boolean isNineType( short value )
	{
		return ( (getTopNibble(value) == 4096)&&( getLowNibble(value) == 9 ) );

	}
	public static boolean isSpecialCode( short value )
	{
		return ( (getTopTwelveBits(value) == 17920) );
	}

}
