/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrabex.flutter_aes;

public class Aes {

}
