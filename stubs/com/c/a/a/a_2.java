// Stand-in for the obfuscated root-shell library's "root access denied" exception.
package com.c.a.a;

public class a_2 extends Exception {
}
