/*
 * Turns scaled integer values into short display strings. getMaxValue and resolveScale use bits of
 * a field code to choose the reference value and the divisor that formatValue takes. In
 * formatValue, the leading character marks the value as above, equal to or below that reference,
 * and digits picks the decimals. Flag bits suppress the sign, add a percent suffix or pick the
 * text shown for zero. formatRounded applies the same half-up rounding to a plain double.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;

public class NumberFormatter {
	private static String s= " -";
	/**
	 * Returns 10000 only for a non-mark packet code whose top nibble is 0x8000; every other code
	 * gets 1000.
	 */
	public static short getMaxValue(short fCode)throws NullPointerException 
	{ 
		if(!PacketBits.isMarkPacket(fCode)  && PacketBits.getTopNibble(fCode) == (short)0x8000)return 10000; 
		else
		{
			return  1000;
		} 
		
	}
	public static int resolveScale(short fCode, int scale)
	{
		// A positive scale is returned unchanged; only 0 or below is replaced by a default of 1 or
		// 100.
		if( scale <= 0 )
		{
			if( PacketBits.getTopNibble(fCode) == 0x4000 || PacketBits.getTopNibble(fCode) == 0x5000 || PacketBits.getTopNibble(fCode) == (short)0x8000 )
				scale = 1;
			else if( (PacketBits.getTopNibble(fCode) == 0x1000 && PacketBits.getLowNibble(fCode) == 3) || PacketBits.isSpecialPacket(fCode) )
				scale = 1;
			else
				scale = 100;
		};
		return scale;
	}

	public static int resolveScaleOf(final FixedString2 thisObj, int scale) 
	{
		// A null entry, a code whose top twelve bits are 0x1100 with low digit 0xA, or a code with
		// top nibble 0x2000 forces scale 1, whatever scale was passed.
		if( thisObj == null ||
			((PacketBits.getTopTwelveBits(thisObj.code) == 0x1100) && 
			 PacketBits.getLowDigit(thisObj.code) == 0xA) ||
			(PacketBits.getTopNibble(thisObj.code) == 0x2000) )
			return 1;
		return resolveScale(thisObj.code,scale);
	}

	/**
	 * Divides value by scale and formats the result; a zero value or a scale of 0 or below skips
	 * the division and gets placeholder text. Example: value 12345, maxValue 1000, scale 100,
	 * digits 2 and flag 0 give "+123.45", since 12345 exceeds maxValue.
	 */
	static public String formatValue(long value,int maxValue, int scale, int digits, int flag) throws NullPointerException 
	{
		String ret=null;
		String compare;
		
		if(  value!= 0 && scale > 0)
		{
			// The sign character compares value against maxValue, not against zero; flag bit 1
			// blanks the plus and bit 2 blanks the minus.
			if(value >maxValue)
			{
				if((flag & 1) !=0 )compare= " "; 
				else
					compare= "+";
			}
			else if(value==maxValue) compare= " ";
		
			else
			{
				
				if((flag & 2) !=0 ) compare= " ";
				else
					compare= "-";
			}
			// Only the magnitude is printed after the sign character.
			if(value<0) value=-value;
	
			// A negative digits zero-pads the whole part to that width: value 500, scale 100 and
			// digits -3 give "-005", because 500 is below maxValue 1000. Digits 0 truncates rather
			// than rounds.
			if(digits < 0) 
				ret=compare + String.format( String.format("%%0%dd",-digits),(int)(value / scale));
			else if( digits == 0)  ret= compare+String.valueOf((int)(value / scale));
			else if( digits == 1 ) {ret=compare+ String.valueOf((double)value/scale + .05);
		
			int index = ret.indexOf(".");
			if( index < 0 )
			{
				ret= ret+".0"; // format to N.0
			}
			else
			{
				ret=ret+"0";
				ret=ret.substring(0,index+2);
			}
				
			}
			else if( digits == 2 ) { ret=compare+ String.valueOf((double)value/scale + .005);
			int index = ret.indexOf(".");
			if( index < 0 )
			{
				ret= ret+".00"; // format to N.00
			}
			else
			{
				ret=ret+"00";
				ret=ret.substring(0,index+3);
			}
				}
			else if( digits == 3 ) {ret=compare+ String.valueOf((double)value/scale + .0005);
			int index = ret.indexOf(".");
			if( index < 0 )
			{
				ret= ret+".000"; // format to N.000
			}
			else
			{
				ret=ret+"000";
				ret=ret.substring(0,index+4);
			}
				}
			else if( digits == 4 ) {ret=compare+ String.valueOf((double)value/scale + .00005);
			int index = ret.indexOf(".");
			if( index < 0 )
			{
				ret= ret+".0000"; // format to N.0000
			}
			else
			{
				ret=ret+"0000";
				ret=ret.substring(0,index+5);
			}
				}
			else {ret=compare+ String.valueOf((double)value/scale + .5);int index = ret.indexOf(".");
			if( index >= 0 )
			{
				ret=ret.substring(0,index);
			}
		}

		if( (flag & 4) !=0) ret=ret+"%";
		
	}
	else if( (flag&8) !=0 ) ret=" ";
	else if( (flag & 0x1f0) !=0)
	{
		// For a zero value or a scale of 0 or below: flag 8 shows a blank. If all of bits 0x10 to
		// 0x100 are set, the zero text takes its decimals from digits; otherwise the lowest set
		// bit picks 0 to 4 decimals. If none of these bits is set, the " -" placeholder is used.
		if( (flag&0x1f0) == 0x1f0 )
		{
			if( digits == 0 )
				ret= " 0";
			else if( digits == 1 )
				ret= " 0.0";
			else if( digits == 2 )
				ret= " 0.00";
			else if( digits == 3 )
				ret= " 0.000";
			else if( digits == 4 )
				ret= " 0.0000";
			else
				ret= "  ";
		}
		else if( ( flag&0x10 ) != 0)
			ret= " 0";
		else if( (flag & 0x20) !=0 )
			ret= " 0.0";
		else if( ( flag&0x40) != 0)
			ret= " 0.00";
		else if( ( flag&0x80 )!=0)
			ret= " 0.000";
		else if( ( flag&0x100) !=0)
			ret= " 0.0000";
		else
			ret= "  ";
	}
	else
		ret= s;
		// Text over 8 characters is cut to 8 only if the cut still holds digits decimals, so
		// "+12345.678" with digits 3 keeps its full length. If the cut has no dot, indexOf gives
		// -1 and the whole cut's length is compared.
		if( ret.length() > 8 ) {
		// keep the cut text only if it still holds the requested decimals
		String cut=ret.substring(0, 8);
		if( cut.substring(cut.indexOf(".")+1).length() >= digits )
				ret= cut;
		}
		else if( ret.length() <= 0 )
			ret= s;

		return ret;
	}

	/**
	 * Same rounding as formatValue but with no plus sign or scale (a negative value keeps its
	 * minus); digits other than 1 to 4 round to a whole number.
	 */
	static public String formatRounded(double value, int digits)
	{
		// The sign is kept apart and rounding runs on the magnitude, so -1.5 with digits 0 gives
		// "-2".
		String ret=(value < 0) ? "-" : "";
		value=Math.abs(value);
		int index;
		// index is found after the sign is prepended, so the cut position counts the minus
		// character.
		if( digits == 1 ) {ret=ret+ String.valueOf(value + .05);index = ret.indexOf(".");
		if( index < 0 )
		{
		ret= ret+".0"; // format to N.0
		}
		else
		{
			ret=ret+"0";
			ret=ret.substring(0,index+2);
		}}
		else if( digits ==2 ) {ret=ret+ String.valueOf(value + .005);index = ret.indexOf(".");
		if( index < 0 )
		{
		ret = ret +".00"; // format to N.00
		}
		else
		{
			ret=ret+"00";
			ret=ret.substring(0,index+3);
		}}
		else if( digits == 3 ) {ret=ret+ String.valueOf(value + .0005);index = ret.indexOf(".");
		if( index < 0 )
		{
		ret=ret +".000"; // format to N.000
		}
		else
		{
			ret=ret+"000";
			ret=ret.substring(0,index+4);
		}}
		else if( digits == 4 ) {ret=ret+ String.valueOf(value + .00005);index = ret.indexOf(".");
		if( index < 0 )
		{
		ret = ret +".0000"; // format to N.0000
		}
		else
		{
			ret=ret+"0000";
			ret=ret.substring(0,index+5);
		}}
		else {ret=ret+ String.valueOf(value + .5);index = ret.indexOf(".");
		if( index >= 0 )
		{
		   ret=ret.substring(0,index);
		}}
		return (index==0)?("0"+ret):ret;
	}

}
