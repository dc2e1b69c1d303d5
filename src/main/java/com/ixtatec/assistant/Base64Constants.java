/*
 * Standard base 64 alphabet and pad character shared by both stream classes.
 */
package com.ixtatec.assistant;

class Base64Constants {
    static String ALPHABET = "ABCDEFGHIJKLMNOPQRST" + "UVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static char PAD = '=';

    Base64Constants() {}
}
