/*
 * Pairs one LeftNode with one RightNode; both start out null.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class SectionPair 
{
	public LeftNode first ;
	public RightNode second ;
}
