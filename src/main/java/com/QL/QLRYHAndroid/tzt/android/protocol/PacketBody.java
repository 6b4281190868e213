/*
 * Holds one decoded packet payload whose layout is chosen by type: PacketBits.getTopNibble(type)
 * selects among five layouts, and for 0x1000 PacketBits.isSpecialPacket further picks
 * StockSnapshot over QuoteDetail. readBody records the type and creates only the matching member;
 * getField and getBodySize then branch on the same stored type, so they must be called after
 * readBody and read the member it created. Types 0x4000 and 0x5000 share the IndexInfo2 layout.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;

public class PacketBody {
	public QuoteDetail header;
	public StockSnapshot snapshot;
	public StockInfo index;
	public IndexInfo2 extended;
	public IndexInfo signal;
	public Placeholder aux;
	public short type;

	public PacketBody() {
		this.header = null;
		this.snapshot = null;
		this.index = null;
		this.extended = null;
		this.signal = null;
		this.aux = null;
		this.type = 0;
	}

	/**
	 * Maps a column index 0 to 6 onto a field of whichever member the type selects; indexes
	 * outside 0 to 6 return the branch's default field. For an unrecognized type it returns 1
	 * without touching any member.
	 */
	public int getField(short iField) {
		int iReturn = 0;
		if ((PacketBits.getTopNibble(type)) == 0x1000) {
			if ((PacketBits.isSpecialPacket(type)) == true) {
				switch (iField) {
				case 0:
					iReturn = snapshot.code;
					break;
				case 1:
					iReturn = snapshot.open;
					break;
				case 2:
					iReturn = snapshot.high;
					break;
				case 3:
					iReturn = snapshot.low;
					break;
				case 4:
					iReturn = snapshot.close;
					break;
				case 5:
					iReturn = snapshot.volume;
					break;
				case 6:
					iReturn = snapshot.extra;
					break;
				default:
					// other fields are taken from the quote detail
					iReturn = header.prevClose;
					break;
				}
			} else {
				switch (iField) {
				case 0:
					iReturn = header.prevClose;
					break;
				case 1:
					iReturn = header.high;
					break;
				case 2:
					iReturn = header.low;
					break;
				case 3:
					iReturn = header.lastPrice;
					break;
				case 4:
					iReturn = header.openPrice;
					break;
				case 5:
					iReturn = header.changeRateBits;
					break;
				case 6:
					iReturn = header.settlement;
					break;
				default:
					iReturn = header.prevClose;
					break;
				}
			}
		} else if ((PacketBits.getTopNibble(type)) == 0x2000) {
			switch (iField) {
			case 0:
				iReturn = index.value1;
				break;
			case 1:
				iReturn = index.value2;
				break;
			case 2:
				iReturn = index.value3;
				break;
			case 3:
				iReturn = index.value4;
				break;
			case 4:
				iReturn = index.value5;
				break;
			case 5:
				iReturn = index.value6;
				break;
			case 6:
				// Index 6 has no counterpart in this layout, so it yields 0.
				break;
			default:
				iReturn = index.value1;
				break;
			}
		} else if ((PacketBits.getTopNibble(type)) == 0x4000) {
			switch (iField) {
			case 0:
				iReturn = extended.preClose;
				break;
			case 1:
				iReturn = extended.high;
				break;
			case 2:
				iReturn = extended.low;
				break;
			case 3:
				iReturn = extended.newPrice;
				break;
			case 4:
				iReturn = extended.open;
				break;
			case 5:
				iReturn = extended.value6;
				break;
			case 6:
				iReturn = extended.value18;
				break;
			default:
				iReturn = extended.preClose;
				break;
			}
		} else if ((PacketBits.getTopNibble(type)) == 0x5000) {
			switch (iField) {
			case 0:
				iReturn = extended.preClose;
				break;
			case 1:
				iReturn = extended.high;
				break;
			case 2:
				iReturn = extended.low;
				break;
			case 3:
				iReturn = extended.newPrice;
				break;
			case 4:
				iReturn = extended.open;
				break;
			case 5:
				iReturn = extended.value6;
				break;
			case 6:
				iReturn = extended.value18;
				break;
			default:
				iReturn = extended.preClose;
				break;
			}
		} else if ((PacketBits.getTopNibble(type)) == -32768) {
			// Fields 4 and 5 fall to default and return signal.prevClose; field 6 returns 0.
			switch (iField) {
			case 0:
				iReturn = signal.prevClose;
				break;
			case 1:
				iReturn = signal.high;
				break;
			case 2:
				iReturn = signal.low;
				break;
			case 3:
				iReturn = signal.lastPrice;
				break;
			case 6:
				break;
			default:
				iReturn = signal.prevClose;
				break;
			}
		} else {
			iReturn = 1;
		}

		return iReturn;
	}

	public int getFirstField() {
		int iReturn = getField((short) 0);

		return iReturn;
	}

	/**
	 * Returns the byte size of the layout the type selects, or 0 for a type none of the branches
	 * recognize.
	 */
	public int getBodySize() {
		int iSize = 0;

		if ((PacketBits.getTopNibble(type)) == 0x1000) {
			if ((PacketBits.isSpecialPacket(type)) == true) {
				iSize = StockSnapshot.getSize();
			} else {
				iSize = QuoteDetail.size();
			}
		} else if ((PacketBits.getTopNibble(type)) == 0x2000) {
			iSize = StockInfo.size();
		} else if ((PacketBits.getTopNibble(type)) == 0x4000) {
			iSize = IndexInfo2.size();
		} else if ((PacketBits.getTopNibble(type)) == 0x5000) {
			iSize = IndexInfo2.size();
		} else if ((PacketBits.getTopNibble(type)) == -32768) {
			iSize = IndexInfo.size();
		}

		return iSize;
	}

	public static int getHeaderSize() {
		return QuoteDetail.size();
	}

	/**
	 * Delegates with isStock false, so the returned offset is the one the chosen parser reports.
	 */
	public static int readBody(PacketBody obj, byte[] abData, int iOffset, short sType) {
		return readBody(obj, abData, iOffset, sType, false);
	}

	/**
	 * Returns -1 when obj is null or when no branch matches the type, and passes any negative
	 * parser result through. With isStock true a successful read returns iOffset plus
	 * QuoteDetail.size() whatever layout was parsed; for example a StockSnapshot read at offset 8
	 * returns 8 plus QuoteDetail.size(), not 88.
	 */
	public static int readBody(PacketBody obj, byte[] abData, int iOffset, short sType, boolean isStock) {
		int iReturn = -1;

		if (obj == null) {
			return iReturn;
		}

		// The type is stored before parsing so later getField and getBodySize calls branch the
		// same way, even if parsing fails.
		obj.type = sType;

		if ((PacketBits.getTopNibble(sType)) == 0x1000) {
			if ((PacketBits.isSpecialPacket(sType)) == true) {
				// A new member object is created on each call, so repeated reads never write into
				// a record handed out earlier.
				obj.snapshot = new StockSnapshot();
				iReturn = StockSnapshot.readFrom(obj.snapshot, abData, iOffset);
			} else {
				obj.header = new QuoteDetail();
				iReturn = QuoteDetail.parse(obj.header, abData, iOffset);
			}
		} else if ((PacketBits.getTopNibble(sType)) == 0x2000) {
			obj.index = new StockInfo();
			iReturn = StockInfo.parse(obj.index, abData, iOffset);
		} else if ((PacketBits.getTopNibble(sType)) == 0x4000) {
			obj.extended = new IndexInfo2();
			iReturn = IndexInfo2.parse(obj.extended, abData, iOffset);
		} else if ((PacketBits.getTopNibble(sType)) == 0x5000) {
			obj.extended = new IndexInfo2();
			iReturn = IndexInfo2.parse(obj.extended, abData, iOffset);
		} else if ((PacketBits.getTopNibble(sType)) == -32768) {
			obj.signal = new IndexInfo();
			iReturn = IndexInfo.parse(obj.signal, abData, iOffset);
		}

		if (iReturn < 0) {
			return iReturn;
		}

		if (isStock == true) {
			iReturn = iOffset + getHeaderSize();
		}

		return iReturn;
	}
}
