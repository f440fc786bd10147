// Stand-in for the swipe library's attributes (not served here): how many rows may be open at once.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode { Single, Multiple }
}
