// Stand-in for the obfuscated list-row library's item: the base of MenuItem.
package com.b.a.a;

public class c {

	private d holder;

	/** Binds the item to its row's holder. */
	public void a(d holder) {
		this.holder = holder;
	}
}
