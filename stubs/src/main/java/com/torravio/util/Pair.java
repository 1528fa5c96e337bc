// Stand-in for the core banking framework's Pair (outside code that cannot be had): two values.
package com.torravio.util;

public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A pFirst, B pSecond) {
		this.first = pFirst;
		this.second = pSecond;
	}

	public A getFirst() {
		return this.first;
	}

	public B getSecond() {
		return this.second;
	}
}
